package weblogic.xml.query.compiler;

import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.xdbc.Context;

/**
 * A variable that is bound but never read (kind DUMMY).
 */
public class DummyVariable extends Variable {
    public DummyVariable(Context ctx, QNameToken name) {
        super(ctx, name, DUMMY);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitDummyVariable(this);
    }
}
