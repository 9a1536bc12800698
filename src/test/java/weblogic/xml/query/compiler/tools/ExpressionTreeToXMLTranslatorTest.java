package weblogic.xml.query.compiler.tools;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import weblogic.xml.query.compiler.CompilerTools;
import weblogic.xml.query.compiler.ConstantExpression;
import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.compiler.FirstOrderExpression;
import weblogic.xml.query.compiler.ForLetVariable;
import weblogic.xml.query.compiler.GeneralFLWGDORExpression;
import weblogic.xml.query.compiler.LetExpression;
import weblogic.xml.query.compiler.Variable;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.tokens.TokenFactory;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * Expression trees printed as XML.
 */
public class ExpressionTreeToXMLTranslatorTest {
    private final Context ctx = new Context();
    private final TokenFactory tf = ctx.getTokenFactory();

    private String translate(Expression e) {
        ExpressionTreeToXMLTranslator t = new ExpressionTreeToXMLTranslator();
        e.accept(t);
        return t.getXML().replace(System.getProperty("line.separator"), "\n");
    }

    private ConstantExpression constant(String s) {
        return new ConstantExpression(ctx, tf.createString(s));
    }

    @Test
    public void letOverConstant() {
        ForLetVariable v = new ForLetVariable(ctx, tf.createQName("v"), constant("a"), Variable.LET);
        assertEquals("<?xml version=\"1.0\"?>\n"
            + "<let>\n"
            + "  <variable kind=\"LET\" name=\"v\">\n"
            + "    <constant>\n"
            + "      <![CDATA[a]]>\n"
            + "    </constant>\n"
            + "  </variable>\n"
            + "  <variable kind=\"LET\" name=\"v\">\n"
            + "  </variable>\n"
            + "</let>\n", translate(new LetExpression(ctx, v, v)));
    }

    @Test
    public void flwgdorWithCall() {
        Operator f = new Operator(tf.createQName("f", "urn:f"), '\u0001',
            new Operator.Signature(Arrays.asList(XQueryType.STRING), XQueryType.BOOLEAN));
        ForLetVariable x = new ForLetVariable(ctx, tf.createQName("x"), constant("a"), Variable.FOR);
        GeneralFLWGDORExpression flwgdor = new GeneralFLWGDORExpression(ctx, CompilerTools.newList(
            new GeneralFLWGDORExpression.ForClause(x, null),
            new GeneralFLWGDORExpression.WhereClause(
                new FirstOrderExpression(ctx, f, CompilerTools.<Expression>newList(x))),
            new GeneralFLWGDORExpression.OrderbyClause(CompilerTools.<Expression>newList(x),
                Arrays.asList((String)null), Arrays.asList(Boolean.FALSE),
                Arrays.asList("least"), true),
            new GeneralFLWGDORExpression.LimitClause(
                new ConstantExpression(ctx, tf.createInteger(2)))), x);
        String xs = "p:%s\" xmlns:p=\"http://www.w3.org/2001/XMLSchema\" quantifier=\"one\">\n";
        String var = "<variable kind=\"FOR\" name=\"x\">\n%1$s</variable>\n";
        assertEquals("<?xml version=\"1.0\"?>\n"
            + "<FLWGDOR>\n"
            + "  <variable kind=\"FOR\" name=\"x\">\n"
            + "    <constant>\n"
            + "      <![CDATA[a]]>\n"
            + "    </constant>\n"
            + "  </variable>\n"
            + "  <where>\n"
            + "    <firstOrder>\n"
            + "      <operator arity=\"1\" qName=\"p:f\" xmlns:p=\"urn:f\">\n"
            + "        <returnType kind=\"atomic\" qName=\"" + String.format(xs, "boolean")
            + "          <![CDATA[xs:boolean]]>\n"
            + "        </returnType>\n"
            + "        <parameterType kind=\"atomic\" qName=\"" + String.format(xs, "string")
            + "          <![CDATA[xs:string]]>\n"
            + "        </parameterType>\n"
            + "      </operator>\n"
            + String.format("      " + var, "      ")
            + "    </firstOrder>\n"
            + "  </where>\n"
            + "  <orderBy stable=\"true\">\n"
            + "    <orderByExpression emptyOrder=\"least\" direction=\"descending\">\n"
            + String.format("      " + var, "      ")
            + "    </orderByExpression>\n"
            + "  </orderBy>\n"
            + "  <limit>\n"
            + "    <constant>\n"
            + "      <![CDATA[2]]>\n"
            + "    </constant>\n"
            + "  </limit>\n"
            + String.format("  " + var, "  ")
            + "</FLWGDOR>\n", translate(flwgdor));
    }
}
