/*
 * A MULTIPATH node whose children are several paths over one input, with no state beyond them.
 * Copying copies every child under the substitution, and visitors dispatch to
 * visitMultiPathExpression.
 */
package weblogic.xml.query.compiler;

import java.util.List;

import weblogic.xml.query.xdbc.Context;

/**
 * Several path expressions over the same input, evaluated in one pass.
 */
public class MultiPathExpression extends ChildListExpression {
    public MultiPathExpression(Context ctx, List<Expression> children) {
        super(ctx, MULTIPATH, children);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitMultiPathExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        return new MultiPathExpression(m_ctx, copyChildren(substitution));
    }
}
