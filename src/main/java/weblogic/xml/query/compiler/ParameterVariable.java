package weblogic.xml.query.compiler;

import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * A parameter of a user defined function (kind PARAMETER); the call binds its run-time variables.
 */
public class ParameterVariable extends Variable {
    private final XQueryType m_declaredType;

    /**
     * @param declaredType the declared type, or null
     */
    public ParameterVariable(Context ctx, QNameToken name, XQueryType declaredType) {
        super(ctx, name, PARAMETER);
        m_declaredType = declaredType;
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        return m_declaredType != null ? m_declaredType : XQueryType.ITEM_STAR;
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitParameterVariable(this);
    }
}
