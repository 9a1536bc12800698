/*
 * Checks that RelationalExpander turns create, update and delete calls on a relational table
 * function into SQL statements that a SagaInterpreter runs against a database. Each test instance
 * creates a CUSTOMER table and binds the context to it. run registers the table function, feeds
 * the expander's instructions through the interpreter while recording them in seen, and renders
 * the result as a line of names, values and slashes. assertExpansion then checks the recorded
 * instruction shape and the SQL text, and rows reads the table directly to confirm the effect.
 */
package weblogic.xml.query.update.rewriting;

import static com.bea.dsp.wrappers.rdb.RDBTestSupport.*;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;

import weblogic.xml.query.compiler.CompilerConstants;
import weblogic.xml.query.compiler.ConstantExpression;
import weblogic.xml.query.compiler.FirstOrderExpression;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.BeginElementToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.update.compiler.*;
import weblogic.xml.query.update.recovery.SagaInterpreter;
import weblogic.xml.query.update.xxdm.basic.BasicXTokenFactory;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

public class RelationalExpanderTest {
    private static final BasicXTokenFactory TF = BasicXTokenFactory.INSTANCE;
    private final Context ctx = new Context();
    private final DataSource ds;
    /**
     * Instructions produced by the expander in the latest run, in order.
     */
    private final List<Instruction> seen = new ArrayList<Instruction>();

    public RelationalExpanderTest() throws Exception {
        // The two statements drop all existing objects and create CUSTOMER with ID as primary key,
        // so each instance starts with an empty table.
        ds = database("expander", "DROP ALL OBJECTS",
                      "CREATE TABLE CUSTOMER(ID INT PRIMARY KEY, NAME VARCHAR(20))");
        ctx.setNativeBindingProvider(adapter(ds));
    }

    /** Expands the kind's function over the input and runs it in a saga; the result's tokens. */
    private String run(String kind, TokenBuffer input) throws Exception {
        Operator op = tableFunction(ctx, "ld:CUSTOMER", kind, "CUSTOMER");
        ctx.getOperatorManager().register(op);
        // The input iterator is opened before it is handed to the expander.
        TokenIterator arg = input.iterator();
        arg.open();
        final RelationalExpander expander = new RelationalExpander(ctx, op, arg, null);
        // Cleared so assertExpansion sees only this run's instructions.
        seen.clear();
        // The lambda is the routine stepped by the interpreter; every non-null instruction is
        // recorded before being returned.
        TokenIterator result = new SagaInterpreter(ctx).run(() -> {
            Instruction i = expander.next();
            if (i != null)
                seen.add(i);
            return i;
        }, new TokenIterator[0]);
        StringBuilder b = new StringBuilder();
        result.open();
        // Each begin element renders as its local name, each end token as /, and any other token
        // as its serialized atomic value, all space-separated; a returned key renders as
        // CUSTOMER_KEY ID 1 / /.
        for (Token t = result.next(); t != null; t = result.next())
            b.append(t.getKind() == Token.Kind.BEGIN_ELEMENT ? ((BeginElementToken)t).getQName().getName().getStringValue()
                     : Token.Kind.isEnd(t) ? "/" : ((AtomicToken)t).serialize()).append(' ');
        result.close();
        return b.toString().trim();
    }

    /** MSet of (), MSet of the executeSQL call with the SQL, MSet adding its result, Return. */
    private void assertExpansion(Operator executeSQL, String sql) {
        // Four instructions: MSet of (), MSet of the SQL call, MSet adding its result, Return.
        assertEquals(4, seen.size());
        assertTrue(seen.get(3) instanceof Return);
        FirstOrderExpression exec = (FirstOrderExpression)((MSet)seen.get(1)).getValue().getExpression();
        assertSame(executeSQL, exec.getOperator());
        // The third argument of the execute call is a constant holding the SQL text.
        assertEquals(sql, ((AtomicToken)((ConstantExpression)exec.getArguments().get(2)).getValue()).serialize());
        // The first and third MSet write the same variable, the one that accumulates the result.
        assertSame(((MSet)seen.get(0)).getVariable(), ((MSet)seen.get(2)).getVariable());
    }

    /**
     * One ID NAME; entry per row, for example 1 Ann;.
     */
    private String rows() throws Exception {
        StringBuilder b = new StringBuilder();
        try (Connection c = ds.getConnection();
             ResultSet rs = c.createStatement().executeQuery("SELECT ID, NAME FROM CUSTOMER")) {
            while (rs.next())
                b.append(rs.getInt(1)).append(' ').append(rs.getString(2)).append(';');
        }
        return b.toString();
    }

    private static void element(TokenBuffer b, String name, Token... content) {
        b.add(TF.createBeginElement(TF.createQName(name), null));
        for (Token t : content)
            b.add(t);
        b.add(TF.createEndElement());
    }

    /** A row CUSTOMER(ID, NAME) as plain tokens. */
    private static TokenBuffer row(int id, String name) {
        TokenBuffer b = new TokenBuffer();
        b.add(TF.createBeginElement(TF.createQName("CUSTOMER"), null));
        element(b, "ID", TF.createInteger(id));
        element(b, "NAME", TF.createString(name));
        b.add(TF.createEndElement());
        return b;
    }

    /** An updatable row: ID 1 unchanged, NAME changed from Ann. */
    private static Token updatedRow(int kind, String newName) {
        TokenBuffer id = new TokenBuffer(), name = new TokenBuffer(), cols = new TokenBuffer();
        id.add(TF.createXAtomic(TF.createInteger(1), 0));
        name.add(TF.createXAtomic(TF.createString(newName), 1));
        name.add(TF.createXAtomic(TF.createString("Ann"), 3));
        // The column values are passed as typed values and the children are left null; at the row
        // level the column elements are the children.
        cols.add(TF.createXElement(TF.createQName("ID"), null, null, null, id, 0));
        cols.add(TF.createXElement(TF.createQName("NAME"), null, null, null, name, 2));
        return TF.createXElement(TF.createQName("CUSTOMER"), null, null, cols, null, kind);
    }

    @Test
    public void expandsCreateUpdateDeleteIntoSQL() throws Exception {
        // The create inserts the row and returns its key.
        assertEquals("CUSTOMER_KEY ID 1 / /", run("create", row(1, "Ann")));
        assertExpansion(CompilerConstants.EXECUTE_SQL_INSERT_INTERNAL, "INSERT INTO CUSTOMER (ID, NAME) VALUES (?, ?)");
        assertEquals("1 Ann;", rows());

        // A row of update kind 0 is skipped.
        TokenBuffer updates = new TokenBuffer();
        updates.add(updatedRow(0, "Cy"));
        // Only this kind-2 row leads to SQL; the SET covers NAME alone, the changed column, and
        // the WHERE uses the key ID.
        updates.add(updatedRow(2, "Bob"));
        assertEquals("", run("update", updates));
        assertExpansion(CompilerConstants.EXECUTE_SQL_UPDATE_INTERNAL, "UPDATE CUSTOMER SET NAME = ? WHERE ID = ?");
        assertEquals("1 Bob;", rows());

        // Delete matches the row by its key column ID only.
        assertEquals("", run("delete", row(1, "Bob")));
        assertExpansion(CompilerConstants.EXECUTE_SQL_DELETE_INTERNAL, "DELETE FROM CUSTOMER WHERE ID = ?");
        assertEquals("", rows());
    }
}
