package weblogic.xml.query.compiler;

import weblogic.xml.query.types.XQueryType;

/**
 * Asks expressions their type in one compilation mode: structural or schema-driven.
 */
public class TypeChecker {
    /**
     * The schema-driven (non-structural) mode that data services compile in.
     */
    public static final TypeChecker LD = new TypeChecker(false);

    private final boolean m_structural;

    public TypeChecker(boolean structural) {
        m_structural = structural;
    }

    public XQueryType returnType(Expression expr) {
        return expr.returnType(m_structural);
    }
}
