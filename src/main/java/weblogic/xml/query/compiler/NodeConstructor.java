package weblogic.xml.query.compiler;

import java.util.List;
import java.util.Set;

import weblogic.xml.query.operators.UserDefinedFunction;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * Constructs a node of its kind; for named kinds the first child gives the name, the others the
 * content.
 */
public class NodeConstructor extends ChildListExpression {
    /** Node kinds. */
    public static final char ELEMENT = '\1', ATTRIBUTE = '\2', DOCUMENT = '\3', TEXT = '\4',
        COMMENT = '\5', PI = '\6', NAMESPACE = '\7';

    private final char m_nodekind;

    /**
     * @param children the Expression children
     */
    public NodeConstructor(Context ctx, List children, char nodekind) {
        super(ctx, NODECONSTR, (List<Expression>)children);
        m_nodekind = nodekind;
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

    public void accept(ExpressionVisitor visitor) {
        visitor.visitNodeConstructor(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        return new NodeConstructor(m_ctx, copyChildren(substitution), m_nodekind);
    }
}
