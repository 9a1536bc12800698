package weblogic.xml.query.runtime.querycide;

/**
 * Handed to the expressions of a query so that the code they generate can be ended from outside.
 * Nothing is asked of it yet.
 */
public class QueryTerminator {
}
