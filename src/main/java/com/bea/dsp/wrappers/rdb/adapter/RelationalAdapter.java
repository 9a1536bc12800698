/*
 * Resolves each relational XQuery operator to a RelationalDataService that is shared by all
 * operators with the same namespace URI. getNativeBinding checks, by assertion, that the operator
 * is a table, SQL query or stored procedure, then looks up its namespace in an OnDemandLoadingMap.
 * On the first request for a namespace, the map's factory builds the service from that operator's
 * annotation and this adapter. The package-level getters expose the adapter's loaders and managers
 * to the code it passes itself to.
 */
package com.bea.dsp.wrappers.rdb.adapter;

import com.bea.dsp.context.facilities.DataSourceEnvironmentProvider;
import com.bea.dsp.wrappers.NativeBindingProvider;
import com.bea.dsp.wrappers.rdb.exceptions.RDBWrapperException;
import com.bea.dsp.wrappers.rdb.providers.framework.RelationalProviderLoader;

import java.util.EnumSet;

import weblogic.xml.query.constraints.ConstraintManager;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.operators.OperatorAnnotation;
import weblogic.xml.query.types.XQueryTypeManager;

/**
 * Relational dataservice factory.
 *
 * Create and cache dataservices from a given namespace.
 */
public final class RelationalAdapter implements NativeBindingProvider {
  /**
   * Only these kinds pass assertRelationalOperator; any other kind fails there when assertions are
   * enabled.
   */
  private static final EnumSet<OperatorAnnotation.DataSourceKind> RELATIONAL_DATASOURCE_KINDS =
    EnumSet.of(OperatorAnnotation.DataSourceKind.RELATIONAL_TABLE,
               OperatorAnnotation.DataSourceKind.SQL_QUERY,
               OperatorAnnotation.DataSourceKind.STORED_PROCEDURE);

  private final RelationalProviderLoader m_relationalProviderLoader;
  private final ClassLoader m_classLoader;
  private final XQueryTypeManager m_typeManager;
  private final ConstraintManager m_constraintManager;
  private final DataSourceEnvironmentProvider m_environmentProvider;

  /**
   * Keyed by namespace URI; the operator handed to get is used only when that namespace's service
   * is first created.
   */
  private final OnDemandLoadingMap<String, RelationalDataService> m_relationalDataServices;

  public RelationalAdapter(RelationalProviderLoader relProviderLoder, ClassLoader classLoader,
                        XQueryTypeManager typeManager, ConstraintManager constraintManager,
                        DataSourceEnvironmentProvider environmentProvider) {
    m_relationalProviderLoader = relProviderLoder;
    m_classLoader = classLoader;
    m_typeManager = typeManager;
    m_constraintManager = constraintManager;
    m_environmentProvider = environmentProvider;
    m_relationalDataServices = new OnDemandLoadingMap<String, RelationalDataService>(new RelationalDataServiceFactory());
  }


  public Object getNativeBinding(Operator operator) throws XQueryException {
    assertRelationalOperator(operator);
    // Two operators in the same namespace get the same instance; a later operator's annotation is
    // ignored once the service exists.
    return m_relationalDataServices.get(getNamespace(operator), operator);
  }

  final public RelationalProviderLoader getRelationalProviderLoader() {
    return m_relationalProviderLoader;
  }

  ClassLoader getClassLoader() {
    return m_classLoader;
  }

  XQueryTypeManager getTypeManager() {
    return m_typeManager;
  }

  ConstraintManager getConstraintManager() {
    return m_constraintManager;
  }

  DataSourceEnvironmentProvider getEnvironmentProvider() {
    return m_environmentProvider;
  }

  private static String getNamespace(Operator operator) {
    // The namespace is the URI part of the operator's qualified name.
    return operator.getName().getURI().getURIValue();
  }

  private static void assertRelationalOperator(Operator operator) {
    // Runs only with assertions enabled, so otherwise any operator kind goes on to the lookup; the
    // failure message is the offending kind.
    assert RELATIONAL_DATASOURCE_KINDS.contains(operator.getAnnotation().getDataSourceKind()) :
      operator.getAnnotation().getDataSourceKind();
  }

  private final class RelationalDataServiceFactory implements OnDemandLoadingMap.ObjectFactory<String, RelationalDataService> {
    public Class<RelationalDataService> getObjectClass() {
      return RelationalDataService.class;
    }

    public RelationalDataService createObject(String namespace, Object operatorObject) throws XQueryException {
      // getNativeBinding always passes the operator as the map's object parameter, so this cast
      // matches its callers here.
      Operator operator = (Operator)operatorObject;

      RelationalDataServiceAnnotation rdsAnnotation = RelationalDataServiceAnnotation.getFromOperator(operator);

      try {
        return new RelationalDataService(namespace, rdsAnnotation, RelationalAdapter.this);

      } catch (XQueryException e) {
        // Rewraps the failure so the message names the namespace and keeps the cause's text and
        // the cause itself.
        throw RDBWrapperException.GENERIC_ERROR.create("Cannot create load relational dataservice '" +
          namespace + "'. " + e.getMessage(), e);
      }
    }
  }
}
