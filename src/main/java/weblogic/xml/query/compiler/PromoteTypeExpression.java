/*
 * Promotes the input's numeric values to a target type held beside the single child. The declared
 * result is that target type, not anything derived from the input, and copying copies the input
 * but keeps the same target.
 */
package weblogic.xml.query.compiler;

import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * The input's numeric values promoted to the target type (e.g. xs:integer to xs:double).
 */
public class PromoteTypeExpression extends ChildListExpression {
    private final XQueryType m_targetType;

    public PromoteTypeExpression(Context ctx, Expression input, XQueryType type) {
        super(ctx, PROMOTE, CompilerTools.newList(input));
        m_targetType = type;
    }

    public XQueryType getTargetType() {
        return m_targetType;
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        // The input's own type is not consulted: promoting an xs:integer input to xs:double
        // reports the double type.
        return m_targetType;
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitPromoteTypeExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        return new PromoteTypeExpression(m_ctx, m_children.get(0).copy(substitution), m_targetType);
    }
}
