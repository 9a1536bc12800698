/*
 * Models typeswitch by splitting its clauses into two parallel lists: clause types in m_types and
 * clause expressions as the children. Type i goes with child i. The switched-on variable is the
 * bound variable. getClauses pairs the lists back into new TypeswitchClause objects, and copying
 * works through it.
 */
package weblogic.xml.query.compiler;

import java.util.ArrayList;
import java.util.List;

import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * typeswitch: the expression of the first clause whose type the variable's value matches.
 */
public class TypeswitchExpression extends ChildListExpression {
    private final List<XQueryType> m_types = new ArrayList<XQueryType>();

    public TypeswitchExpression(Context ctx, ForLetVariable var, List<TypeswitchClause> clauses) {
        // The constructor starts with an empty child list that the loop fills. It adds a type and
        // an expression per clause so the two lists stay the same length and in step.
        super(ctx, TYPESWITCH, new ArrayList<Expression>(), var);
        for (TypeswitchClause c : clauses) {
            m_types.add(c.getType());
            m_children.add(c.getExpression());
        }
    }

    public ForLetVariable getVariable() {
        return (ForLetVariable)m_bound.get(0);
    }

    public List<TypeswitchClause> getClauses() {
        // The clauses are built anew on each call, so changing the returned list does not change
        // the node. With no clauses the list is empty.
        List<TypeswitchClause> result = new ArrayList<TypeswitchClause>();
        for (int i = 0; i < m_types.size(); i++) {
            result.add(new TypeswitchClause(m_types.get(i), m_children.get(i)));
        }
        return result;
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitTypeswitchExpression(this);
    }

    protected Expression copyImpl(Substitution substitution) {
        // The variable is copied before the clause expressions so they can refer to its copy.
        ForLetVariable var = copyBound(getVariable(), substitution);
        List<TypeswitchClause> clauses = new ArrayList<TypeswitchClause>();
        for (TypeswitchClause c : getClauses()) {
            // Clause types are kept as they are; only the expressions are copied.
            clauses.add(new TypeswitchClause(c.getType(), c.getExpression().copy(substitution)));
        }
        return new TypeswitchExpression(m_ctx, var, clauses);
    }

    /**
     * case type return expression.
     */
    public static class TypeswitchClause {
        /**
         * A clause holds a type and an expression only while clauses are built or read; the switch
         * stores them in its own lists.
         */
        private final XQueryType m_type;
        private final Expression m_expr;

        public TypeswitchClause(XQueryType type, Expression expr) {
            m_type = type;
            m_expr = expr;
        }

        public XQueryType getType() {
            return m_type;
        }

        public Expression getExpression() {
            return m_expr;
        }
    }
}
