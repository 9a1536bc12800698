package com.bea.dsp.wrappers.rdb;

import com.bea.dsp.wrappers.Annotation;
import com.bea.dsp.wrappers.rdb.adapter.RelationalAdapter;
import com.bea.dsp.wrappers.rdb.providers.framework.RelationalProviderLoader;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLTypeMarshaller;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

import weblogic.xml.query.constraints.ConstraintManager;
import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.operators.ExternalImplementationDetails;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.operators.Routine;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/** An H2 database "ds1" and table functions declared by data service pragmas over it. */
public final class RDBTestSupport {
  private static final String NS = " xmlns:a=\"urn:annotations.ld.bea.com\" ";
  /**
   * Static, so locations keep growing across every caller and test in the JVM.
   */
  private static int s_pos;

  public static DataSource database(String name, String... ddl) throws SQLException {
    JdbcDataSource ds = new JdbcDataSource();
    // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection closes,
    // so later connections to the same name see the same tables and rows.
    ds.setURL("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
    execute(ds, ddl);
    return ds;
  }

  public static void execute(DataSource ds, String... sql) throws SQLException {
    // One connection runs the statements in order; the first that fails throws and skips the rest,
    // and both resources are closed either way.
    try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
      for (String q : sql)
        s.execute(q);
    }
  }

  public static RelationalAdapter adapter(DataSource ds) {
    return new RelationalAdapter(new RelationalProviderLoader(), RDBTestSupport.class.getClassLoader(),
        new Context().getTypeManager(), new ConstraintManager(), name -> "ds1".equals(name) ? ds : null);
  }

  /** The function of the given kind (read, create, ...) over the table, in namespace ns. */
  public static Routine tableFunction(Context ctx, String ns, String kind, String table) throws Exception {
    return function(ctx, ns, kind + table, "kind=\"" + kind + "\" nativeName=\"" + table + "\"/>",
        !"read".equals(kind));
  }

  /** The function name in ns over "ds1", whose function pragma goes on with rest. */
  public static Routine function(Context ctx, String ns, String name, String rest, boolean updating)
      throws Exception {
    Annotation a = new Annotation(ctx, null, ns);
    a.pragma(1, "xds", "<a:xds" + NS + "><relationalDB name=\"ds1\"/></a:xds>", loc());
    a.pragma(1, "function", "<a:function" + NS + rest, loc());
    Routine r = new Routine(ctx.getTokenFactory().createQName(name, ns),
        new Operator.Signature(Collections.<XQueryType>emptyList(), XQueryType.ITEM_STAR), updating);
    r.setImplementationDetails(new ExternalImplementationDetails(r, ctx));
    Annotation f = a.getMatchingAnnotation(loc());
    f.setOperator(r);
    // The routine and its annotation now refer to each other, so code given only the routine can
    // reach the annotation.
    r.setAnnotation(f);
    return r;
  }

  private static XQuerySourceLocation loc() {
    s_pos += 2;
    return new XQuerySourceLocation("ld:t.ds", 1, s_pos, s_pos, s_pos + 1);
  }

  /** A value holder; null value means SQL NULL. */
  public static final class Holder implements SQLTypeMarshaller.MarshallingData {
    private Token m_value;

    public Holder(Token value) { m_value = value; }
    public boolean isNull() { return m_value == null; }
    public void setNull() { m_value = null; }
    public Token getValue() { return m_value; }
    public void setValue(Token value) { m_value = value; }
  }
}
