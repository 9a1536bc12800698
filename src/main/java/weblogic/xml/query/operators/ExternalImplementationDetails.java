package weblogic.xml.query.operators;

import weblogic.xml.query.xdbc.Context;

/**
 * A routine implemented outside the engine (a data source, a Java extension); its
 * annotation says which.
 */
public class ExternalImplementationDetails implements ImplementationDetails {
  private final Operator m_operator;
  private final Context m_context;

  public ExternalImplementationDetails(Operator operator, Context context) {
    m_operator = operator;
    m_context = context;
  }

  public Implementation getImplementation() {
    return Implementation.EXTERNAL;
  }

  public Operator getOperator() {
    return m_operator;
  }

  /** The context the routine was declared in. */
  public Context getContext() {
    return m_context;
  }

  public void setAnnotation(OperatorAnnotation annotation) {
    // The operator keeps its annotation.
  }
}
