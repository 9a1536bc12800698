package weblogic.xml.query.compiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.iterators.TokenCreatingIterator;
import weblogic.xml.query.runtime.core.RTVariable;
import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.BooleanToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.ItemIterator;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * A FLWGDOR expression: a list of clauses (for, let, where, group by, distinct by, order by,
 * limit) and a return expression. Its children are the clauses' expressions, in clause order,
 * then the return expression.
 */
public class GeneralFLWGDORExpression extends Expression {
    private final List<Clause> m_clauses;
    private Expression m_return;

    /**
     * @param clauses the Clause objects, in order; the list is kept and may be changed later
     */
    public GeneralFLWGDORExpression(Context ctx, List clauses, Expression returnExpr) {
        super(ctx, FLWGDOR);
        m_clauses = clauses;
        m_return = returnExpr;
    }

    /**
     * The clauses, in order; changes to the list change this expression.
     */
    public List<Clause> getClauses() {
        return m_clauses;
    }

    public Expression getReturn() {
        return m_return;
    }

    public void setReturn(Expression returnExpr) {
        m_return = returnExpr;
    }

    public List<Expression> getChildren() {
        List<Expression> result = new ArrayList<Expression>();
        for (Clause c : m_clauses) {
            result.addAll(c.getExpressions());
        }
        result.add(m_return);
        return result;
    }

    public void replaceChild(Expression oldChild, Expression newChild) {
        for (Clause c : m_clauses) {
            c.replaceChild(oldChild, newChild);
        }
        if (m_return == oldChild) {
            m_return = newChild;
        }
    }

    public void getFreeVariables(Set<Variable> vars) {
        Set<Variable> free = new HashSet<Variable>();
        super.getFreeVariables(free);
        for (Clause c : m_clauses) {
            free.removeAll(c.getBoundVariables());
        }
        vars.addAll(free);
    }

    public void getAllVariables(Set<Variable> vars) {
        super.getAllVariables(vars);
        for (Clause c : m_clauses) {
            vars.addAll(c.getBoundVariables());
        }
    }

    /**
     * Everything after the first for clause runs once per tuple, so uses there are in a loop.
     */
    public boolean usesInsideLoop(Variable variable) {
        boolean loop = false;
        for (Clause c : m_clauses) {
            for (Expression e : c.getExpressions()) {
                if (loop ? e.usesVariable(variable) : e.usesInsideLoop(variable)) {
                    return true;
                }
            }
            loop |= c.getKind() == FOR_CLAUSE;
        }
        return loop ? m_return.usesVariable(variable) : m_return.usesInsideLoop(variable);
    }

    /**
     * Any number of the return expression's items.
     */
    protected XQueryType returnTypeNoCache(boolean structural) {
        return XQueryType.of(m_return.returnType(structural), XQueryType.QUANT_STAR);
    }

    protected XQueryType typeCheckNoCache(boolean structural, boolean optimistic)
        throws XQueryException {
        for (Expression child : getChildren()) {
            child.typeCheck(structural, optimistic);
        }
        return returnTypeNoCache(structural);
    }

    /**
     * Code is generated for for, let and where clauses and the return; the other clause kinds
     * are left to rewriting.
     */
    protected TokenIterator codeGenImpl(CodeGenData codeGenData) throws XQueryException {
        int n = m_clauses.size();
        char[] kinds = new char[n];
        TokenIterator[] inputs = new TokenIterator[n];
        for (int i = 0; i < n; i++) {
            kinds[i] = m_clauses.get(i).getKind();
            if (kinds[i] > WHERE_CLAUSE) {
                return super.codeGenImpl(codeGenData);
            }
            inputs[i] = m_clauses.get(i).getExpressions().get(0).codeGenCommonImpl(codeGenData);
        }
        TokenIterator ret = m_return.codeGenCommonImpl(codeGenData);
        // every reference is compiled now, so the run-time variables to bind are known
        RTVariable[][] vars = new RTVariable[n][];
        RTVariable[][] counts = new RTVariable[n][];
        for (int i = 0; i < n; i++) {
            List<Variable> bound = m_clauses.get(i).getBoundVariables();
            vars[i] = bound.isEmpty() ? null : bound.get(0).getRTVariables(codeGenData);
            counts[i] = bound.size() > 1 ? bound.get(1).getRTVariables(codeGenData) : null;
        }
        return new FLWGDORIterator(codeGenData.getContext(), kinds, inputs, vars, counts, ret);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitGeneralFLWGDORExpression(this);
    }

