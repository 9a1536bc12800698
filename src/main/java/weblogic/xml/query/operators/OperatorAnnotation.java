package weblogic.xml.query.operators;

import java.util.Collection;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.tokens.QNameToken;

/**
 * What the pragmas of a data service say about one of its operators.
 */
public interface OperatorAnnotation {
  /** Names of the annotation type chars, for messages; indexed by the type char. */
  String[] reportingMatrix = {
    "none", "web service", "relational", "java function", "user defined view",
    "stored procedure", "delimited file", "xml file", "sql query", "unknown",
    "web service library", "relational library", "java function library",
    "user defined view library", "stored procedure library", "sql query library",
    "custom native function library"
  };

  enum Visibility { PUBLIC, PROTECTED, PRIVATE }

  enum ModelingKind { READ, NAVIGATE, CREATE, UPDATE, DELETE, LIBRARY, LIBRARY_PROCEDURE }

  enum ImplementationKind {
    USER_DEFINED_XQUERY, USER_DEFINED_XQSE, EXTERNAL_DATA_SOURCE,
    EXTERNAL_JAVA_EXTENSION, EXTERNAL_UPDATE_TEMPLATE
  }

  enum DataSourceKind {
    WEBSERVICE_CALL, RELATIONAL_TABLE, JAVA_FUNCTION, STORED_PROCEDURE, DELIMITED_FILE,
    XML_FILE, SQL_QUERY, CUSTOM_NATIVE_RELATIONAL_FUNCTION
  }

  /** The annotation of the declaration at the location, or the default one. */
  OperatorAnnotation getMatchingAnnotation(XQuerySourceLocation location) throws XQueryException;

  /** Binds this annotation to the operator it annotates. */
  void setOperator(Operator operator);

  QName getOperatorName();
  Visibility getVisibility();
  /**
   * The type char also indexes reportingMatrix to get its printable name, e.g. type 2 reads
   * relational.
   */
  char getType();
  ModelingKind getModelingKind();
  boolean isPrimary();
  ImplementationKind getImplementationKind();
  DataSourceKind getDataSourceKind();
  /**
   * These raw List and Collection results leave their element types unfixed by this interface.
   */
  List getDataSourceProperties();
  boolean hasInverseOperator();
  /**
   * Inverses are asked for by parameter index; the name form answers a QNameToken, the resolving
   * form an Operator and may throw.
   */
  QNameToken getInverseOperatorName(int parameterIndex);
  Operator getInverseOperator(int parameterIndex) throws XQueryException;
  int getNumberOfInverseOperators();
  Collection getEquivalentTransformPairs();
  boolean isCacheable();
  boolean isTransactional();
  boolean retainsParameters();
  boolean retainsResult();
  /**
   * Each hook comes both as a String name and as a resolved Operator.
   */
  String getCompensateProcedureName();
  Operator getCompensateProcedure();
  int computeCompensateProcedureArity();
  String getPreExecuteFunctionName();
  Operator getPreExecuteFunction();
  String getDidExecuteFunctionName();
  Operator getDidExecuteFunction();
  int computeDidExecuteFunctionArity();
  boolean hasSideEffects();
  boolean isUpdateable();
  boolean isLibrary();
  boolean belongsToLibrary();
  Collection getSecureResources();
  String getPhysicalSourceIdentifier();
  boolean isPolymorphic();
  int getPolymorphicParameterIndex();
  XQuerySourceLocation getSourceLocation();
  /**
   * Both results are XMLBeans objects, one for the function collection annotation and one for this
   * annotation.
   */
  XmlObject getFunctionCollectionAnnotationAsXML();
  XmlObject getAnnotationAsXML();
}
