/*
 * Keeps a parsed for-let-where-return as a flat child list and binds no variables itself, so free
 * variables and type checking come unchanged from the shared base.
 */
package weblogic.xml.query.compiler;

import java.util.List;

import weblogic.xml.query.xdbc.Context;

/**
 * A for-let-where-return expression as parsed; normalization turns it into a GeneralFLWGDORExpression.
 */
public class FLWRExpression extends ChildListExpression {
    public FLWRExpression(Context ctx, List<Expression> children) {
        super(ctx, FLWR, children);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitFLWRExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        return new FLWRExpression(m_ctx, copyChildren(substitution));
    }
}
