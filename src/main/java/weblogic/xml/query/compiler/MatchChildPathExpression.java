package weblogic.xml.query.compiler;

import java.util.List;

import weblogic.xml.query.xdbc.Context;

/**
 * A path of child steps with name tests, evaluated in one pass over its input.
 */
public class MatchChildPathExpression extends ChildListExpression {
    public MatchChildPathExpression(Context ctx, List<Expression> children) {
        super(ctx, MATCHCHILDPATH, children);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitMatchChildPathExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        return new MatchChildPathExpression(m_ctx, copyChildren(substitution));
    }
}
