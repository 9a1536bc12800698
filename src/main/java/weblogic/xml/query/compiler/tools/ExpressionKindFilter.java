package weblogic.xml.query.compiler.tools;

import java.util.LinkedHashSet;
import java.util.Set;

import weblogic.xml.query.compiler.Expression;

/**
 * Selects the expressions of one kind in a tree: the root and its descendants, in breadth-first
 * order, each once.
 */
public class ExpressionKindFilter {
    private final char m_kind;

    private ExpressionKindFilter(char kind) {
        m_kind = kind;
    }

    public Set<Expression> filter(Expression root) {
        Set<Expression> result = new LinkedHashSet<Expression>();
        if (root.getExpressionKind() == m_kind) {
            result.add(root);
        }
        for (Expression e : root.getDescendants()) {
            if (e.getExpressionKind() == m_kind) {
                result.add(e);
            }
        }
        return result;
    }

    public static class Factory {
        /**
         * Returns a filter for the expressions whose kind is <code>kind</code>, one of the kind
         * chars of Expression.
         */
        public static ExpressionKindFilter createFilter(char kind) {
            return new ExpressionKindFilter(kind);
        }
    }
}
