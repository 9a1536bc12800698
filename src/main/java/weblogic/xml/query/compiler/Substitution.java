package weblogic.xml.query.compiler;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps variables to the expressions that replace them when a tree is copied with
 * Expression.copy(Substitution). Bound variables copied along the way are added too.
 */
public class Substitution {
    private final Map<Variable, Expression> m_map = new HashMap<Variable, Expression>();

    /**
     * Replaces <code>var</code> by <code>expr</code> in later copies.
     */
    public void putPair(Variable var, Expression expr) {
        m_map.put(var, expr);
    }

    /**
     * Returns the replacement of <code>var</code>, or null if it has none.
     */
    public Expression get(Variable var) {
        return m_map.get(var);
    }

    public boolean isEmpty() {
        return m_map.isEmpty();
    }
}