    public void toString(StringBuffer buffer, int level) {
        ChildListExpression.indent(buffer, level).append("FLWGDOR");
        for (Clause c : m_clauses) {
            buffer.append('\n');
            ChildListExpression.indent(buffer, level + 1).append(c.getClass().getSimpleName());
            for (Variable v : c.getBoundVariables()) {
                buffer.append(" $").append(v.getName().serialize());
            }
            for (Expression e : c.getExpressions()) {
                buffer.append('\n');
                e.toString(buffer, level + 2);
            }
        }
        buffer.append('\n');
        ChildListExpression.indent(buffer, level + 1).append("return\n");
        m_return.toString(buffer, level + 2);
    }

    protected Expression copyImpl() {
        return copyImpl(new Substitution());
    }

    /**
     * Bound variables are copied to fresh ones, which the substitution then maps the old ones to.
     */
    protected Expression copyImpl(Substitution substitution) {
        List<Clause> clauses = new ArrayList<Clause>(m_clauses.size());
        for (Clause c : m_clauses) {
            clauses.add(c.copy(substitution, substitution));
        }
        return new GeneralFLWGDORExpression(m_ctx, clauses, m_return.copy(substitution));
    }

    /** Clause kinds, see Clause.getKind. */
    public static final char FOR_CLAUSE = '\0', LET_CLAUSE = '\1', WHERE_CLAUSE = '\2',
        GROUPBY_CLAUSE = '\3', DISTINCTBY_CLAUSE = '\4', ORDERBY_CLAUSE = '\6',
        JOIN_CLAUSE = '\7', LIMIT_CLAUSE = '\b';

    /**
     * A clause of a FLWGDOR expression: the expressions it evaluates and the variables it binds.
     */
    public abstract static class Clause {
        private final char m_kind;

        protected Clause(char kind) {
            m_kind = kind;
        }

        public char getKind() {
            return m_kind;
        }

        /** The expressions of the clause, which are children of the FLWGDOR. */
        public abstract List<Expression> getExpressions();

        public abstract void replaceChild(Expression oldChild, Expression newChild);

        public List<Variable> getBoundVariables() {
            return Collections.emptyList();
        }

        /**
         * Returns a copy whose expressions are copied under <code>in</code>; each bound variable
         * is copied to a fresh one, which <code>out</code> then maps the old one to.
         */
        public abstract Clause copy(Substitution in, Substitution out);
    }

    /**
     * for $v [at $count] in sequence: the variable holds the sequence.
     */
    public static class ForClause extends Clause {
        private final ForLetVariable m_var;
        private final Variable m_count;

        /**
         * @param count the position variable, or null
         */
        public ForClause(ForLetVariable var, Variable count) {
            super(FOR_CLAUSE);
            m_var = var;
            m_count = count;
        }

        public ForLetVariable getForVariable() {
            return m_var;
        }

        public Variable getCountVariable() {
            return m_count;
        }

        public List<Expression> getExpressions() {
            return Collections.singletonList(m_var.getSequence());
        }

        public void replaceChild(Expression oldChild, Expression newChild) {
            if (m_var.getSequence() == oldChild) {
                m_var.setSequence(newChild);
            }
        }

        public List<Variable> getBoundVariables() {
            return m_count == null ? Collections.<Variable>singletonList(m_var)
                : CompilerTools.<Variable>newList(m_var, m_count);
        }

        public Clause copy(Substitution in, Substitution out) {
            ForLetVariable var = (ForLetVariable)m_var.copyVariable(in);
            Variable count = m_count == null ? null : m_count.copyVariable(in);
            out.putPair(m_var, var);
            if (count != null) {
                out.putPair(m_count, count);
            }
            return new ForClause(var, count);
        }
    }

    /**
     * let $v := sequence.
     */
    public static class LetClause extends Clause {
        private final ForLetVariable m_var;

        public LetClause(ForLetVariable var) {
            super(LET_CLAUSE);
            m_var = var;
        }

