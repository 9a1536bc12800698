package weblogic.xml.query.tokens;

/**
 * A token factory that also makes the engine's own tokens, beyond the data model's.
 */
public interface ExtendedTokenFactory extends TokenFactory
{
    ArrayTupleToken createArrayTuple(Token[] values);
}
