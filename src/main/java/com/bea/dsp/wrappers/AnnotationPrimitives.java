package com.bea.dsp.wrappers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.QNameSet;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.operators.OperatorAnnotation;
import weblogic.xml.query.util.Pair;
import weblogic.xml.query.xdbc.Context;

/**
 * Parses the pragmas of a data service against the annotation schema (annotations.xsd,
 * compiled by XMLBeans at first use) and reads what they say. Every reader takes the
 * parsed pragma; the int argument of the data source readers tells an xds (0) from an
 * xfl (1), which hold their data source element alike.
 */
public final class AnnotationPrimitives {
  private static final String SCHEMA = "annotations.xsd";
  private static SchemaTypeLoader loader;

  private AnnotationPrimitives() {
  }

  private static synchronized SchemaTypeLoader getLoader() throws XmlException, java.io.IOException {
    if (loader == null) {
      InputStream in = AnnotationPrimitives.class.getResourceAsStream(SCHEMA);
      if (in == null) {
        throw new IllegalStateException("Missing resource " + SCHEMA);
      }
      try {
        XmlObject xsd = XmlObject.Factory.parse(in);
        loader = XmlBeans.typeLoaderUnion(new SchemaTypeLoader[] {
          XmlBeans.compileXsd(new XmlObject[] {xsd}, XmlBeans.getBuiltinTypeSystem(), null),
          XmlBeans.getBuiltinTypeSystem()});
      } finally {
        in.close();
      }
    }
    return loader;
  }

  /**
   * Parses the contents of the pragma named qName as the document of that annotation
   * element, so that validate() checks it against the schema.
   */
  public static XmlObject convert(String qName, String contents) throws XmlException, java.io.IOException {
    SchemaTypeLoader stl = getLoader();
    SchemaType docType = stl.findDocumentType(new QName(Annotation.COMMON_NAMESPACE, qName));
    XmlObject doc = stl.parse(contents, null, new XmlOptions().setLoadLineNumbers());
    return doc.schemaType() == docType ? doc : doc.changeType(docType);
  }

  /** The annotation type char of an xds or xfl pragma, from its data source element. */
  public static char detectType(XmlObject fc) {
    boolean isXds = Annotation.NAME_XDS.equals(name(root(fc)));
    String source = name(source(fc));
    if ("webService".equals(source)) return isXds ? '\u0001' : '\n';
    if ("relationalDB".equals(source)) return isXds ? '\u0002' : '\u000b';
    if ("javaFunction".equals(source)) return isXds ? '\u0003' : '\f';
    if ("userDefinedView".equals(source)) return isXds ? '\u0004' : '\r';
    if ("delimitedFile".equals(source)) return '\u0006';
    if ("xmlFile".equals(source)) return '\u0007';
    if ("customNative".equals(source)) return '\u0010';
    throw new IllegalArgumentException("Unknown data source: " + source);
  }

  //////////////
  // function
  //////////////

  public static boolean isStoredProcedure(XmlObject function) {
    return flag(root(function), "storedProcedure");
  }

  public static boolean isSQLQuery(XmlObject function) {
    return child(root(function), "sql") != null;
  }

  public static String extractSQL(XmlObject function) {
    XmlObject sql = child(root(function), "sql");
    return sql == null ? null : text(sql);
  }

  public static boolean isSubquery(XmlObject function) {
    XmlObject sql = child(root(function), "sql");
    return sql != null && flag(sql, "subquery");
  }

  public static boolean isRelationalView(XmlObject function) {
    return flag(root(function), "relationalView");
  }

  public static String extractNativeName(XmlObject function) {
    return attr(root(function), "nativeName");
  }

  /** Level 1, 2, 3: catalog, schema, package (service, port for a web service). */
  public static String extractNativeContainer(XmlObject function, int level) {
    return attr(root(function), "nativeContainer" + level);
  }

  public static OperatorAnnotation.Visibility getVisibility(XmlObject function) {
    String v = attr(root(function), "visibility");
    return OperatorAnnotation.Visibility.valueOf(v == null ? "PUBLIC" : v.toUpperCase());
  }

  public static OperatorAnnotation.ModelingKind getModelingKind(XmlObject function, XQuerySourceLocation location) {
    return OperatorAnnotation.ModelingKind.valueOf(kind(function).replaceAll("([A-Z])", "_$1").toUpperCase());
  }

