/*
 * Models an instance-of test as an INSTANCEOF node. The input is its only child and the target
 * type is held beside it. The result type is boolean whatever the input or the target.
 */
package weblogic.xml.query.compiler;

import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * instance of: whether the input's value is of the given type.
 */
public class InstanceOfExpression extends ChildListExpression {
    private final XQueryType m_targetType;

    public InstanceOfExpression(Context ctx, Expression input, XQueryType type) {
        super(ctx, INSTANCEOF, CompilerTools.newList(input));
        m_targetType = type;
    }

    public XQueryType getInstanceOfType() {
        return m_targetType;
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        // The answer is a single true or false, so neither the structural flag nor the input's
        // type changes it.
        return XQueryType.BOOLEAN;
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitInstanceOfExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        // Only the input is copied; the copy gets the same target type object.
        return new InstanceOfExpression(m_ctx, m_children.get(0).copy(substitution), m_targetType);
    }
}
