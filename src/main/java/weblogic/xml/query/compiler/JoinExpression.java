/*
 * A JOIN node over any number of children, with no state beyond them. Copying copies each child
 * under the substitution, and visitors dispatch to visitJoinExpression.
 */
package weblogic.xml.query.compiler;

import java.util.List;

import weblogic.xml.query.xdbc.Context;

/**
 * A join of its children, as the optimizer plans it.
 */
public class JoinExpression extends ChildListExpression {
    public JoinExpression(Context ctx, List<Expression> children) {
        super(ctx, JOIN, children);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitJoinExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        return new JoinExpression(m_ctx, copyChildren(substitution));
    }
}
