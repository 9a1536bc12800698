/*
 * Keeps the sequence and the filter as its two list children and binds up to three variables; a
 * null one is left out of the bound list by the base constructor. As all three are bound here,
 * none of them counts as a free variable of this expression.
 */
package weblogic.xml.query.compiler;

import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * sequence[filter]: the items for which the filter holds, evaluated with the dot, position and
 * last variables bound to the item, its position and the sequence's length.
 */
public class FilterExpression extends ChildListExpression {
    private final Variable m_dot;
    private final Variable m_last;
    private final Variable m_position;

    public FilterExpression(Context ctx, Expression sequence, Expression filter, Variable dot,
        Variable last, Variable position) {
        super(ctx, FILTER, CompilerTools.newList(sequence, filter), dot, last, position);
        m_dot = dot;
        m_last = last;
        m_position = position;
    }

    public Expression getSequence() {
        return m_children.get(0);
    }

    public Expression getFilter() {
        return m_children.get(1);
    }

    public Variable getDot() {
        return m_dot;
    }

    public Variable getLast() {
        return m_last;
    }

    public Variable getPosition() {
        return m_position;
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        // The star is needed because the filter may keep none or many items: an integer sequence
        // gives integer*.
        return XQueryType.of(getSequence().returnType(structural), XQueryType.QUANT_STAR);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitFilterExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        // The sequence is copied before the bound variables enter the substitution, being outside
        // their scope; the filter is copied after, so its uses of dot, last and position refer to
        // the copies.
        Expression sequence = getSequence().copy(substitution);
        Variable dot = copyBound(m_dot, substitution);
        Variable last = copyBound(m_last, substitution);
        Variable position = copyBound(m_position, substitution);
        return new FilterExpression(m_ctx, sequence, getFilter().copy(substitution), dot, last,
            position);
    }
}
