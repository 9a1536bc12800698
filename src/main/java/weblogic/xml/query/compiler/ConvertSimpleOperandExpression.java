/*
 * Wraps a single input expression together with the atomic type its values are to be converted to;
 * type checking of the input, child replacement and printing come from the shared child-list base.
 */
package weblogic.xml.query.compiler;

import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * The atomized input, untyped values converted to the target type, as operators want their operands.
 */
public class ConvertSimpleOperandExpression extends ChildListExpression {
    private final XQueryType m_targetType;

    public ConvertSimpleOperandExpression(Context ctx, Expression input, XQueryType type) {
        super(ctx, CONVERTSIMPLEOPERAND, CompilerTools.newList(input));
        m_targetType = type;
    }

    public XQueryType getTargetType() {
        return m_targetType;
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        // Zero or more of the target type whatever the input's cardinality: a target of integer
        // gives integer*.
        return XQueryType.of(m_targetType, XQueryType.QUANT_STAR);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitConvertSimpleOperandExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        return new ConvertSimpleOperandExpression(m_ctx, m_children.get(0).copy(substitution), m_targetType);
    }
}
