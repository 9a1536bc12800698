package weblogic.xml.query.types;

import weblogic.xml.query.tokens.QNameToken;

/**
 * Finds the types of a query by name. It knows the atomic types of {@link XQueryType}; schema
 * types are not modelled.
 */
public class XQueryTypeManager
{
    /** The type with this name, or null when it is unknown. */
    public XQueryType findType(QNameToken name) {
        return XQueryType.findAtomic(name);
    }
}
