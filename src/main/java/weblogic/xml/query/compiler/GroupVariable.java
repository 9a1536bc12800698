package weblogic.xml.query.compiler;

import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.xdbc.Context;

/**
 * A variable of a group by clause (kind GROUP): per group, the values its input variable took in the group.
 */
public class GroupVariable extends Variable {
    private final Variable m_input;

    public GroupVariable(Context ctx, QNameToken name, Variable input) {
        super(ctx, name, GROUP);
        m_input = input;
    }

    /**
     * The variable, bound before the group by, whose values are grouped.
     */
    public Variable getInputVariable() {
        return m_input;
    }

    protected Variable copyVariable(Substitution substitution) {
        Expression input = m_input.copy(substitution);
        return new GroupVariable(m_ctx, getName(),
            input instanceof Variable ? (Variable)input : m_input);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitGroupVariable(this);
    }
}
