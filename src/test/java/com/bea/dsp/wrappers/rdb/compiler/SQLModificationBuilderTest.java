/*
 * Tests SQLModificationBuilder, which turns a table function plus lists of changed and checked
 * column elements into an INSERT, UPDATE or DELETE tree. Column elements are updatable XXDM
 * elements whose typed values carry an update kind per value. build prints the tree, binds each
 * parameter's constant value through the provider's marshaller and runs it on H2, so each
 * statement must both print as expected and change exactly one row.
 */
package com.bea.dsp.wrappers.rdb.compiler;

import static com.bea.dsp.wrappers.rdb.RDBTestSupport.*;
import static org.junit.Assert.*;

import com.bea.dsp.wrappers.rdb.exceptions.RDBWrapperException;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLParameter;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLStatement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;

import weblogic.xml.query.compiler.ConstantExpression;
import weblogic.xml.query.exceptions.XQueryDynamicException;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.BeginElementToken;
import weblogic.xml.query.tokens.FullNodeToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.update.xxdm.XElementToken;
import weblogic.xml.query.update.xxdm.basic.BasicXTokenFactory;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

public class SQLModificationBuilderTest {
    private static final BasicXTokenFactory TF = BasicXTokenFactory.INSTANCE;
    private final Context ctx = new Context();
    private final DataSource ds;

    public SQLModificationBuilderTest() throws Exception {
        // Each test instance rebuilds CUSTOMER with the single row (2, NULL); the DROP comes first
        // because the named database outlives earlier instances.
        ds = database("modification", "DROP TABLE IF EXISTS CUSTOMER",
                      "CREATE TABLE CUSTOMER(ID INTEGER PRIMARY KEY, NAME VARCHAR(20))",
                      "INSERT INTO CUSTOMER VALUES (2, NULL)");
        // Lets table functions over "ds1" reach this database.
        ctx.setNativeBindingProvider(adapter(ds));
    }

    /** A column element whose typed value holds the values with their update kinds. */
    private static XElementToken column(String name, Object... valuesAndKinds) {
        // Arguments come as value, update-kind pairs: column("NAME", "Ann", 3, "Bob", 1) holds
        // string Ann of kind 3, then Bob of kind 1; Integers become integer tokens, anything else
        // must be a String, and no pairs leave the typed value empty.
        TokenBuffer typedValue = new TokenBuffer();
        for (int i = 0; i < valuesAndKinds.length; i += 2) {
            Object v = valuesAndKinds[i];
            AtomicToken t = v instanceof Integer ? TF.createInteger((Integer)v) : TF.createString((String)v);
            typedValue.add(TF.createXAtomic(t, (Integer)valuesAndKinds[i + 1]));
        }
        return TF.createXElement(TF.createQName(name), null, null, null, typedValue, 2);
    }

    private String build(SQLModificationBuilder b, String kind, int updateKind, List<XElementToken> changed,
                         List<XElementToken> checked, String... boundColumns) throws Exception {
        Operator op = tableFunction(ctx, "ld:CUSTOMER", kind, "CUSTOMER");
        // Insert passes no checked list and delete no changed list.
        SQLStatement stmt = b.buildModificationStatement(op, updateKind, changed, checked);
        String sql = SQLTools.print(stmt, SQLPrinter.Config.FINAL_SQL);
        try (Connection c = ds.getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            int i = 0;
            // Parameters are visited in tree order, which must match the ? order of the printed
            // SQL; String.valueOf turns a parameter with no bound column into "null".
            for (Iterator<SQLParameter> it = SQLTreeSearch.Queries.findParameters(stmt); it.hasNext(); i++) {
                SQLParameter p = it.next();
                assertEquals(boundColumns[i], String.valueOf(b.getParameterBoundColumn(p)));
                // Each parameter's value is the constant its XQuery node holds, marshalled by the
                // parameter's SQL type into position i + 1.
                stmt.getContext().getSQLProvider().getSQLTypeMarshaller(p.getType()).marshall(ps, i + 1,
                    new Holder(((ConstantExpression)p.getXQueryNode()).getValue()), null);
            }
            assertEquals(boundColumns.length, i);
            // Exactly one changed row shows the SQL both ran and matched the intended row.
            assertEquals(1, ps.executeUpdate());
        }
        return sql;
    }

