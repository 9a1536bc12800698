package com.bea.dsp.wrappers;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import weblogic.xml.query.exceptions.XQueryPragmaException;
import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.exceptions.XQueryWarning;
import weblogic.xml.query.operators.ExternalImplementationDetails;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.operators.OperatorAnnotation.DataSourceKind;
import weblogic.xml.query.operators.Routine;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

public class AnnotationTest {
  private static final String NS = " xmlns:a=\"urn:annotations.ld.bea.com\" ";
  private final Context ctx = new Context();
  private final List<XQueryWarning> warnings = new ArrayList<XQueryWarning>();
  private int pos;

  private XQuerySourceLocation next() {
    pos += 2;
    return new XQuerySourceLocation("ld:t.ds", 1, pos, pos, pos + 1);
  }

  private Annotation service(String source) throws Exception {
    // warnings::add makes the list the warning sink, so a test can assert on the order and number
    // of warnings raised.
    Annotation a = new Annotation(ctx, warnings::add, "ld:t.ds");
    a.pragma(1, "xds", "<a:xds" + NS + ">" + source + "</a:xds>", next());
    return a;
  }

  /**
   * The caller's text finishes the start tag: either attributes closing with "/>", or ">" followed
   * by children and "</a:function>".
   */
  private void function(Annotation a, String function) throws Exception {
    a.pragma(1, "function", "<a:function" + NS + function, next());
  }

  private Annotation declare(Annotation a) throws Exception {
    Annotation f = a.getMatchingAnnotation(next());
    // A routine f in urn:t with no parameters and item* result; its last flag is false, the
    // argument RDBTestSupport passes as updating.
    Routine r = new Routine(ctx.getTokenFactory().createQName("f", "urn:t"),
        new Operator.Signature(Collections.<XQueryType>emptyList(), XQueryType.ITEM_STAR), false);
    r.setImplementationDetails(new ExternalImplementationDetails(r, ctx));
    f.setOperator(r);
    return f;
  }

  private Annotation declare(String source, String function) throws Exception {
    Annotation a = service(source);
    function(a, function);
    return declare(a);
  }

  @Test
  public void tableFunction() throws Exception {
    // nativeName gives the table, nativeContainer1 the catalog and nativeContainer2 the schema.
    Annotation t = declare("<relationalDB name=\"ds1\"/>",
        "kind=\"read\" nativeName=\"CUSTOMER\" nativeContainer1=\"CAT\" nativeContainer2=\"APP\"/>");
    assertEquals(DataSourceKind.RELATIONAL_TABLE, t.getDataSourceKind());
    assertEquals("ds1", t.getDataSourceName());
    assertEquals("CAT", t.getCatalogName());
    assertEquals("APP", t.getSchemaName());
    assertEquals("CUSTOMER", t.getTableName());
    assertEquals("ds1", t.getRelationalProperties().get("name"));
    // A relational source has no WSDL, so getWsdl must throw IllegalStateException rather than
    // return a value.
    try {
      t.getWsdl();
      fail();
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void dataSourceKinds() throws Exception {
    String rdb = "<relationalDB name=\"ds1\"/>";
    // An sql child makes the function a SQL query over the relational source; subquery="true" is
    // read back by isSubquery.
    Annotation sql = declare(rdb, "><sql subquery=\"true\">SELECT 1</sql></a:function>");
    assertEquals(DataSourceKind.SQL_QUERY, sql.getDataSourceKind());
    assertEquals("SELECT 1", sql.getSQL());
    assertTrue(sql.isSubquery());
    // storedProcedure="true" turns nativeName into a procedure name instead of a table name.
    Annotation sp = declare(rdb, "storedProcedure=\"true\" nativeName=\"GET_IT\"/>");
    assertEquals(DataSourceKind.STORED_PROCEDURE, sp.getDataSourceKind());
    assertEquals("GET_IT", sp.getProcedureName());
    // Each other source element picks its own kind; only the getters of that kind are checked.
    assertEquals("s.wsdl", declare("<webService wsdl=\"s.wsdl\"/>", "nativeName=\"op\"/>").getWsdl());
    assertEquals("a.B", declare("<javaFunction className=\"a.B\"/>", "/>").getClassName());
    Annotation df = declare("<delimitedFile contentFileLocator=\"d.csv\" schemaFileLocator=\"d.xsd\""
        + " delimiter=\";\" hasHeader=\"true\"/>", "/>");
    assertEquals(";", df.getDelimiter());
    assertTrue(df.hasHeader());
    assertEquals("d.csv", df.getDelimitedContentFileLocator());
    Annotation xml = declare("<xmlFile contentFileLocator=\"c.xml\" schemaFileLocator=\"c.xsd\"/>", "/>");
    assertEquals("c.xml", xml.getXmlContentFileLocator());
    assertEquals("c.xsd", xml.getXmlSchemaFileLocator());
  }

  @Test
  public void librarySQLQueryHasNoCatalogOrSchema() throws Exception {
    Annotation lib = new Annotation(ctx, warnings::add, "ld:t.xfl");
    lib.pragma(1, "xfl", "<a:xfl" + NS + "><relationalDB name=\"ds1\"/></a:xfl>", next());
    function(lib, "><sql>SELECT 1</sql></a:function>");
    Annotation sql = declare(lib);
    assertEquals(DataSourceKind.SQL_QUERY, sql.getDataSourceKind());
    assertEquals("ds1", sql.getDataSourceName());
    // A SQL query has no catalog or schema, so both getters throw instead of returning null.
    try {
      sql.getCatalogName();
      fail();
    } catch (IllegalStateException expected) {
    }
    try {
      sql.getSchemaName();
      fail();
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void badPragmas() throws Exception {
    Annotation a = new Annotation(ctx, warnings::add, "ld:t.ds");
    try {
      // The xds element is never closed, so parsing fails before any validation.
      a.pragma(1, "xds", "<a:xds" + NS + ">", next());
      fail();
    } catch (XQueryPragmaException e) {
      assertSame(AnnotationException.NON_WELL_FORMED_XML, e.getErrorCode());
    }
    try {
      // relationalDB without its name attribute parses but fails validation, and the message names
      // the missing attribute.
      a.pragma(1, "xds", "<a:xds" + NS + "><relationalDB/></a:xds>", next());
      fail();
    } catch (XQueryPragmaException e) {
      assertSame(AnnotationException.VALIDATION_ERROR, e.getErrorCode());
      assertTrue(e.getMessage(), e.getMessage().contains("name"));
    }
    a.pragma(1, "other", "<x/>", next());
    assertTrue(a.isIgnored());
    assertSame(AnnotationWarning.UNEXPECTED_PRAGMA, warnings.get(0).getErrorCode());
  }

  @Test
  public void secondPragmaOverridesFirst() throws Exception {
    Annotation a = service("<relationalDB name=\"ds1\"/>");
    function(a, "nativeName=\"A\"/>");
    function(a, "nativeName=\"B\"/>");
    assertEquals("B", declare(a).getTableName());
    assertEquals(1, warnings.size());
    assertSame(AnnotationWarning.OVERRIDEN_PRAGMA, warnings.get(0).getErrorCode());
  }
}
