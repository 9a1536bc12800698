/*
 * Checks RuleExpandRelationalAccessFunctions against an in-memory database set up through the RDB
 * test helpers. A call to a table read function is expanded in place into a for-expression whose
 * return builds one row element. Each column element in that row holds the data of the matching
 * child of the for variable. A call the rule has already expanded, a call to an ordinary operator
 * and an SQL function that is not a subquery are each refused, with result codes 1, 2 and 3.
 */
package weblogic.xml.query.rewriting.rule;

import static com.bea.dsp.wrappers.rdb.RDBTestSupport.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import weblogic.xml.query.compiler.*;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.operators.Routine;
import weblogic.xml.query.rewriting.framework.OptimizerData;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

public class RuleExpandRelationalAccessFunctionsTest {
    private final Context ctx = new Context();
    /**
     * The optimizer data every rewrite call here receives.
     */
    private final OptimizerData opt =
        new OptimizerData(TypeChecker.LD, new OptimizerData.Options(false));
    private final RuleExpandRelationalAccessFunctions rule = new RuleExpandRelationalAccessFunctions();

    /**
     * Gives the value of a constant expression as a string; it works only on constants.
     */
    private static String text(Expression e) {
        return ((ConstantExpression)e).getValue().toString();
    }

    /** The column element NAME: data(children($for) matching element(NAME)). */
    private static void assertColumn(Expression e, String name, Variable forVar) {
        // Child 0 is the constant holding the element name, and child 1 is data() over a match on
        // that name below children($for).
        assertEquals(Expression.NODECONSTR, e.getExpressionKind());
        assertTrue(text(e.getChildren().get(0)).contains(name));
        FirstOrderExpression data = (FirstOrderExpression)e.getChildren().get(1);
        assertSame(CompilerConstants.DATA, data.getOperator());
        MatchExpression match = (MatchExpression)data.getArguments().get(0);
        assertEquals(name, match.getNodeTest().getNameTest().getLocalNCName().getStringValue());
        FirstOrderExpression children = (FirstOrderExpression)match.getChildren().get(0);
        assertSame(CompilerConstants.CHILDREN, children.getOperator());
        assertSame(forVar, children.getArguments().get(0));
    }

    @Test
    public void expandsTableCallIntoRowConstructor() throws Exception {
        // The table's columns, ID and then NAME, set how the row constructor is laid out.
        ctx.setNativeBindingProvider(adapter(database("expand", "DROP ALL OBJECTS",
            "CREATE TABLE CUSTOMER(ID INT PRIMARY KEY, NAME VARCHAR(20))")));
        Routine table = tableFunction(ctx, "ld:CUSTOMER", "read", "CUSTOMER");
        // The table function takes no arguments and returns any number of CUSTOMER elements.
        table.setSignature(new Operator.Signature(Collections.<XQueryType>emptyList(), XQueryType.of(
            XQueryType.element(ctx.getTokenFactory().createQName("CUSTOMER", "ld:CUSTOMER")), XQueryType.QUANT_STAR)));
        FirstOrderExpression call = new FirstOrderExpression(ctx, table, new ArrayList<Expression>());
        List<Expression> args = CompilerTools.<Expression>newList(call);
        // The call sits inside a concatenation, so the rule has a parent in which to replace it.
        Expression root = new FirstOrderExpression(ctx, CompilerConstants.CONCATENATE, args);

        // rewrite returns the same root; the call at child 0 has been replaced by the
        // for-expression.
        assertSame(root, rule.rewrite(opt, root));
        GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression)root.getChildren().get(0);
        GeneralFLWGDORExpression.ForClause forClause =
            (GeneralFLWGDORExpression.ForClause)flwgdor.getClauses().get(0);
        assertEquals(1, flwgdor.getClauses().size());
        // The single for clause iterates over the original call object itself.
        assertSame(call, forClause.getForVariable().getSequence());
        NodeConstructor row = (NodeConstructor)flwgdor.getReturn();
        assertEquals(NodeConstructor.ELEMENT, row.getNodekind());
        assertTrue(text(row.getChildren().get(0)).contains("CUSTOMER"));
        // The three children are the element name followed by one column each for ID and NAME, in
        // table order.
        assertEquals(3, row.getChildren().size());
        assertColumn(row.getChildren().get(1), "ID", forClause.getForVariable());
        assertColumn(row.getChildren().get(2), "NAME", forClause.getForVariable());

        // The expanded call is marked: the rule does not expand it again.
        assertNull(rule.rewritePre(opt, call));
        // Result code 1 stands for a call that has already been expanded.
        assertEquals(1, rule.getResultCode());

        // A subquery SQL function: the row is rebuilt from the query's own result columns.
        Routine q = function(ctx, "ld:Q", "q",
            "kind=\"read\"><sql subquery=\"true\">SELECT NAME AS N, ID FROM CUSTOMER</sql></a:function>", false);
        // The subquery reuses the table's signature, but its columns come from the SELECT list: N
        // from the alias, then ID.
        q.setSignature(table.getSignature());
        flwgdor = (GeneralFLWGDORExpression)rule.rewritePre(opt, new FirstOrderExpression(ctx, q,
            new ArrayList<Expression>()));
        Variable queryRow = ((GeneralFLWGDORExpression.ForClause)flwgdor.getClauses().get(0)).getForVariable();
        List<Expression> columns = flwgdor.getReturn().getChildren();
        assertEquals(3, columns.size());
        assertColumn(columns.get(1), "N", queryRow);
        assertColumn(columns.get(2), "ID", queryRow);
    }

    @Test
    public void failsOnOtherCalls() throws Exception {
        List<Expression> none = new ArrayList<Expression>();
        // A call to CONCATENATE is not a relational access, so the rule refuses it with code 2.
        assertNull(rule.rewritePre(opt, new FirstOrderExpression(ctx, CompilerConstants.CONCATENATE, none)));
        assertEquals(2, rule.getResultCode());

        // An SQL query function that is not a subquery.
        Routine q = function(ctx, "ld:Q", "q", "kind=\"read\"><sql>SELECT 1</sql></a:function>", false);
        assertNull(rule.rewritePre(opt, new FirstOrderExpression(ctx, q, none)));
        // An SQL function that is not marked as a subquery is refused with code 3.
        assertEquals(3, rule.getResultCode());
    }
}
