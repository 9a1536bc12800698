package weblogic.xml.query.compiler;

/**
 * The state kept while an expression tree is printed back as XQuery (Expression.toXQuery).
 * No kind prints itself yet, so it holds nothing.
 */
public class PrintContext {
}
