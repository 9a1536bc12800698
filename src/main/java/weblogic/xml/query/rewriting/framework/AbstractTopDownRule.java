package weblogic.xml.query.rewriting.framework;

import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.exceptions.XQueryException;

/**
 * A rule applied to a parent before its children: the children visited are those of the
 * parent's replacement.
 */
public abstract class AbstractTopDownRule extends AbstractRule {
    /**
     * Looks at <code>ex</code> before its children; returns pass(..) with the replacement or
     * fail(..).
     */
    public abstract Expression rewritePre(OptimizerData opt, Expression ex) throws XQueryException;

    public Expression rewrite(OptimizerData opt, Expression root) throws XQueryException {
        Expression result = rewritePre(opt, root);
        if (result == null) {
            result = root;
        }
        rewriteChildren(opt, result);
        return result;
    }
}
