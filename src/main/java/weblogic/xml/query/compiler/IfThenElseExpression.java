/*
 * Models if-then-else as an IF node whose three children sit in a fixed order: condition, then,
 * else. Copying rebuilds the node from the copied children by position.
 */
package weblogic.xml.query.compiler;

import java.util.List;

import weblogic.xml.query.xdbc.Context;

/**
 * if (condition) then a else b; the children in that order.
 */
public class IfThenElseExpression extends ChildListExpression {
    public IfThenElseExpression(Context ctx, Expression condition, Expression thenExpr,
        Expression elseExpr) {
        super(ctx, IF, CompilerTools.newList(condition, thenExpr, elseExpr));
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitIfThenElseExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        List<Expression> c = copyChildren(substitution);
        // The copied children keep the constructor's order, so indices 0, 1 and 2 map back to the
        // condition, the then branch and the else branch.
        return new IfThenElseExpression(m_ctx, c.get(0), c.get(1), c.get(2));
    }
}