        public ForLetVariable getLetVariable() {
            return m_var;
        }

        public List<Expression> getExpressions() {
            return Collections.singletonList(m_var.getSequence());
        }

        public void replaceChild(Expression oldChild, Expression newChild) {
            if (m_var.getSequence() == oldChild) {
                m_var.setSequence(newChild);
            }
        }

        public List<Variable> getBoundVariables() {
            return Collections.<Variable>singletonList(m_var);
        }

        public Clause copy(Substitution in, Substitution out) {
            ForLetVariable var = (ForLetVariable)m_var.copyVariable(in);
            out.putPair(m_var, var);
            return new LetClause(var);
        }
    }

    /**
     * Clauses that only hold a list of expressions: where, distinct by, order by, limit.
     */
    abstract static class ExpressionsClause extends Clause {
        protected final List<Expression> m_exprs;

        ExpressionsClause(char kind, List<Expression> exprs) {
            super(kind);
            m_exprs = exprs;
        }

        public List<Expression> getExpressions() {
            return m_exprs;
        }

        public void replaceChild(Expression oldChild, Expression newChild) {
            Collections.replaceAll(m_exprs, oldChild, newChild);
        }
    }

    /**
     * where condition: keeps the tuples for which the condition is true.
     */
    public static class WhereClause extends ExpressionsClause {
        public WhereClause(Expression condition) {
            super(WHERE_CLAUSE, CompilerTools.newList(condition));
        }

        public Expression getExpression() {
            return m_exprs.get(0);
        }

        public Clause copy(Substitution in, Substitution out) {
            return new WhereClause(getExpression().copy(in));
        }
    }

    /**
     * group by: each group variable is bound, per group, to the values of its input variable.
     */
    public static class GroupbyClause extends Clause {
        private final List<GroupVariable> m_vars;
        private final boolean m_stable;

        public GroupbyClause(List<GroupVariable> vars, boolean stable) {
            super(GROUPBY_CLAUSE);
            m_vars = vars;
            m_stable = stable;
        }

        public List<GroupVariable> getGroupbyVariables() {
            return m_vars;
        }

        public boolean getIsStable() {
            return m_stable;
        }

        /** The input variables, read by the clause. */
        public List<Expression> getExpressions() {
            List<Expression> result = new ArrayList<Expression>();
            for (GroupVariable v : m_vars) {
                result.add(v.getInputVariable());
            }
            return result;
        }

        public void replaceChild(Expression oldChild, Expression newChild) {
        }

        public List<Variable> getBoundVariables() {
            return new ArrayList<Variable>(m_vars);
        }

        public Clause copy(Substitution in, Substitution out) {
            List<GroupVariable> vars = new ArrayList<GroupVariable>();
            for (GroupVariable v : m_vars) {
                vars.add((GroupVariable)v.copyVariable(in));
            }
            for (int i = 0; i < vars.size(); i++) {
                out.putPair(m_vars.get(i), vars.get(i));
            }
            return new GroupbyClause(vars, m_stable);
        }
    }

    /**
     * distinct by: keeps the first tuple of each distinct combination of the values.
     */
    public static class DistinctbyClause extends ExpressionsClause {
        public DistinctbyClause(List<Expression> exprs) {
            super(DISTINCTBY_CLAUSE, exprs);
        }

        public List<Expression> getDistinctbyExpressions() {
            return m_exprs;
        }

        public Clause copy(Substitution in, Substitution out) {
            return new DistinctbyClause(ChildListExpression.copyAll(m_exprs, in));
        }
    }

    /**
     * order by: sorts the tuples by the ordering expressions, each with its collation (or null),
     * direction (Boolean.TRUE ascending) and empty order.
     */
    public static class OrderbyClause extends ExpressionsClause {
        private final List<String> m_collations;
        private final List<Boolean> m_directions;
        private final List m_emptyOrders;
        private final boolean m_stable;

        public OrderbyClause(List<Expression> exprs, List<String> collations,
            List<Boolean> directions, List emptyOrders, boolean stable) {
            super(ORDERBY_CLAUSE, exprs);
            m_collations = collations;
            m_directions = directions;
            m_emptyOrders = emptyOrders;
            m_stable = stable;
        }