  public static boolean isLibrary(XmlObject function) {
    return kind(function).startsWith("library");
  }

  private static String kind(XmlObject function) {
    String k = attr(root(function), "kind");
    return k == null ? "library" : k;
  }

  public static boolean isPrimary(XmlObject function) {
    return flag(root(function), "primary");
  }

  public static boolean hasInverseOperator(XmlObject function) {
    return getNumberOfInverseOperators(function) > 0;
  }

  public static int getNumberOfInverseOperators(XmlObject function) {
    return root(function).selectChildren("", "inverseOperator").length;
  }

  /** The inverse for the parameter at the index, or null. */
  public static QName getInverseOperator(XmlObject function, int parameterIndex) {
    XmlObject[] inverses = root(function).selectChildren("", "inverseOperator");
    return parameterIndex < inverses.length ? ((SimpleValue) inverses[parameterIndex]).getQNameValue() : null;
  }

  /** Pairs of QNameTokens (source, target), one per equivalentTransform. */
  public static Collection getEquivalentTransformPairs(XmlObject function, Context context) {
    List result = new ArrayList();
    XmlObject[] pairs = root(function).selectChildren("", "equivalentTransform");
    for (int i = 0; i < pairs.length; i++) {
      result.add(new Pair(
        context.getTokenFactory().createQName(((SimpleValue) pairs[i].selectAttribute("", "source")).getQNameValue()),
        context.getTokenFactory().createQName(((SimpleValue) pairs[i].selectAttribute("", "target")).getQNameValue())));
    }
    return result;
  }

  public static boolean isImplementedByUpdateTemplate(XmlObject function) {
    return child(root(function), "updateTemplate") != null;
  }

  public static boolean isImplementedByJavaExtension(XmlObject function) {
    return child(root(function), "javaExtension") != null;
  }

  public static String extractJavaExtensionClassName(XmlObject function) {
    return attr(child(root(function), "javaExtension"), "className");
  }

  public static String extractJavaExtensionMethodName(XmlObject function) {
    return attr(child(root(function), "javaExtension"), "methodName");
  }

  public static List extractParameterNativeTypeNames(XmlObject function) {
    return texts(root(function), "parameterNativeTypeName");
  }

  public static boolean isCacheable(XmlObject function) {
    return flag(root(function), "cacheable");
  }

  public static boolean isTransactional(XmlObject function) {
    return flag(root(function), "transactional");
  }

  public static boolean retainsParameters(XmlObject function) {
    return flag(root(function), "retainsParameters");
  }

  public static boolean retainsResult(XmlObject function) {
    return flag(root(function), "retainsResult");
  }

  public static String getCompensateProcedureName(XmlObject function) {
    return attr(root(function), "compensateProcedureName");
  }

  public static String getPreExecuteFunctionName(XmlObject function) {
    return attr(root(function), "preExecuteFunctionName");
  }

  public static String getDidExecuteFunctionName(XmlObject function) {
    return attr(root(function), "didExecuteFunctionName");
  }

  public static boolean isRPC(XmlObject function) {
    return flag(root(function), "rpc");
  }

  public static String extractInterceptorFileName(XmlObject function) {
    return attr(root(function), "interceptorFileName");
  }

  public static String extractInterceptorAliasName(XmlObject function) {
    return attr(root(function), "interceptorAliasName");
  }

  public static boolean isPolymorhic(XmlObject function) {
    return attr(root(function), "polymorphicParameterIndex") != null;
  }

  /** The polymorphic parameter's index, -1 if none. */
  public static int extractPolymorhicParameterIndex(XmlObject function) {
    String index = attr(root(function), "polymorphicParameterIndex");
    return index == null ? -1 : Integer.parseInt(index.trim());
  }

  //////////////
  // xds / xfl
  //////////////

  public static boolean isUpdateable(XmlObject xds) {
    return xds != null && flag(root(xds), "updateable");
  }

  public static Collection extractSecureResources(XmlObject xds) {
    return xds == null ? new ArrayList() : texts(root(xds), "secureResource");
  }

  /** The data source name: the WSDL of a web service ("WS"), the name of a database ("RDB"). */
  public static String extractName(XmlObject fc, String wsOrRdb, int fcKind) {
    return attr(source(fc), "WS".equals(wsOrRdb) ? "wsdl" : "name");
  }

  public static Set extractDataSources(XmlObject xfl) {
    return new LinkedHashSet(texts(source(xfl), "dataSource"));
  }

