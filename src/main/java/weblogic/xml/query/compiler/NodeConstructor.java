package weblogic.xml.query.compiler;

import java.util.List;
import java.util.Set;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.iterators.TokenCreatingIterator;
import weblogic.xml.query.operators.UserDefinedFunction;
import weblogic.xml.query.schema.XMLSchemaType;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.tokens.TokenFactory;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * Constructs a node of its kind; for named kinds the first child gives the name, the others the
 * content.
 */
public class NodeConstructor extends ChildListExpression {
    /** Node kinds. */
    public static final char ELEMENT = '\1', ATTRIBUTE = '\2', DOCUMENT = '\3', TEXT = '\4',
        COMMENT = '\5', PI = '\6', NAMESPACE = '\7';

    private final char m_nodekind;
    private final boolean m_typedContent;

    /**
     * @param children the Expression children
     */
    public NodeConstructor(Context ctx, List children, char nodekind) {
        this(ctx, children, nodekind, false);
    }

    /**
     * @param typedContent true if atomic content keeps its type (as a relational column's value
     * does) rather than becoming text
     */
    public NodeConstructor(Context ctx, List children, char nodekind, boolean typedContent) {
        super(ctx, NODECONSTR, children);
        m_nodekind = nodekind;
        m_typedContent = typedContent;
    }

    public char getNodekind() {
        return m_nodekind;
    }

    public static String nodeKindToString(char nodekind) {
        switch (nodekind) {
        case ELEMENT: return "element";
        case ATTRIBUTE: return "attribute";
        case DOCUMENT: return "document";
        case TEXT: return "text";
        case COMMENT: return "comment";
        case PI: return "processing-instruction";
        case NAMESPACE: return "namespace";
        default: return "unknown(" + (int)nodekind + ")";
        }
    }

    public boolean createsNewNodes(Set<UserDefinedFunction> seenUDFs) {
        return true;
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        return m_nodekind == ELEMENT ? XQueryType.ANYELEMENT : XQueryType.ITEM_STAR;
    }

    /**
     * Code is generated for element constructors: the name, then the content of the other
     * children, atomic values kept typed or, without typed content, as text (adjacent values
     * make one text node, separated by spaces).
     */
    protected TokenIterator codeGenImpl(CodeGenData codeGenData) throws XQueryException {
        if (m_nodekind != ELEMENT) {
            return super.codeGenImpl(codeGenData);
        }
        TokenIterator[] parts = new TokenIterator[m_children.size()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = m_children.get(i).codeGenCommonImpl(codeGenData);
        }
        return new ElementIterator(codeGenData.getContext(), parts, m_typedContent);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitNodeConstructor(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        return new NodeConstructor(m_ctx, copyChildren(substitution), m_nodekind, m_typedContent);
    }

    /**
     * Begin element with the name the first part gives, the tokens of the other parts, end
     * element.
     */
    private static final class ElementIterator extends TokenCreatingIterator {
        private final TokenIterator[] m_parts;
        private final boolean m_typed;
        private int m_current;
        private int m_depth;
        /** The token read after a run of atomic values, returned next. */
        private Token m_pending;

        ElementIterator(Context ctx, TokenIterator[] parts, boolean typed) {
            super(ctx);
            m_parts = parts;
            m_typed = typed;
        }

        protected void onOpen() {
            m_current = 0;
            m_depth = 0;
            m_pending = null;
        }

        protected Token fetchNext() throws XQueryException {
            TokenFactory tf = getTokenFactory();
            if (m_current == 0) {
                m_parts[0].open();
                QNameToken name = (QNameToken)m_parts[0].next();
                m_parts[0].close();
                if (++m_current < m_parts.length) {
                    m_parts[m_current].open();
                }
                return tf.createBeginElement(name,
                    m_typed ? XMLSchemaType.ANYTYPE : XMLSchemaType.UNTYPEDANY);
            }
            Token t = m_pending != null ? m_pending : nextContent();
            m_pending = null;
            if (t == null) {
                return m_current++ == m_parts.length ? tf.createEndElement() : null;
            }
            // atomic values inside nested nodes belong to those
            m_depth += Token.Kind.isBegin(t) ? 1 : Token.Kind.isEnd(t) ? -1 : 0;
            if (m_typed || m_depth > 0 || !Token.Kind.isSimple(t)) {
                return t;
            }
            // adjacent atomic values make one text node, separated by spaces
            StringBuilder text = new StringBuilder(((AtomicToken)t).serialize());
            while ((m_pending = nextContent()) != null && Token.Kind.isSimple(m_pending)) {
                text.append(' ').append(((AtomicToken)m_pending).serialize());
            }
            return tf.createText(text.toString());
        }

        /** The next token of the content parts, or null after the last. */
        private Token nextContent() throws XQueryException {
            while (m_current < m_parts.length) {
                Token t = m_parts[m_current].next();
                if (t != null) {
                    return t;
                }
                m_parts[m_current].close();
                if (++m_current < m_parts.length) {
                    m_parts[m_current].open();
                }
            }
            return null;
        }

        protected void onClose() throws XQueryException {
            if (m_current > 0 && m_current < m_parts.length) {
                m_parts[m_current].close();
            }
        }
    }
}
