/*
 * Models some/every quantification. The ranging variables form the bound list in the order given,
 * and the predicate is the only child. getQuantifierType tells every (true) from some (false), and
 * the result type is boolean either way.
 */
package weblogic.xml.query.compiler;

import java.util.ArrayList;
import java.util.List;

import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * some/every $v in sequence, ... satisfies predicate.
 */
public class QuantifiedExpression extends ChildListExpression {
    private final boolean m_every;

    /**
     * @param every true for every, false for some
     */
    public QuantifiedExpression(Context ctx, boolean every, List<ForLetVariable> vars,
        Expression predicate) {
        // The variables are turned into a Variable array so they are passed as the bound
        // variables, keeping the list's order.
        super(ctx, QUANTIFIER, CompilerTools.newList(predicate),
            vars.toArray(new Variable[vars.size()]));
        m_every = every;
    }

    /**
     * True for every, false for some.
     */
    public boolean getQuantifierType() {
        return m_every;
    }

    public List<Variable> getSecondOrderVariables() {
        // This returns the node's own bound list, not a new list.
        return m_bound;
    }

    public Expression getPredicate() {
        return m_children.get(0);
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        return XQueryType.BOOLEAN;
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitQuantifiedExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        List<ForLetVariable> vars = new ArrayList<ForLetVariable>();
        // The variables are copied in order, before the predicate, so the substitution holds their
        // copies when the predicate is copied.
        for (Variable v : m_bound) {
            vars.add((ForLetVariable)copyBound(v, substitution));
        }
        return new QuantifiedExpression(m_ctx, m_every, vars, getPredicate().copy(substitution));
    }
}
