package weblogic.xml.query.compiler;

import weblogic.xml.query.xdbc.Context;

/**
 * Wraps the expression of a query so that its run can be ended through the query terminator.
 */
public class QueryAssassinExpression extends ChildListExpression {
    public QueryAssassinExpression(Context ctx, Expression input) {
        super(ctx, QUERYASSASSIN, CompilerTools.newList(input));
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitQueryAssassinExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        return new QueryAssassinExpression(m_ctx, m_children.get(0).copy(substitution));
    }
}
