/*
 * Tests that SchemabasedTokenBuilder2 turns a JDBC result row into element tokens shaped by a
 * compiled XML schema, and that an SQL-backed function routine returns rows in that shape. The
 * constructor builds the database, keeps one connection open, registers the data-source adapter as
 * the context's native binding provider and adds the CUSTOMER schema to the context's schema
 * manager. Each builder is made from a query already moved to its first row. Failures are checked
 * by error code identity plus a fragment of the message.
 */
package com.bea.dsp.wrappers.rdb.runtime;

import static com.bea.dsp.wrappers.rdb.RDBTestSupport.*;
import static org.junit.Assert.*;

import com.bea.dsp.wrappers.rdb.exceptions.RDBWrapperException;
import com.bea.dsp.wrappers.rdb.providers.framework.RelationalProviderLoader;
import com.bea.dsp.wrappers.rdb.providers.spi.SQLProvider;
import com.bea.dsp.wrappers.rdb.sql.execution.SQLRuntimeContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.junit.After;
import org.junit.Test;

import weblogic.xml.query.compiler.CodeGenData;
import weblogic.xml.query.compiler.CompilerTools;
import weblogic.xml.query.compiler.ConstantExpression;
import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.compiler.FirstOrderExpression;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQueryStaticException;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.operators.Routine;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.BeginElementToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

public class SchemabasedTokenBuilder2Test {
    /**
     * In the schema, ID is a required int and NAME an optional string; minOccurs='0' is what lets
     * the NULL NAME of row 2 be left out, while a null ID has no such allowance.
     */
    private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
        + "<xs:element name='CUSTOMER'><xs:complexType><xs:sequence>"
        + "<xs:element name='ID' type='xs:int'/><xs:element name='NAME' type='xs:string' minOccurs='0'/>"
        + "</xs:sequence></xs:complexType></xs:element></xs:schema>";

    /**
     * The builder's runtime context, the token factory and the function calls all use this one
     * context, so they all see the schema registered in the constructor.
     */
    private final Context ctx = new Context();
    /**
     * Used only by the runtime context handed to each builder.
     */
    private final SQLProvider provider = new RelationalProviderLoader().getSQLProvider("ds1");
    private final Connection conn;

    public SchemabasedTokenBuilder2Test() throws Exception {
        // The table gets rows (1, 'Ann') and (2, NULL); DROP ALL OBJECTS runs first so CREATE
        // TABLE never meets a CUSTOMER table that is already there.
        DataSource ds = database("rows", "DROP ALL OBJECTS", "CREATE TABLE CUSTOMER(ID INTEGER, NAME VARCHAR(20))",
                                 "INSERT INTO CUSTOMER VALUES (1, 'Ann'), (2, NULL)");
        // The connection stays open for the whole test, because builders read from live result
        // sets, and is closed in close().
        conn = ds.getConnection();
        ctx.setNativeBindingProvider(adapter(ds));
        // Compiling the XSD against the built-in type system makes the CUSTOMER declaration
        // available when a builder or a function call looks up its row element.
        ctx.getSchemaManager().addSchemaTypeLoader(XmlBeans.compileXsd(
            new XmlObject[] {XmlObject.Factory.parse(XSD)}, XmlBeans.getBuiltinTypeSystem(), null));
    }

    @After
    public void close() throws Exception {
        conn.close();
    }

    /**
     * Runs the query and moves to the first row without checking the result of next(), then builds
     * with CUSTOMER as the row element. The builder constructor itself can throw, which
     * matchesFewerColumnsByName relies on.
     */
    private SchemabasedTokenBuilder2 builder(String sql) throws Exception {
        ResultSet rs = conn.createStatement().executeQuery(sql);
        rs.next();
        return new SchemabasedTokenBuilder2(rs, new SQLRuntimeContext() {
            public Context getXQueryContext() { return ctx; }
            public SQLProvider getSQLProvider() { return provider; }
        }, ctx.getTokenFactory(), ctx.getTokenFactory().createQName("CUSTOMER"));
    }

    /**
     * Renders a token as its kind name and serialized text, for example "integer 1"; a null token
     * stays null so that absent values can be compared with assertNull. Any non-null token must be
     * atomic.
     */
    private static String value(Token t) {
        return t == null ? null : Token.Kind.toString(t.getKind()) + " " + ((AtomicToken)t).serialize();
    }

    /**
     * Error codes are compared by identity, and on failure the full message is shown.
     */
    private static void assertFails(XQueryException e, Object code, String text) {
        assertSame(code, e.getErrorCode());
        assertTrue(e.getMessage(), e.getMessage().contains(text));
    }

