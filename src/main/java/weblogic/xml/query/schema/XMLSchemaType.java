package weblogic.xml.query.schema;

import weblogic.xml.query.tokens.BasicTokenFactory;
import weblogic.xml.query.tokens.QNameToken;

/**
 * Names of the XML Schema types that tokens carry as type annotations.
 */
public final class XMLSchemaType
{
    public static final String XMLSCHEMA_URI = "http://www.w3.org/2001/XMLSchema";

    public static final QNameToken ANYTYPE = name("anyType");
    public static final QNameToken ANYSIMPLETYPE = name("anySimpleType");
    /** The type of elements that were not validated. */
    public static final QNameToken UNTYPEDANY = name("untyped");
    /** The type of attributes and text that were not validated. */
    public static final QNameToken UNTYPEDATOMIC = name("untypedAtomic");

    private XMLSchemaType() { }

    private static QNameToken name(String localName) {
        return BasicTokenFactory.INSTANCE.createQName(localName, XMLSCHEMA_URI);
    }
}
