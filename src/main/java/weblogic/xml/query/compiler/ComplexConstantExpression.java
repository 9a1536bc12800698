/*
 * Holds a constant sequence as a prebuilt token buffer plus the type given when it was built; the
 * type is not worked out from the tokens. As a leaf with no children, child replacement does
 * nothing and substitution has no variable to rename, and code generation just iterates the
 * buffer.
 */
package weblogic.xml.query.compiler;

import java.util.Collections;
import java.util.List;

import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * A constant sequence of any tokens (nodes or several values), with its type.
 */
public class ComplexConstantExpression extends Expression {
    private final TokenBuffer m_value;
    private final XQueryType m_valueType;

    public ComplexConstantExpression(Context ctx, TokenBuffer value, XQueryType type) {
        super(ctx, COMPLEXCONSTANT);
        m_value = value;
        m_valueType = type;
    }

    public TokenBuffer getValue() {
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

    protected XQueryType returnTypeNoCache(boolean structural) {
        return m_valueType;
    }

    /**
     * Nothing is checked against the tokens: the type passed to the constructor is returned
     * whatever the two flags say.
     */
    protected XQueryType typeCheckNoCache(boolean structural, boolean optimistic) {
        return m_valueType;
    }

    protected TokenIterator codeGenImpl(CodeGenData codeGenData) {
        return m_value.iterator();
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitComplexConstantExpression(this);
    }

    /**
     * The tokens, separated by spaces.
     */
    public void toString(StringBuffer buffer, int level) {
        ChildListExpression.indent(buffer, level);
        // An empty buffer writes only the indentation; three tokens are written joined by single
        // spaces, with no trailing space.
        for (int i = 0; i < m_value.size(); i++) {
            buffer.append(i > 0 ? " " : "").append(m_value.get(i));
        }
    }

    protected Expression copyImpl() {
        // The copy refers to the same buffer and type objects as this expression.
        return new ComplexConstantExpression(m_ctx, m_value, m_valueType);
    }

    protected Expression copyImpl(Substitution substitution) {
        return copyImpl();
    }
}
