package weblogic.xml.query.rewriting.framework;

import java.util.ArrayList;

import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.exceptions.XQueryException;

/**
 * Base of the optimizer's rewrite rules. Looking at one expression, a rule fails with a code
 * saying why it does not apply, or passes with a code and the expression to put in place of the
 * one it looked at; the code of the last outcome stays readable.
 */
public abstract class AbstractRule {
    private int m_code;

    /**
     * Applies the rule to each expression of the tree; returns the root, or what replaced it.
     */
    public abstract Expression rewrite(OptimizerData opt, Expression root) throws XQueryException;

    /** Records a failure; returns null, meaning the expression stays. */
    protected Expression fail(int code) {
        m_code = code;
        return null;
    }

    /** Records a success; returns <code>result</code>, the replacement. */
    protected Expression pass(int code, Expression result) {
        m_code = code;
        return result;
    }

    /** The code of the last pass or fail. */
    public int getResultCode() {
        return m_code;
    }

    /** Puts the rewritten children of <code>ex</code> in place of the old ones. */
    protected final void rewriteChildren(OptimizerData opt, Expression ex) throws XQueryException {
        for (Expression child : new ArrayList<Expression>(ex.getChildren())) {
            Expression result = rewrite(opt, child);
            if (result != child) {
                ex.replaceChild(child, result);
            }
        }
    }
}
