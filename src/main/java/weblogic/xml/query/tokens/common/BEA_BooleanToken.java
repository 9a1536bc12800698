package weblogic.xml.query.tokens.common;

import weblogic.xml.query.tokens.BooleanToken;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.types.XQueryType;

/** An xs:boolean value. */
public class BEA_BooleanToken extends BEA_AtomicToken implements BooleanToken
{
    public BEA_BooleanToken(boolean value) {
        super(Token.Kind.BOOLEAN, null, Boolean.valueOf(value));
    }

    /** Found on use, as the factory makes its booleans before the types exist. */
    public QNameToken getTypeQName() {
        return XQueryType.BOOLEAN.name();
    }

    public boolean getBooleanValue() {
        return ((Boolean) getValue()).booleanValue();
    }
}