        public List<Expression> getOrderingExpressions() {
            return m_exprs;
        }

        public List<String> getCollations() {
            return m_collations;
        }

        public List<Boolean> getOrderingDirections() {
            return m_directions;
        }

        public List getEmptyOrders() {
            return m_emptyOrders;
        }

        public boolean getIsStable() {
            return m_stable;
        }

        public Clause copy(Substitution in, Substitution out) {
            return new OrderbyClause(ChildListExpression.copyAll(m_exprs, in), m_collations,
                m_directions, m_emptyOrders, m_stable);
        }
    }

    /**
     * limit: keeps the tuples from the start position on, or, with a length, the tuples from
     * start to end (start + length - 1).
     */
    public static class LimitClause extends ExpressionsClause {
        public LimitClause(Expression start) {
            super(LIMIT_CLAUSE, CompilerTools.newList(start));
        }

        public LimitClause(Expression start, Expression length, Expression end) {
            super(LIMIT_CLAUSE, CompilerTools.newList(start, length, end));
        }

        public Expression getStartExpression() {
            return m_exprs.get(0);
        }

        public boolean hasLength() {
            return m_exprs.size() > 1;
        }

        public Expression getLengthExpression() {
            return m_exprs.get(1);
        }

        public Expression getEndExpression() {
            return m_exprs.get(2);
        }

        public Clause copy(Substitution in, Substitution out) {
            List<Expression> e = ChildListExpression.copyAll(m_exprs, in);
            return e.size() > 1 ? new LimitClause(e.get(0), e.get(1), e.get(2))
                : new LimitClause(e.get(0));
        }
    }

    /**
     * join: the tuples of its own clauses joined with the incoming ones where the join expression
     * holds. The nested-loop and index implementations pass parameters, expressions over the
     * incoming tuple, into the joined clauses.
     */
    public static class JoinClause extends Clause {
        public enum JoinImpl { NL_CPP, INDEX_CPP }

        private final List<Clause> m_clauses;
        private Expression m_joinExpr;
        private final JoinImpl m_impl;
        private List<Expression> m_params;

        public JoinClause(List<Clause> clauses, Expression joinExpr, JoinImpl impl,
            List<Expression> params) {
            super(JOIN_CLAUSE);
            m_clauses = clauses;
            m_joinExpr = joinExpr;
            m_impl = impl;
            m_params = params;
        }

        /** The joined clauses; changes to the list change this clause. */
        public List<Clause> getClauses() {
            return m_clauses;
        }

        public Expression getJoinExpression() {
            return m_joinExpr;
        }

        public void setJoinExpression(Expression joinExpr) {
            m_joinExpr = joinExpr;
        }

        public JoinImpl getImplementation() {
            return m_impl;
        }

        public void setParameters(List<Expression> params) {
            m_params = params;
        }

        public List<Expression> copyParameters(Substitution in) {
            return ChildListExpression.copyAll(m_params, in);
        }

        /** The parameters, the expressions of the joined clauses, the join expression. */
        public List<Expression> getExpressions() {
            List<Expression> result = new ArrayList<Expression>(m_params);
            for (Clause c : m_clauses) {
                result.addAll(c.getExpressions());
            }
            result.add(m_joinExpr);
            return result;
        }

        public void replaceChild(Expression oldChild, Expression newChild) {
            Collections.replaceAll(m_params, oldChild, newChild);
            for (Clause c : m_clauses) {
                c.replaceChild(oldChild, newChild);
            }
            if (m_joinExpr == oldChild) {
                m_joinExpr = newChild;
            }
        }

        public List<Variable> getBoundVariables() {
            List<Variable> result = new ArrayList<Variable>();
            for (Clause c : m_clauses) {
                result.addAll(c.getBoundVariables());
            }
            return result;
        }

        public Clause copy(Substitution in, Substitution out) {
            List<Expression> params = copyParameters(in);
            List<Clause> clauses = new ArrayList<Clause>();
            for (Clause c : m_clauses) {
                clauses.add(c.copy(in, out));
            }
            return new JoinClause(clauses, m_joinExpr.copy(in), m_impl, params);
        }
    }

