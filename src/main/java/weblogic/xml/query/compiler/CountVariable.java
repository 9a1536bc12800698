package weblogic.xml.query.compiler;

import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * The position variable of a for clause (kind COUNT): the position of the current item.
 */
public class CountVariable extends Variable {
    public CountVariable(Context ctx, QNameToken name) {
        super(ctx, name, COUNT);
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        return XQueryType.INTEGER;
    }

    protected Variable copyVariable(Substitution substitution) {
        return new CountVariable(m_ctx, getName());
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitCountVariable(this);
    }
}