    @Test
    public void buildsInsertUpdateDeleteThatRun() throws Exception {
        SQLModificationBuilder b = new SQLModificationBuilder(ctx);
        // The three statements share the table and run in order: the insert adds row 1, the update
        // needs it, and the delete needs row (2, NULL) from the constructor.
        assertEquals("INSERT INTO CUSTOMER (ID, NAME) VALUES (?, ?)",
            build(b, "create", 1, Arrays.asList(column("ID", 1, 1), column("NAME", "Ann", 1)), null, "ID", "NAME"));
        // NAME holds two values but only one parameter is bound for it; the WHERE parameter comes
        // from the checked ID and has no bound column.
        assertEquals("UPDATE CUSTOMER SET NAME = ? WHERE ID = ?",
            build(b, "update", 2, Arrays.asList(column("NAME", "Ann", 3, "Bob", 1)),
                  Arrays.asList(column("ID", 1, 0)), "NAME", "null"));
        // NAME with no value prints as IS NULL and takes no parameter, so only the ID = 2
        // parameter is bound.
        assertEquals("DELETE FROM CUSTOMER WHERE (ID = ?) AND (NAME IS NULL)",
            build(b, "delete", 3, null, Arrays.asList(column("ID", 2, 3), column("NAME")), "null"));
    }

    @Test
    public void rejectsMissingCheckAndOldValueWithoutEquality() throws Exception {
        Operator update = tableFunction(ctx, "ld:CUSTOMER", "update", "CUSTOMER");
        List<XElementToken> name = Arrays.asList(column("NAME", "Bob", 1));
        try {
            // An update whose checked list is empty is rejected as incomplete input.
            new SQLModificationBuilder(ctx).buildModificationStatement(update, 2, name,
                Collections.<XElementToken>emptyList());
            fail();
        } catch (XQueryException e) {
            assertSame(XQueryDynamicException.INCOMPLETE_INPUT, e.getErrorCode());
        }
        // An untyped atomic as the checked ID value is rejected with UPDATE_NO_EQ_OPERATOR.
        TokenBuffer untyped = new TokenBuffer();
        untyped.add(TF.createXAtomic(TF.createUntypedAtomic("1"), 0));
        List<XElementToken> id = new ArrayList<XElementToken>();
        id.add(TF.createXElement(TF.createQName("ID"), null, null, null, untyped, 2));
        try {
            new SQLModificationBuilder(ctx).buildModificationStatement(update, 2, name, id);
            fail();
        } catch (XQueryException e) {
            assertSame(RDBWrapperException.UPDATE_NO_EQ_OPERATOR, e.getErrorCode());
        }
    }

    @Test
    public void elementValueGivesItsNewVersionAsOneNode() throws Exception {
        // Here NAME's value is an element V whose children, not its typed value, carry the update
        // kinds.
        TokenBuffer children = new TokenBuffer();
        children.add(TF.createXAtomic(TF.createString("Ann"), 3));
        children.add(TF.createXAtomic(TF.createString("Bob"), 1));
        TokenBuffer value = new TokenBuffer();
        value.add(TF.createXElement(TF.createQName("V"), null, null, children, null, 2));
        XElementToken name = TF.createXElement(TF.createQName("NAME"), null, null, null, value, 2);

        // The statement is only built, never run; its first parameter is the SET value for NAME.
        SQLStatement stmt = new SQLModificationBuilder(ctx).buildModificationStatement(
            tableFunction(ctx, "ld:CUSTOMER", "update", "CUSTOMER"), 2, Arrays.asList(name),
            Arrays.asList(column("ID", 1, 0)));
        Token node = ((ConstantExpression)SQLTreeSearch.Queries.findParameters(stmt).next().getXQueryNode()).getValue();
        // The parameter holds V as one full node whose tokens are V's begin, Bob and an end token,
        // then null: Ann, the kind-3 child, is left out.
        TokenIterator source = ((FullNodeToken)node).getSource();
        source.open();
        assertEquals("V", ((BeginElementToken)source.next()).getQName().serialize());
        assertEquals("Bob", ((AtomicToken)source.next()).serialize());
        assertTrue(Token.Kind.isEnd(source.next()));
        assertNull(source.next());
    }
}
