package weblogic.xml.query.operators;

import weblogic.xml.query.xdbc.Context;

/**
 * An external procedure implemented by an update template of the data service
 * in the given namespace.
 */
public class UPTProcedureImplementationDetails extends ExternalImplementationDetails {
  private final String m_namespace;

  public UPTProcedureImplementationDetails(Operator operator, Context context, String namespace) {
    super(operator, context);
    m_namespace = namespace;
  }

  /** The namespace of the data service holding the template. */
  public String getNamespace() {
    return m_namespace;
  }
}
