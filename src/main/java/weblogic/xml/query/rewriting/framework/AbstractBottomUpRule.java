package weblogic.xml.query.rewriting.framework;

import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.exceptions.XQueryException;

/**
 * A rule applied to the children of an expression before the expression itself.
 */
public abstract class AbstractBottomUpRule extends AbstractRule {
    /**
     * Looks at <code>ex</code> after its children; returns pass(..) with the replacement or
     * fail(..).
     */
    public abstract Expression rewritePost(OptimizerData opt, Expression ex) throws XQueryException;

    public Expression rewrite(OptimizerData opt, Expression root) throws XQueryException {
        rewriteChildren(opt, root);
        Expression result = rewritePost(opt, root);
        return result == null ? root : result;
    }
}
