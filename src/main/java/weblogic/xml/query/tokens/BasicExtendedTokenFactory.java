package weblogic.xml.query.tokens;

/**
 * The basic factory with the engine's own tokens; the default factory of a Context.
 */
public class BasicExtendedTokenFactory extends BasicTokenFactory
    implements ExtendedTokenFactory
{
    public static final BasicExtendedTokenFactory INSTANCE = new BasicExtendedTokenFactory();

    protected BasicExtendedTokenFactory() { }

    public ArrayTupleToken createArrayTuple(Token[] values) {
        return new ArrayTupleToken(values);
    }
}
