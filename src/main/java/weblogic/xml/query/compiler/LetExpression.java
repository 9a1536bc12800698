/*
 * Models a let binding: the ForLetVariable is held in the bound list and the returned expression
 * is the only child. The let's type is that child's type.
 */
package weblogic.xml.query.compiler;

import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * let $v := sequence return expression.
 */
public class LetExpression extends ChildListExpression {
    public LetExpression(Context ctx, ForLetVariable var, Expression expr) {
        // The variable goes into the bound list, not the children, so getVariable reads bound
        // entry 0 and getExpression reads child 0.
        super(ctx, LET, CompilerTools.newList(expr), var);
    }

    public ForLetVariable getVariable() {
        return (ForLetVariable)m_bound.get(0);
    }

    public Expression getExpression() {
        return m_children.get(0);
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        return getExpression().returnType(structural);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitLetExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        // The variable is copied before the expression so that, as Substitution keeps copied bound
        // variables, references to it inside the expression can map to the copy.
        ForLetVariable var = copyBound(getVariable(), substitution);
        return new LetExpression(m_ctx, var, getExpression().copy(substitution));
    }
}
