package weblogic.xml.query.compiler;

import java.util.List;

import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * The items of the variable's sequence, keeping the first of each distinct combination of the
 * values of the expressions (evaluated with the variable bound to each item).
 */
public class DistinctByExpression extends ChildListExpression {
    public DistinctByExpression(Context ctx, ForLetVariable var, List<Expression> exprs) {
        super(ctx, DISTINCTBY, exprs, var);
    }

    public ForLetVariable getVariable() {
        return (ForLetVariable)m_bound.get(0);
    }

    public List<Expression> getDistinctbyExpressions() {
        return m_children;
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        return getVariable().getSequence().returnType(structural);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitDistinctByExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        ForLetVariable var = copyBound(getVariable(), substitution);
        return new DistinctByExpression(m_ctx, var, copyChildren(substitution));
    }
}
