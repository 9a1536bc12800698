package weblogic.xml.query.compiler;

import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.xdbc.Context;

/**
 * A variable bound to the partition (the whole group) of a group by (kind PARTITION).
 */
public class PartitionVariable extends Variable {
    public PartitionVariable(Context ctx, QNameToken name) {
        super(ctx, name, PARTITION);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitPartitionVariable(this);
    }
}