    @Test
    public void readsColumnsAsSchemaElements() throws Exception {
        // ORDER BY ID puts (1, 'Ann') first, so the builder starts on that row.
        SchemabasedTokenBuilder2 b = builder("SELECT ID, NAME FROM CUSTOMER ORDER BY ID");
        // Column 0 opens element ID carrying the schema type xs:int, not a type taken from the SQL
        // column.
        assertEquals(ctx.getTokenFactory().createBeginElement(ctx.getTokenFactory().createQName("ID"),
            ctx.getTokenFactory().createQName("int", "http://www.w3.org/2001/XMLSchema")), b.beginColumn(0));
        // The ID value comes back as an integer token reading 1.
        assertEquals("integer 1", value(b.columnTypedValue(0)));
        assertEquals("string Ann", value(b.columnTypedValue(1)));
        // This moves the builder's own result set to row 2, where NAME is NULL; the optional
        // column then gives null instead of failing.
        b.m_result.next();
        assertNull(b.columnTypedValue(1));
        List<Token> row = new ArrayList<Token>();
        // On row 2 the row is CUSTOMER begin, ID begin, integer, ID end, CUSTOMER end: five
        // tokens, with no element at all for the null NAME.
        b.addRow(row);
        assertEquals("[begin_element, begin_element, integer, end_element, end_element]", kinds(row));
    }

    /**
     * Lists only the kind names, so whole token sequences can be compared as one string.
     */
    private static String kinds(List<Token> tokens) {
        List<String> kinds = new ArrayList<String>();
        for (Token t : tokens)
            kinds.add(Token.Kind.toString(t.getKind()));
        return kinds.toString();
    }

    @Test
    public void nullInRequiredColumnFails() throws Exception {
        try {
            // CAST(NULL AS INTEGER) makes ID null in every row. Reading column index 0 of the
            // required ID fails, and the message names it as column 1.
            builder("SELECT CAST(NULL AS INTEGER) ID, NAME FROM CUSTOMER").columnTypedValue(0);
            fail();
        } catch (RDBWrapperException e) {
            assertFails(e, RDBWrapperException.UNEXPECTED_NULL_VALUE, "column 1");
        }
    }

    @Test
    public void matchesFewerColumnsByName() throws Exception {
        // A result with fewer columns than the schema is accepted when the names match; the quoted
        // lower-case id is matched to ID here.
        SchemabasedTokenBuilder2 b = builder("SELECT ID AS \"id\" FROM CUSTOMER ORDER BY ID");
        assertEquals("integer 1", value(b.columnTypedValue(0)));
        try {
            // A column named OTHER has no element in the schema, so building fails with
            // SCHEMA_BAD_ROW_ELEMENT and the message names the column.
            builder("SELECT ID AS OTHER FROM CUSTOMER");
            fail();
        } catch (RDBWrapperException e) {
            assertFails(e, RDBWrapperException.SCHEMA_BAD_ROW_ELEMENT, "OTHER");
        }
    }

    /** The tokens of a call of the function on one value. */
    private List<Token> call(Operator function, Token arg) throws Exception {
        // Wraps the function in a first-order call on one constant argument, generates its
        // iterator, then opens it, drains it and closes it. The loop stops at the first null from
        // next().
        TokenIterator it = new FirstOrderExpression(ctx, function, CompilerTools.<Expression>newList(
            new ConstantExpression(ctx, arg))).codeGen(new CodeGenData(ctx));
        List<Token> tokens = new ArrayList<Token>();
        it.open();
        for (Token t = it.next(); t != null; t = it.next())
            tokens.add(t);
        it.close();
        return tokens;
    }

    /**
     * Builds a signature with one integer parameter whose return type is made from the element
     * named rowElement; that name decides whether the schema lookup succeeds.
     */
    private static Operator.Signature returning(Context ctx, String rowElement) {
        return new Operator.Signature(Arrays.asList(XQueryType.INTEGER),
            XQueryType.of(XQueryType.element(ctx.getTokenFactory().createQName(rowElement)), 4));
    }

    @Test
    public void sqlFunctionCallReturnsSchemaShapedRows() throws Exception {
        // The SQL body binds the call's argument to the ? in WHERE ID = ?.
        Routine byId = function(ctx, "ld:Q", "byId",
            "kind=\"read\"><sql>SELECT ID, NAME FROM CUSTOMER WHERE ID = ?</sql></a:function>", false);
        // With CUSTOMER as the returned element, each row comes out in the schema's shape.
        byId.setSignature(returning(ctx, "CUSTOMER"));
        List<Token> ann = call(byId, ctx.getTokenFactory().createInteger(1));
        // For ID 1 both child elements appear, giving eight tokens; index 0 is the CUSTOMER begin
        // and index 5 is the NAME string.
        assertEquals("[begin_element, begin_element, integer, end_element, begin_element, string, end_element, "
            + "end_element]", kinds(ann));
        assertEquals("CUSTOMER", ((BeginElementToken)ann.get(0)).getQName().serialize());
        assertEquals("string Ann", value(ann.get(5)));
        // For ID 2 the null NAME is left out, giving five tokens with the ID value at index 2.
        List<Token> second = call(byId, ctx.getTokenFactory().createInteger(2));
        assertEquals("[begin_element, begin_element, integer, end_element, end_element]", kinds(second));
        assertEquals("integer 2", value(second.get(2)));

        // After re-signing with the undeclared element OTHER, the same call fails with
        // XQueryStaticException UNDECLARED_ELEMENT, and the message names OTHER.
        byId.setSignature(returning(ctx, "OTHER"));
        try {
            call(byId, ctx.getTokenFactory().createInteger(1));
            fail();
        } catch (XQueryStaticException e) {
            assertFails(e, XQueryStaticException.UNDECLARED_ELEMENT, "OTHER");
        }
    }
}
