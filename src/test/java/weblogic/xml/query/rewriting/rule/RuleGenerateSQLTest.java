/*
 * Checks RuleGenerateSQL on a for/let expression over a table read function, backed by an
 * in-memory database with two rows. The rule has to rewrite the expression in place: the let is
 * folded into an EXECUTE_SQL_INTERNAL call that becomes the for sequence, and the return reads a
 * field of each row. The test checks the call's arguments and the warning attached to it. It then
 * generates code for the rewritten expression and serializes the result from the database. An
 * expression with no relational read is refused with result code 1.
 */
package weblogic.xml.query.rewriting.rule;

import static com.bea.dsp.wrappers.rdb.RDBTestSupport.*;
import static org.junit.Assert.*;

import com.bea.dsp.wrappers.rdb.sql.generation.SQLGenerationNote;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import weblogic.xml.query.compiler.*;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.operators.Routine;
import weblogic.xml.query.rewriting.framework.OptimizerData;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;
import weblogic.xml.query.xdbc.util.Serializer;

public class RuleGenerateSQLTest {
    private final Context ctx = new Context();
    private final OptimizerData opt =
        new OptimizerData(TypeChecker.LD, new OptimizerData.Options(false));
    private final RuleGenerateSQL rule = new RuleGenerateSQL();

    /**
     * A resolved call whose arguments go into a fresh list, so the rule can change that list.
     */
    private Expression call(Operator op, Expression... args) {
        return new FirstOrderExpression(ctx, op, CompilerTools.newList(args));
    }

    /**
     * Serializes the atomic value held by a constant argument.
     */
    private static String value(Expression e) {
        return ((AtomicToken)((ConstantExpression)e).getValue()).serialize();
    }

    @Test
    public void replacesTableForClauseWithExecuteSQL() throws Exception {
        // The two rows, with IDs 7 and 8, are what the final serialization shows.
        ctx.setNativeBindingProvider(adapter(database("gensql", "DROP ALL OBJECTS",
            "CREATE TABLE CUSTOMER(ID INT PRIMARY KEY, NAME VARCHAR(20))",
            "INSERT INTO CUSTOMER VALUES (7, 'Ann'), (8, 'Bob')")));
        Routine table = tableFunction(ctx, "ld:CUSTOMER", "read", "CUSTOMER");
        // The table function is registered with the context's operator manager.
        ctx.getOperatorManager().register(table);
        // for $r in CUSTOMER() let $id := data($r/ID) return <R>{$id}</R>
        ForLetVariable r = new ForLetVariable(ctx, call(table), Variable.FOR);
        // The let binds data() of the ID child of each row; this is the value that ends up in the
        // generated SELECT.
        ForLetVariable id = new ForLetVariable(ctx, call(CompilerConstants.DATA, new MatchExpression(ctx,
            call(CompilerConstants.CHILDREN, r), new NodeTest(NodeTypeTest.ELEMENT_TEST,
                new NameTest(ctx.getTokenFactory().createQName("ID"))))), Variable.LET);
        List<Object> clauses = new ArrayList<Object>();
        clauses.add(new GeneralFLWGDORExpression.ForClause(r, null));
        clauses.add(new GeneralFLWGDORExpression.LetClause(id));
        GeneralFLWGDORExpression flwgdor = new GeneralFLWGDORExpression(ctx, clauses, new NodeConstructor(ctx,
            CompilerTools.newList(new ConstantExpression(ctx, ctx.getTokenFactory().createQName("R")), id),
            NodeConstructor.ELEMENT));

        assertSame(flwgdor, rule.rewrite(opt, flwgdor));
        // The let clause is gone, so only the for clause remains.
        assertEquals(1, flwgdor.getClauses().size());
        ForLetVariable row = ((GeneralFLWGDORExpression.ForClause)flwgdor.getClauses().get(0)).getForVariable();
        FirstOrderExpression exec = (FirstOrderExpression)row.getSequence();
        assertSame(CompilerConstants.EXECUTE_SQL_INTERNAL, exec.getOperator());
        // The test checks arguments 0 to 4 and 6: the data source, the column types, the SQL text,
        // the table function's name, "0", and the SQL text again.
        List<Expression> args = exec.getArguments();
        assertEquals(8, args.size());
        assertEquals("ds1", value(args.get(0)));
        assertEquals(XQueryType.INT.name(), ((ComplexConstantExpression)args.get(1)).getValue().get(0));
        assertEquals("SELECT ID FROM CUSTOMER", value(args.get(2)));
        assertEquals(table.getName(), ((ConstantExpression)args.get(3)).getValue());
        assertEquals("0", value(args.get(4)));
        assertEquals("SELECT ID FROM CUSTOMER", value(args.get(6)));
        // No WHERE: the call carries the 1001 warning.
        SQLGenerationNote note = (SQLGenerationNote)((List)exec.getAnnotation("sqlGenDetails")).get(0);
        assertEquals(SQLGenerationNote.Kind.WARNING, note.getKind());
        assertEquals("1001", note.getId());

        // The return reads field 0 of the new for variable.
        FirstOrderExpression ret = (FirstOrderExpression)flwgdor.getReturn().getChildren().get(1);
        // The former let variable is replaced by a read of field 0 from the row variable.
        assertSame(CompilerConstants.GET_FIELD_VALUE, ret.getOperator());
        assertSame(row, ret.getArguments().get(0));
        assertEquals("0", value(ret.getArguments().get(1)));

        // The rewritten expression runs on the database: an element per row, with its ID.
        StringWriter out = new StringWriter();
        TokenIterator it = flwgdor.codeGen(new CodeGenData(ctx));
        it.open();
        new Serializer(out).process(it);
        it.close();
        assertEquals("<R>7</R><R>8</R>", out.toString());
    }

    @Test
    public void failsWithoutRelationalRead() throws Exception {
        // The for sequence is an empty concatenation with no table read, so there is no SQL to
        // generate.
        ForLetVariable x = new ForLetVariable(ctx, call(CompilerConstants.CONCATENATE), Variable.FOR);
        List<Object> clauses = new ArrayList<Object>();
        clauses.add(new GeneralFLWGDORExpression.ForClause(x, null));
        assertNull(rule.rewritePost(opt, new GeneralFLWGDORExpression(ctx, clauses, x)));
        // Result code 1 marks a rewritePost that found no relational read.
        assertEquals(1, rule.getResultCode());
    }
}
