/*
 * Binds one for/let variable whose sequence supplies the items to index, with the key and return
 * expressions as list children, so getChildren yields sequence, key and return in that order.
 */
package weblogic.xml.query.compiler;

import java.util.List;

import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * Builds an index over the items of the variable's sequence, keyed by the key function, for the
 * return expression to probe.
 */
public class CreateIndexExpression extends ChildListExpression {
    public CreateIndexExpression(Context ctx, ForLetVariable var, Expression key,
        Expression returnExpr) {
        super(ctx, INDEX, CompilerTools.newList(key, returnExpr), var);
    }

    public List<Variable> getSecondOrderVariables() {
        return m_bound;
    }

    public List<Expression> getSecondOrderFunctions() {
        // A one-element view backed by the children list, holding the key expression.
        return m_children.subList(0, 1);
    }

    public Expression getReturn() {
        return m_children.get(1);
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        return getReturn().returnType(structural);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitCreateIndexExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        // The variable is copied first so the substitution already maps it when key and return are
        // copied, making their references point to the new variable.
        ForLetVariable var = copyBound((ForLetVariable)m_bound.get(0), substitution);
        return new CreateIndexExpression(m_ctx, var, m_children.get(0).copy(substitution),
            getReturn().copy(substitution));
    }
}
