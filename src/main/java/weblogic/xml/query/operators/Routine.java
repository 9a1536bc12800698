package weblogic.xml.query.operators;

import weblogic.xml.query.tokens.QNameToken;

/**
 * A procedure or function whose implementation is given by its details: XQuery,
 * XQSE or external.
 */
public class Routine extends Operator {
  private final boolean m_hasSideEffects;
  private ImplementationDetails m_details;

  public Routine(QNameToken name, Signature signature, boolean hasSideEffects) {
    super(name, '\u0003', signature);
    m_hasSideEffects = hasSideEffects;
  }

  public boolean hasSideEffects() {
    return m_hasSideEffects;
  }

  public ImplementationDetails getImplementationDetails() {
    return m_details;
  }

  public void setImplementationDetails(ImplementationDetails details) {
    m_details = details;
  }

  public void setAnnotation(OperatorAnnotation annotation) {
    super.setAnnotation(annotation);
    if (m_details != null)
      m_details.setAnnotation(annotation);
  }
}
