package weblogic.xml.query.tokens;

/** The identity of a node, for tokens whose producer tracks node identity. */
public interface Identifier
{
}
