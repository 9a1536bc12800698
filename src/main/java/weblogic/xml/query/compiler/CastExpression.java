/*
 * Represents an XQuery cast as an expression whose single child is the input. Its return type is
 * always the target type, whatever the input's type. Visitors dispatch to visitCastExpression, and
 * a copy applies the substitution to the input but keeps the same target type.
 */
package weblogic.xml.query.compiler;

import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * cast as: the input's value converted to the target type.
 */
public class CastExpression extends ChildListExpression {
    private final XQueryType m_targetType;

    public CastExpression(Context ctx, Expression input, XQueryType type) {
        super(ctx, CAST, CompilerTools.newList(input));
        m_targetType = type;
    }

    public XQueryType getTargetType() {
        return m_targetType;
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        return m_targetType;
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitCastExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        return new CastExpression(m_ctx, m_children.get(0).copy(substitution), m_targetType);
    }
}
