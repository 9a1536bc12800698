package weblogic.xml.query.compiler;

import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * The function applied to each item of the variable's sequence (the variable bound to the item,
 * the count variable, if any, to its position), the results concatenated.
 */
public class MapExpression extends ChildListExpression {
    private final Variable m_count;

    /**
     * @param count the position variable, or null
     */
    public MapExpression(Context ctx, ForLetVariable var, Variable count, Expression function) {
        super(ctx, MAP, CompilerTools.newList(function), var, count);
        m_count = count;
    }

    public ForLetVariable getVariable() {
        return (ForLetVariable)m_bound.get(0);
    }

    public Variable getCount() {
        return m_count;
    }

    public Expression getFunction() {
        return m_children.get(0);
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        return XQueryType.of(getFunction().returnType(structural), XQueryType.QUANT_STAR);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitMapExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        ForLetVariable var = copyBound(getVariable(), substitution);
        return new MapExpression(m_ctx, var, copyBound(m_count, substitution),
            getFunction().copy(substitution));
    }
}
