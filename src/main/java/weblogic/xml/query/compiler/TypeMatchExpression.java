/*
 * Wraps its only child so that its value is checked, when it runs, against an expected sequence
 * type. The node reports that expected type as its result type, and copying copies the input but
 * keeps the type.
 */
package weblogic.xml.query.compiler;

import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * The input, checked when it runs to match the expected sequence type.
 */
public class TypeMatchExpression extends ChildListExpression {
    private final XQueryType m_targetType;

    public TypeMatchExpression(Context ctx, Expression input, XQueryType type) {
        super(ctx, TYPEMATCH, CompilerTools.newList(input));
        m_targetType = type;
    }

    public XQueryType getExpectedType() {
        return m_targetType;
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        // The expected type is returned whatever the structural flag or the input's own type,
        // since the run-time match guarantees it.
        return m_targetType;
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitTypeMatchExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        // Only the input is copied; the expected type object is shared.
        return new TypeMatchExpression(m_ctx, m_children.get(0).copy(substitution), m_targetType);
    }
}
