/*
 * Models treat-as: the single child is the input and the asserted type is held beside it. The node
 * reports that type as its own, and copying copies the input while keeping the type.
 */
package weblogic.xml.query.compiler;

import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * treat as: the input, which must be of the given type when it runs.
 */
public class TreatExpression extends ChildListExpression {
    private final XQueryType m_targetType;

    public TreatExpression(Context ctx, Expression input, XQueryType type) {
        super(ctx, TREAT, CompilerTools.newList(input));
        m_targetType = type;
    }

    public XQueryType getTargetType() {
        return m_targetType;
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        // The asserted type is reported as is, narrower or not than the input's type; the run-time
        // check is what upholds it.
        return m_targetType;
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitTreatExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        // The copy gets the same target type object.
        return new TreatExpression(m_ctx, m_children.get(0).copy(substitution), m_targetType);
    }
}
