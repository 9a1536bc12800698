package weblogic.xml.query.compiler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * Plumbing shared by the expression kinds that keep their children in a list, possibly after the
 * sequences of the variables they bind: child lookup and replacement, free and bound variables,
 * type checking of the children, copying and the debug string.
 */
abstract class ChildListExpression extends Expression {
    protected final List<Expression> m_children;

    /** The variables this expression binds; the sequences of the for/let ones are children too. */
    protected final List<Variable> m_bound;

    protected ChildListExpression(Context ctx, char kind, List<? extends Expression> children,
        Variable... bound) {
        super(ctx, kind);
        m_children = new ArrayList<Expression>(children);
        m_bound = new ArrayList<Variable>();
        for (Variable v : bound) {
            if (v != null) {
                m_bound.add(v);
            }
        }
    }

    public List<Expression> getChildren() {
        List<Expression> result = m_children;
        for (int i = m_bound.size() - 1; i >= 0; i--) {
            Expression seq = sequenceOf(m_bound.get(i));
            if (seq != null) {
                if (result == m_children) {
                    result = new ArrayList<Expression>(m_children);
                }
                result.add(0, seq);
            }
        }
        return result;
    }

    public void replaceChild(Expression oldChild, Expression newChild) {
        for (Variable v : m_bound) {
            if (sequenceOf(v) == oldChild) {
                ((ForLetVariable)v).setSequence(newChild);
            }
        }
        Collections.replaceAll(m_children, oldChild, newChild);
    }

    public void getFreeVariables(Set<Variable> vars) {
        Set<Variable> free = new HashSet<Variable>();
        super.getFreeVariables(free);
        free.removeAll(m_bound);
        vars.addAll(free);
    }

    public void getAllVariables(Set<Variable> vars) {
        super.getAllVariables(vars);
        vars.addAll(m_bound);
    }

    /**
     * A variable is used inside a loop when a bound sequence uses it inside a loop, or when the
     * other children use it and this expression iterates over a for variable.
     */
    public boolean usesInsideLoop(Variable variable) {
        boolean loop = false;
        for (Variable v : m_bound) {
            Expression seq = sequenceOf(v);
            if (seq != null && seq.usesInsideLoop(variable)) {
                return true;
            }
            loop |= v.getVariableKind() != Variable.LET;
        }
        for (Expression child : m_children) {
            if (loop ? child.usesVariable(variable) : child.usesInsideLoop(variable)) {
                return true;
            }
        }
        return false;
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        return XQueryType.ITEM_STAR;
    }

    protected XQueryType typeCheckNoCache(boolean structural, boolean optimistic)
        throws XQueryException {
        for (Expression child : getChildren()) {
            child.typeCheck(structural, optimistic);
        }
        return returnTypeNoCache(structural);
    }

    public void toString(StringBuffer buffer, int level) {
        indent(buffer, level).append(exprKindToString(m_exprkind));
        for (Variable v : m_bound) {
            buffer.append(" $").append(v.getName().serialize());
        }
        for (Expression child : getChildren()) {
            buffer.append('\n');
            child.toString(buffer, level + 1);
        }
    }

    protected Expression copyImpl() {
        return copyImpl(new Substitution());
    }

    /**
     * Copies the list children under the substitution.
     */
    protected final List<Expression> copyChildren(Substitution substitution) {
        return copyAll(m_children, substitution);
    }

    /**
     * Copies each expression under the substitution.
     */
    static List<Expression> copyAll(List<Expression> exprs, Substitution substitution) {
        List<Expression> result = new ArrayList<Expression>(exprs.size());
        for (Expression e : exprs) {
            result.add(e.copy(substitution));
        }
        return result;
    }

    /**
     * Returns a fresh copy of a bound variable, its sequence copied under the substitution, and
     * makes the substitution map the old variable to it; null stays null.
     */
    protected static <V extends Variable> V copyBound(V v, Substitution substitution) {
        if (v == null) {
            return null;
        }
        V copy = (V)v.copyVariable(substitution);
        substitution.putPair(v, copy);
        return copy;
    }

    static StringBuffer indent(StringBuffer buffer, int level) {
        char[] spaces = new char[2 * level];
        Arrays.fill(spaces, ' ');
        return buffer.append(spaces);
    }

    private static Expression sequenceOf(Variable v) {
        return v instanceof ForLetVariable ? ((ForLetVariable)v).getSequence() : null;
    }
}
