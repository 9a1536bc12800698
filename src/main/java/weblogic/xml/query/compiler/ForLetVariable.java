package weblogic.xml.query.compiler;

import java.util.concurrent.atomic.AtomicInteger;

import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * A variable bound by a for (kind FOR) or let (kind LET) to the items, or the whole, of its
 * sequence.
 */
public class ForLetVariable extends Variable {
    private static final AtomicInteger s_counter = new AtomicInteger();

    private Expression m_sequence;
    private XQueryType m_expectedType;

    public ForLetVariable(Context ctx, QNameToken name, Expression sequence, char kind) {
        super(ctx, name, kind);
        m_sequence = sequence;
    }

    /**
     * A variable with a new generated name.
     */
    public ForLetVariable(Context ctx, Expression sequence, char kind) {
        this(ctx, CompilerTools.newVariableName(kind == FOR ? "for" : "let",
            s_counter.getAndIncrement()), sequence, kind);
    }

    public Expression getSequence() {
        return m_sequence;
    }

    public void setSequence(Expression sequence) {
        m_sequence = sequence;
    }

    /**
     * The type declared for the variable, or null.
     */
    public XQueryType getExpectedType() {
        return m_expectedType;
    }

    public void setExpectedType(XQueryType type) {
        m_expectedType = type;
    }

    /**
     * A for variable holds one item of its sequence at a time, a let variable the whole.
     */
    protected XQueryType returnTypeNoCache(boolean structural) {
        if (m_expectedType != null) {
            return m_expectedType;
        }
        XQueryType t = m_sequence.returnType(structural);
        return getVariableKind() == FOR && t.quantifier() != XQueryType.QUANT_EMPTY
            ? t.primeType() : t;
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitForLetVariable(this);
    }

    protected Variable copyVariable(Substitution substitution) {
        ForLetVariable copy = new ForLetVariable(m_ctx, getName(),
            m_sequence == null ? null : m_sequence.copy(substitution), getVariableKind());
        copy.m_expectedType = m_expectedType;
        copy.setScope(getStartScopeLocation(), getEndScopeLocation());
        copy.setSourceLocation(m_sourceLocation);
        return copy;
    }
}
