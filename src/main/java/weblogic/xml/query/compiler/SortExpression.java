/*
 * Sorts the items of a ForLetVariable's sequence. The variable is the bound variable and the
 * sorting functions are the children. The order flags, the empty-order list and the stability flag
 * are kept beside them, with list entry i going with function i. The result has the type of the
 * variable's sequence, since sorting only reorders items.
 */
package weblogic.xml.query.compiler;

import java.util.List;

import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * The items of the variable's sequence sorted by the sorting functions (evaluated with the
 * variable bound to each item), each with its order (Boolean.TRUE ascending) and empty order.
 */
public class SortExpression extends ChildListExpression {
    private final List<Boolean> m_order;
    private final List m_emptyOrder;
    private final boolean m_stable;

    public SortExpression(Context ctx, ForLetVariable var, List<Expression> sortingFunctions,
        List<Boolean> order, List emptyOrder, boolean stable) {
        // The sorting functions become the children, so getSortingFunctions returns the child list
        // itself.
        super(ctx, SORT, sortingFunctions, var);
        m_order = order;
        m_emptyOrder = emptyOrder;
        m_stable = stable;
    }

    public ForLetVariable getVariable() {
        return (ForLetVariable)m_bound.get(0);
    }

    public List<Expression> getSortingFunctions() {
        return m_children;
    }

    public List<Boolean> getSortingOrder() {
        return m_order;
    }

    public List getEmptyOrder() {
        return m_emptyOrder;
    }

    public boolean getIsStable() {
        return m_stable;
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        // The type comes from the variable's sequence, not from the sorting functions, which only
        // supply the keys.
        return getVariable().getSequence().returnType(structural);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitSortExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        // The variable is copied before the functions so they can refer to its copy. The order
        // list, the empty-order list and the stability flag are shared with the copy rather than
        // duplicated.
        ForLetVariable var = copyBound(getVariable(), substitution);
        return new SortExpression(m_ctx, var, copyChildren(substitution), m_order, m_emptyOrder,
            m_stable);
    }
}
