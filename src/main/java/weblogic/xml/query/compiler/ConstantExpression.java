/*
 * Wraps one atomic token as a leaf expression whose type is worked out from the token's kind
 * rather than stored. Type checking has no operands to check and returns that same derived type,
 * and code generation hands the token to a ConstantIterator made for the generation's context.
 */
package weblogic.xml.query.compiler;

import java.util.Collections;
import java.util.List;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.runtime.core.ConstantIterator;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * A constant: one atomic value, held as its token.
 */
public class ConstantExpression extends Expression {
    private final Token m_value;

    public ConstantExpression(Context ctx, Token value) {
        super(ctx, CONSTANT);
        m_value = value;
    }

    public Token getValue() {
        return m_value;
    }

    public boolean isLeafExpression() {
        return true;
    }

    public List<Expression> getChildren() {
        return Collections.emptyList();
    }

    public void replaceChild(Expression oldChild, Expression newChild) {
    }

    /**
     * The atomic type of the token's kind (see Token.Kind), exactly one.
     */
    protected XQueryType returnTypeNoCache(boolean structural) {
        // A kind with no case here falls to ANYATOMICTYPE, so a constant of a newly added token
        // kind gets the loosest atomic type instead of causing an error; a string token, by
        // contrast, gives STRING with exactly one item.
        switch (m_value.getKind()) {
        case Token.Kind.STRING: return XQueryType.STRING;
        case Token.Kind.INTEGER: return XQueryType.INTEGER;
        case Token.Kind.BOOLEAN: return XQueryType.BOOLEAN;
        case Token.Kind.QNAME: return XQueryType.QNAME;
        case Token.Kind.ANYURI: return XQueryType.ANYURI;
        case Token.Kind.UNTYPED_ATOMIC: return XQueryType.UNTYPEDATOMIC;
        case 0x0C05: return XQueryType.DATE;
        case 0x0C06: return XQueryType.DATETIME;
        case 0x0C07: return XQueryType.DECIMAL;
        case 0x0C08: return XQueryType.DOUBLE;
        case 0x0C0A: return XQueryType.FLOAT;
        case 0x0C14: return XQueryType.TIME;
        default: return XQueryType.ANYATOMICTYPE;
        }
    }

    protected XQueryType typeCheckNoCache(boolean structural, boolean optimistic) {
        // Both flags are ignored, since a constant has no children whose types could fail.
        return returnTypeNoCache(structural);
    }

    protected TokenIterator codeGenImpl(CodeGenData codeGenData) throws XQueryException {
        return new ConstantIterator(codeGenData.getContext(), m_value);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitConstantExpression(this);
    }

    public void toString(StringBuffer buffer, int level) {
        // The token is appended through its own string form with no type shown, so constants of
        // different kinds with the same text print alike.
        ChildListExpression.indent(buffer, level).append(m_value);
    }

    protected Expression copyImpl() {
        // The copy shares the token object; the substitution is ignored because a constant refers
        // to no variable.
        return new ConstantExpression(m_ctx, m_value);
    }

    protected Expression copyImpl(Substitution substitution) {
        return copyImpl();
    }
}