    /**
     * The tuples of the for, let and where clauses, as nested loops, and the tokens of the
     * return for each. A for binds each item of its input in turn, with its position from 1; a
     * let binds the whole value; a where lets the tuple on if its effective boolean value is
     * true.
     */
    private static final class FLWGDORIterator extends TokenCreatingIterator {
        private final char[] m_kinds;
        private final TokenIterator[] m_inputs;
        private final RTVariable[][] m_vars;
        private final RTVariable[][] m_counts;
        private final TokenIterator m_return;
        /** Per clause: the items a for has bound, or 1 once a let or where is evaluated. */
        private final int[] m_positions;
        /** The innermost clause being looped; the for inputs up to it are open. */
        private int m_level;
        private boolean m_inReturn;

        FLWGDORIterator(Context ctx, char[] kinds, TokenIterator[] inputs, RTVariable[][] vars,
            RTVariable[][] counts, TokenIterator ret) {
            super(ctx);
            m_kinds = kinds;
            m_inputs = inputs;
            m_vars = vars;
            m_counts = counts;
            m_return = ret;
            m_positions = new int[kinds.length];
            m_level = -1;
        }

        protected void onOpen() throws XQueryException {
            m_inReturn = false;
            m_level = 0;
            start(0);
        }

        protected Token fetchNext() throws XQueryException {
            while (true) {
                if (m_inReturn) {
                    Token t = m_return.next();
                    if (t != null) {
                        return t;
                    }
                    m_return.close();
                    m_inReturn = false;
                }
                if (!nextTuple()) {
                    return null;
                }
                m_return.open();
                m_inReturn = true;
            }
        }

        protected void onClose() throws XQueryException {
            if (m_inReturn) {
                m_return.close();
                m_inReturn = false;
            }
            for (; m_level >= 0; m_level--) {
                if (m_kinds[m_level] == FOR_CLAUSE) {
                    m_inputs[m_level].close();
                }
            }
        }

        private boolean nextTuple() throws XQueryException {
            while (m_level >= 0) {
                if (!advance(m_level)) {
                    m_level--;
                } else if (m_level == m_kinds.length - 1) {
                    return true;
                } else {
                    start(++m_level);
                }
            }
            return false;
        }

        private void start(int i) throws XQueryException {
            m_positions[i] = 0;
            if (m_kinds[i] == FOR_CLAUSE) {
                m_inputs[i].open();
            }
        }

        /** Binds the clause's next values; false, with its input closed, when it has none. */
        private boolean advance(int i) throws XQueryException {
            TokenIterator in = m_inputs[i];
            if (m_kinds[i] != FOR_CLAUSE) {
                if (m_positions[i]++ > 0) {
                    return false;
                }
                if (m_kinds[i] == LET_CLAUSE) {
                    bind(m_vars[i], TokenBuffer.read(in));
                    return true;
                }
                in.open();
                try {
                    return effectiveBooleanValue(in.next());
                } finally {
                    in.close();
                }
            }
            if (!in.hasNext()) {
                in.close();
                return false;
            }
            bind(m_vars[i], TokenBuffer.read(new ItemIterator(in)));
            if (m_counts[i] != null) {
                TokenBuffer position = new TokenBuffer();
                position.add(getTokenFactory().createInteger(++m_positions[i]));
                bind(m_counts[i], position);
            }
            return true;
        }

        /** Each reference reads the value from its start. */
        private static void bind(RTVariable[] vars, TokenBuffer value) {
            for (RTVariable v : vars) {
                v.bind(value.iterator());
            }
        }

        /**
         * False for an empty sequence; for a node, true; for a boolean, its value; for a number,
         * whether it is neither zero nor NaN; for another value, whether it is not empty.
         */
        private static boolean effectiveBooleanValue(Token first) {
            if (first == null) {
                return false;
            }
            if (first instanceof BooleanToken) {
                return ((BooleanToken)first).getBooleanValue();
            }
            if (!Token.Kind.isSimple(first)) {
                return true;
            }
            String value = ((AtomicToken)first).serialize();
            switch (first.getKind()) {
            case Token.Kind.INTEGER: case 0x0C07: case 0x0C08: case 0x0C0A:
                double d = Double.parseDouble(value);
                return d == d && d != 0;
            default:
                return value.length() > 0;
            }
        }
    }
}
