package weblogic.xml.query.operators;

import java.util.HashMap;
import java.util.Map;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.tokens.QNameToken;

/**
 * The operators a context knows, by name and arity. While a data service is
 * compiled it holds the service's annotation, and each operator declared then
 * gets the function annotation matching its declaration.
 */
public class OperatorManager {
  private final Map<Operator.Ref, Operator> m_operators = new HashMap<Operator.Ref, Operator>();
  private OperatorAnnotation m_annotation;

  /** Sets the annotation of the data service being compiled (null for none). */
  public void setAnnotation(OperatorAnnotation annotation) {
    m_annotation = annotation;
  }

  /**
   * Registers an operator, replacing one of the same name and arity. When it has a
   * declaration location, no annotation of its own and an annotation is set, the
   * operator is annotated.
   */
  public void register(Operator operator) throws XQueryException {
    if (m_annotation != null && operator.getAnnotation() == null
        && operator.getSourceLocation() != null) {
      OperatorAnnotation annotation = m_annotation.getMatchingAnnotation(operator.getSourceLocation());
      annotation.setOperator(operator);
      operator.setAnnotation(annotation);
    }
    m_operators.put(new Operator.Ref(operator.getName(), operator.getArity(), null), operator);
  }

  /** The operator of that name and arity, or null if none is registered. */
  public Operator getOperator(QNameToken name, int arity) throws XQueryException {
    return m_operators.get(new Operator.Ref(name, arity, null));
  }
}
