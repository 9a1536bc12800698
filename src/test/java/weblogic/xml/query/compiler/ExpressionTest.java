package weblogic.xml.query.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQueryExceptionListener;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.tokens.TokenFactory;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;
import weblogic.xml.query.xdbc.util.Serializer;

/**
 * Tree services of Expression on "for $x in ('a') return f($x)".
 */
public class ExpressionTest {
    private final Context ctx = new Context();
    private final TokenFactory tf = ctx.getTokenFactory();
    private final List<XQueryException> errors = new ArrayList<XQueryException>();
    private ConstantExpression a;
    private Expression seq;
    private ForLetVariable x;
    private FirstOrderExpression call;
    private GeneralFLWGDORExpression flwgdor;

    @Before
    public void build() {
        ctx.setExceptionListener(new XQueryExceptionListener() {
            public void giveException(XQueryException e) {
                errors.add(e);
            }
        });
        Operator f = new Operator(tf.createQName("f", "urn:t"), '\u0001',
            new Operator.Signature(Arrays.asList(XQueryType.INTEGER), XQueryType.INTEGER));
        a = new ConstantExpression(ctx, tf.createString("a"));
        seq = new FirstOrderExpression(ctx, CompilerConstants.CONCATENATE,
            CompilerTools.<Expression>newList(a));
        x = new ForLetVariable(ctx, tf.createQName("x"), seq, Variable.FOR);
        call = new FirstOrderExpression(ctx, f, CompilerTools.<Expression>newList(x));
        flwgdor = new GeneralFLWGDORExpression(ctx,
            CompilerTools.newList(new GeneralFLWGDORExpression.ForClause(x, null)), call);
    }

    @Test
    public void treeQueries() {
        assertEquals(Arrays.asList(seq, call, a, x), flwgdor.getDescendants());
        assertEquals(1, flwgdor.computeOccurences(x));
        assertTrue(flwgdor.getFreeVariables().isEmpty());
        assertEquals(Collections.singleton(x), call.getFreeVariables());
        assertEquals(Collections.singleton(x), flwgdor.getAllVariables());
        assertTrue(flwgdor.usesInsideLoop(x));
    }

    @Test
    public void copyWithSubstitution() {
        Substitution s = new Substitution();
        ConstantExpression one = new ConstantExpression(ctx, tf.createInteger(1));
        s.putPair(x, one);
        Expression copy = call.copy(s);
        Expression arg = copy.getChildren().get(0);
        assertEquals(Expression.CONSTANT, arg.getExpressionKind());
        assertEquals("1", arg.toString());
        assertSame(x, call.getChildren().get(0));

        // A copied FLWGDOR binds a fresh variable, which its return reads.
        GeneralFLWGDORExpression c = (GeneralFLWGDORExpression)flwgdor.copy();
        Variable fresh = ((GeneralFLWGDORExpression.ForClause)c.getClauses().get(0)).getForVariable();
        assertFalse(fresh == x);
        assertSame(fresh, c.getReturn().getChildren().get(0));
    }

    @Test
    public void replaceDescendantByWrapper() {
        CastExpression cast = new CastExpression(ctx, x, XQueryType.INTEGER);
        assertSame(flwgdor, flwgdor.replaceDescendant(x, cast));
        assertSame(cast, call.getChildren().get(0));
        assertSame(x, cast.getChildren().get(0));
    }

    @Test
    public void typeErrorGoesToListener() throws XQueryException {
        assertSame(XQueryType.NONE, call.typeCheck(false, false));
        assertEquals(1, errors.size());
        assertSame(XQueryType.NONE, call.typeCheck(false, false));
        assertEquals(1, errors.size());
        // Optimistically an untyped argument may still be an integer.
        Expression ok = new FirstOrderExpression(ctx, call.getOperator(),
            CompilerTools.<Expression>newList(new ExternalVariable(ctx, tf.createQName("y"), null)));
        assertSame(XQueryType.INTEGER, ok.typeCheck(false, true));
        assertEquals(1, errors.size());
    }

    @Test
    public void codeGenYieldsTokens() throws XQueryException {
        Token a = tf.createString("a");
        Token b = tf.createString("b");
        Expression concat = new FirstOrderExpression(ctx, CompilerConstants.CONCATENATE,
            CompilerTools.<Expression>newList(new ConstantExpression(ctx, a),
                CompilerTools.generateEmptySeqExpr(ctx), new ConstantExpression(ctx, b)));
        TokenIterator it = concat.codeGen(new CodeGenData(ctx));
        it.open();
        assertSame(a, it.next());
        assertSame(b, it.next());
        assertEquals(null, it.next());
        it.close();
    }

    private Expression seq(Expression... items) {
        return new FirstOrderExpression(ctx, CompilerConstants.CONCATENATE,
            CompilerTools.newList(items));
    }

    private Expression value(Token t) {
        return new ConstantExpression(ctx, t);
    }

    private Expression element(String name, Expression... content) {
        List<Expression> children = CompilerTools.newList(value(tf.createQName(name)));
        children.addAll(Arrays.asList(content));
        return new NodeConstructor(ctx, children, NodeConstructor.ELEMENT);
    }

    private String xml(Expression e) throws XQueryException {
        StringWriter out = new StringWriter();
        TokenIterator it = e.codeGen(new CodeGenData(ctx));
        it.open();
        new Serializer(out).process(it);
        it.close();
        return out.toString();
    }

    @Test
    public void codeGenOfForLetWhereClauses() throws XQueryException {
        // for $n at $i in (3, 5, 8) let $s := "n" return <item>{$s, $i, $n}</item>
        ForLetVariable n = new ForLetVariable(ctx, tf.createQName("n"), seq(value(tf.createInteger(3)),
            value(tf.createInteger(5)), value(tf.createInteger(8))), Variable.FOR);
        CountVariable i = new CountVariable(ctx, tf.createQName("i"));
        ForLetVariable s = new ForLetVariable(ctx, tf.createQName("s"), value(tf.createString("n")),
            Variable.LET);
        assertEquals("<item>n 1 3</item><item>n 2 5</item><item>n 3 8</item>",
            xml(new GeneralFLWGDORExpression(ctx, CompilerTools.newList(
                new GeneralFLWGDORExpression.ForClause(n, i), new GeneralFLWGDORExpression.LetClause(s)),
                element("item", seq(s, i, n)))));

        // for $b at $j in (true, false, true) where $b return $j
        ForLetVariable b = new ForLetVariable(ctx, tf.createQName("b"), seq(value(tf.createBoolean(true)),
            value(tf.createBoolean(false)), value(tf.createBoolean(true))), Variable.FOR);
        CountVariable j = new CountVariable(ctx, tf.createQName("j"));
        assertEquals("1 3", xml(new GeneralFLWGDORExpression(ctx, CompilerTools.newList(
            new GeneralFLWGDORExpression.ForClause(b, j), new GeneralFLWGDORExpression.WhereClause(b)), j)));
    }

    @Test
    public void elementContentJoinsAdjacentValues() throws XQueryException {
        assertEquals("<item>num 5<e/></item>", xml(element("item",
            seq(value(tf.createString("num")), value(tf.createInteger(5)), element("e")))));
    }
}
