package weblogic.xml.query.types;

import weblogic.xml.query.schema.XQuerySchemaManager;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.Token;

/**
 * Finds the types of a query by name. It knows the atomic types of {@link XQueryType}; schema
 * types are not modelled.
 */
public class XQueryTypeManager
{
    private final XQuerySchemaManager m_schemaManager = new XQuerySchemaManager();

    /** The schemas whose elements the types of a query may name. */
    public XQuerySchemaManager getSchemaManager() {
        return m_schemaManager;
    }

    /** The type of the element a known schema declares (element()), or null when none does. */
    public XQueryType findElement(QNameToken name) {
        return m_schemaManager.getNativeTypeSystemForElement(name) != null ? XQueryType.ANYELEMENT : null;
    }

    /** The type with this name, or null when it is unknown. */
    public XQueryType findType(QNameToken name) {
        return XQueryType.findAtomic(name);
    }

    /** The type of the token's value, from its type name; null when it is unknown. */
    public XQueryType getXQueryType(Token token) {
        return findType(token.getTypeQName());
    }
}