  /** The attributes of the relational data source, by name. */
  public static Properties getRelationalProperties(XmlObject fc, int fcKind) {
    Properties result = new Properties();
    XmlCursor c = source(fc).newCursor();
    try {
      for (boolean ok = c.toFirstAttribute(); ok; ok = c.toNextAttribute()) {
        result.setProperty(c.getName().getLocalPart(), c.getTextValue());
      }
    } finally {
      c.close();
    }
    return result;
  }

  public static Map<QName, String> extractDBProperties(XmlObject fc, int fcKind) {
    Map<QName, String> result = new HashMap<QName, String>();
    XmlObject props = child(source(fc), "dbProperties");
    if (props != null) {
      XmlObject[] entries = props.selectChildren(QNameSet.ALL);
      for (int i = 0; i < entries.length; i++) {
        XmlCursor c = entries[i].newCursor();
        result.put(c.getName(), c.getTextValue());
        c.close();
      }
    }
    return result;
  }

  public static String extractSourceBindingProviderClassName(XmlObject fc, int fcKind) {
    return attr(source(fc), "sourceBindingProviderClassName");
  }

  public static String extractProviderId(XmlObject fc, int fcKind) {
    return attr(source(fc), "providerId");
  }

  public static String extractDBType(XmlObject fc, int fcKind) {
    return attr(source(fc), "dbType");
  }

  public static String extractDBVersion(XmlObject fc, int fcKind) {
    return attr(source(fc), "dbVersion");
  }

  public static String extractTargetNamespace(XmlObject fc, int fcKind) {
    return attr(source(fc), "targetNamespace");
  }

  public static String extractALSBProxyName(XmlObject fc, int fcKind) {
    return attr(source(fc), "alsbProxyName");
  }

  public static String extractSBTransportProtocol(XmlObject fc, int fcKind) {
    return attr(source(fc), "sbTransportProtocol");
  }

  public static String extractClassName(XmlObject fc, int fcKind) {
    return attr(source(fc), "className");
  }

  public static String extractDelimitedFile(XmlObject xds) {
    return attr(source(xds), "contentFileLocator");
  }

  public static String extractDelimitedSchema(XmlObject xds) {
    return attr(source(xds), "schemaFileLocator");
  }

  public static String extractDelimiter(XmlObject xds) {
    return attr(source(xds), "delimiter");
  }

  public static Long extractFixedLength(XmlObject xds) {
    String length = attr(source(xds), "fixedLength");
    return length == null ? null : Long.valueOf(length.trim());
  }

  public static boolean hasHeader(XmlObject xds) {
    return flag(source(xds), "hasHeader");
  }

  public static String extractXmlFile(XmlObject xds) {
    return attr(source(xds), "contentFileLocator");
  }

  public static String extractXmlSchemaFile(XmlObject xds) {
    return attr(source(xds), "schemaFileLocator");
  }

  //////////////
  // helpers
  //////////////

  /** The pragma's element, given its document. */
  private static XmlObject root(XmlObject doc) {
    XmlObject[] r = doc.selectChildren(QNameSet.ALL);
    return r.length == 0 ? doc : r[0];
  }

  /** The data source element of an xds or xfl pragma. */
  private static XmlObject source(XmlObject fc) {
    return root(fc).selectChildren(QNameSet.ALL)[0];
  }

  private static String name(XmlObject x) {
    XmlCursor c = x.newCursor();
    try {
      return c.getName().getLocalPart();
    } finally {
      c.close();
    }
  }

  private static XmlObject child(XmlObject x, String name) {
    XmlObject[] c = x.selectChildren("", name);
    return c.length == 0 ? null : c[0];
  }

  private static String attr(XmlObject x, String name) {
    XmlObject a = x.selectAttribute("", name);
    return a == null ? null : ((SimpleValue) a).getStringValue();
  }

  private static boolean flag(XmlObject x, String name) {
    String v = attr(x, name);
    return v != null && ("true".equals(v.trim()) || "1".equals(v.trim()));
  }

  private static String text(XmlObject x) {
    XmlCursor c = x.newCursor();
    try {
      return c.getTextValue();
    } finally {
      c.close();
    }
  }

  private static List texts(XmlObject x, String name) {
    List result = new ArrayList();
    XmlObject[] c = x.selectChildren("", name);
    for (int i = 0; i < c.length; i++) {
      result.add(text(c[i]));
    }
    return result;
  }
}
