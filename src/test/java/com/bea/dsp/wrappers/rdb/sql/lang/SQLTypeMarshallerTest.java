/*
 * Round-trips INTEGER, VARCHAR and DATE values through the provider's type marshallers. One row of
 * values and one row of nulls are written through a PreparedStatement, then read back with
 * unmarshall and compared by kind and text. The marshaller is always looked up through getSQLType
 * and getSQLTypeMarshaller for each JDBC type code.
 */
package com.bea.dsp.wrappers.rdb.sql.lang;

import static com.bea.dsp.wrappers.rdb.RDBTestSupport.*;
import static org.junit.Assert.*;

import com.bea.dsp.wrappers.rdb.providers.framework.RelationalProviderLoader;
import com.bea.dsp.wrappers.rdb.providers.spi.SQLProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import javax.sql.DataSource;
import javax.xml.datatype.DatatypeFactory;

import org.junit.Test;

import weblogic.xml.query.tokens.BasicTokenFactory;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.tokens.TokenFactory;

public class SQLTypeMarshallerTest {
    /**
     * Index i lines up with values[i], with insert parameter i + 2 and with select column i + 1.
     */
    private static final int[] TYPES = {Types.INTEGER, Types.VARCHAR, Types.DATE};

    @Test
    public void writesAndReadsBackIntegerStringDateAndNull() throws Exception {
        TokenFactory tf = BasicTokenFactory.INSTANCE;
        // The third value is an atomic token made from a calendar with an explicit kind code, so
        // its kind can be compared after the read.
        Token[] values = {tf.createInteger(42), tf.createString("Ann"),
            tf.createAtomic((short)0x0C05, DatatypeFactory.newInstance().newXMLGregorianCalendar("2024-02-29"))};
        // Column K numbers the rows, so ORDER BY K reads the value row (K = 0) before the null row
        // (K = 1).
        DataSource ds = database("marshal", "CREATE TABLE T(K INT, I INTEGER, S VARCHAR(9), D DATE)");
        SQLProvider provider = new RelationalProviderLoader().getSQLProvider("ds1");

        try (Connection c = ds.getConnection()) {
            PreparedStatement ps = c.prepareStatement("INSERT INTO T VALUES (?, ?, ?, ?)");
            for (int row = 0; row < 2; row++) {
                // Parameter 1 is K, which leaves parameters 2 to 4 for the marshalled values.
                ps.setInt(1, row);
                for (int i = 0; i < 3; i++) {
                    SQLTypeMarshaller m = provider.getSQLTypeMarshaller(provider.getSQLType(TYPES[i]));
                    // Row 0 passes the real value; row 1 passes a holder of null, so each
                    // marshaller must write SQL NULL.
                    m.marshall(ps, i + 2, new Holder(row == 0 ? values[i] : null), null);
                }
                ps.executeUpdate();
            }
            ResultSet rs = c.createStatement().executeQuery("SELECT I, S, D FROM T ORDER BY K");
            for (int row = 0; row < 2; row++) {
                assertTrue(rs.next());
                for (int i = 0; i < 3; i++) {
                    // The holder starts with a "stale" string, so isNull() on the null row proves
                    // unmarshall replaced it and did not leave it alone.
                    Holder h = new Holder(tf.createString("stale"));
                    provider.getSQLTypeMarshaller(provider.getSQLType(TYPES[i])).unmarshall(rs, i + 1, h, null, tf);
                    if (row == 1) {
                        assertTrue(h.isNull());
                    } else {
                        // Kind and toString are compared rather than the tokens themselves.
                        assertEquals(values[i].getKind(), h.getValue().getKind());
                        assertEquals(values[i].toString(), h.getValue().toString());
                    }
                }
            }
        }
    }
}
