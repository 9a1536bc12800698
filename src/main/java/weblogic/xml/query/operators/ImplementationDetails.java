package weblogic.xml.query.operators;

/**
 * How a routine is implemented: in XQuery, in XQSE, or outside the engine.
 */
public interface ImplementationDetails {
  enum Implementation { XQUERY, XQSE, EXTERNAL }

  Implementation getImplementation();

  Operator getOperator();

  /** Hands on the annotation of the implemented operator. */
  void setAnnotation(OperatorAnnotation annotation);
}
