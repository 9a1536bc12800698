package weblogic.xml.query.compiler;

import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * An external variable of a query (kind EXTERNAL); its value is bound before the query runs.
 */
public class ExternalVariable extends Variable {
    private final XQueryType m_declaredType;

    /**
     * @param declaredType the declared type, or null
     */
    public ExternalVariable(Context ctx, QNameToken name, XQueryType declaredType) {
        super(ctx, name, EXTERNAL);
        m_declaredType = declaredType;
    }

    /**
     * The declared type, or null if none was declared.
     */
    public XQueryType getDeclaredType() {
        return m_declaredType;
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        return m_declaredType != null ? m_declaredType : XQueryType.ITEM_STAR;
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitExternalVariable(this);
    }
}
