package weblogic.xml.query.compiler;

import java.util.List;

import weblogic.xml.query.xdbc.Context;

/**
 * A group by over its children, as built before FLWGDOR clauses hold the grouping.
 */
public class GroupByExpression extends ChildListExpression {
    public GroupByExpression(Context ctx, List<Expression> children) {
        super(ctx, GROUPBY, children);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitGroupByExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        return new GroupByExpression(m_ctx, copyChildren(substitution));
    }
}
