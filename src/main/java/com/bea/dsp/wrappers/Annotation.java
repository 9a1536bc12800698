package com.bea.dsp.wrappers;

import com.bea.dsp.wrappers.df.annotations.DFAnnotation;
import com.bea.dsp.wrappers.jf.annotations.JFAnnotation;
import com.bea.dsp.wrappers.rdb.annotations.RDBAnnotation;
import com.bea.dsp.wrappers.rdb.annotations.RelationalCNFAnnotation;
import com.bea.dsp.wrappers.rdb.annotations.SPAnnotation;
import com.bea.dsp.wrappers.rdb.annotations.SQLAnnotation;
import com.bea.dsp.wrappers.ws.annotations.WSAnnotation;
import com.bea.dsp.wrappers.xml.annotations.XMLAnnotation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQueryPragmaException;
import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.exceptions.XQueryWarning;
import weblogic.xml.query.exceptions.XQueryWarningListener;
import weblogic.xml.query.operators.ExternalImplementationDetails;
import weblogic.xml.query.operators.ImplementationDetails;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.operators.OperatorAnnotation;
import weblogic.xml.query.operators.Routine;
import weblogic.xml.query.operators.UPTProcedureImplementationDetails;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.XQueryPragmaListener;

public class Annotation
  implements XQueryPragmaListener, OperatorAnnotation, 
             RDBAnnotation, SPAnnotation, SQLAnnotation, 
             WSAnnotation, JFAnnotation, DFAnnotation, XMLAnnotation, RelationalCNFAnnotation {
  protected static final Logger logger = Logger.getLogger(Annotation.class.getName());

  private static final int PRAGMA_REPORTING_LENGTH = 50;
  private static final String DOTS = "...";

  private static final Map<Character, DataSourceKind> DATA_SOURCE_MAP;
  private static final XQueryWarningListener DEFAULT_WARNING_LISTENER =
    new XQueryWarningListener() {
      public void giveWarning(XQueryWarning xw) {
        String msg = "ANNOTATION WARNING: " + xw.getMessage();
        logger.warning(msg);
      }
    };  
  private static final String LS = System.getProperty("line.separator");

  public static final String COMMON_NAMESPACE = "urn:annotations.ld.bea.com";  
  public static final String NAME_XDS = "xds";
  public static final String NAME_XFL = "xfl";
  public static final String NAME_FUNCTION = "function";
  
  private static String DEFAULT_DS_FUNCTION_PRAGMA_ELEMENT_STRING = 
    "<f:function xmlns:f=\"" + COMMON_NAMESPACE +"\" kind=\"library\" visibility=\"protected\"/>";
  private static String DEFAULT_LIB_FUNCTION_PRAGMA_ELEMENT_STRING = "<f:function xmlns:f=\"" + COMMON_NAMESPACE + "\"/>";
  
  private static String DEFAULT_LIB_PRAGMA_ELEMENT_STRING = "<x:xfl xmlns:x=\"" + COMMON_NAMESPACE + "\"><userDefinedView/></x:xfl>";
  
  private static XmlObject DEFAULT_DS_FUNCTION_PRAGMA_ELEMENT;
  private static XmlObject DEFAULT_LIB_FUNCTION_PRAGMA_ELEMENT;
  public static Annotation DEFAULT_LIB_ANNOTATION;
  static {
    Map<Character, DataSourceKind> temp = new HashMap<Character, DataSourceKind>();
    temp.put('\u0006', DataSourceKind.DELIMITED_FILE);
    temp.put('\u0007', DataSourceKind.XML_FILE);
    temp.put('\u0003', DataSourceKind.JAVA_FUNCTION);
    temp.put('\f', DataSourceKind.JAVA_FUNCTION);
    temp.put('\u0001', DataSourceKind.WEBSERVICE_CALL);
    temp.put('\n', DataSourceKind.WEBSERVICE_CALL);
    temp.put('\u0002', DataSourceKind.RELATIONAL_TABLE);
    temp.put('\u000b', DataSourceKind.RELATIONAL_TABLE);
    temp.put('\u0005', DataSourceKind.STORED_PROCEDURE);
    temp.put('\u000e', DataSourceKind.STORED_PROCEDURE);
    temp.put('\b', DataSourceKind.SQL_QUERY);
    temp.put('\u000f', DataSourceKind.SQL_QUERY);
    temp.put('\u0010', 
	     DataSourceKind.CUSTOM_NATIVE_RELATIONAL_FUNCTION);
    DATA_SOURCE_MAP = Collections.unmodifiableMap(temp);
    try {
        DEFAULT_DS_FUNCTION_PRAGMA_ELEMENT = AnnotationPrimitives.convert(NAME_FUNCTION,
                                                                          DEFAULT_DS_FUNCTION_PRAGMA_ELEMENT_STRING);
        DEFAULT_LIB_FUNCTION_PRAGMA_ELEMENT = AnnotationPrimitives.convert(NAME_FUNCTION,
                                                                           DEFAULT_LIB_FUNCTION_PRAGMA_ELEMENT_STRING);
        Annotation defaultLibAnnotation = new Annotation(new Context(), "lib:dummy");
        defaultLibAnnotation.pragma(1, NAME_XFL,
                                    DEFAULT_LIB_PRAGMA_ELEMENT_STRING, null);
        DEFAULT_LIB_ANNOTATION = defaultLibAnnotation.copy(false);
    } catch (Exception e) {
      /**
       * This should never happen
       */
      throw new IllegalStateException(e.toString());
    }        
  }

  private Context context;
  private XQueryWarningListener validationWarningListener;
  private String locator;

  private List annotations;

  private Annotation defaultFunctionAnnotation = DEFAULT_LIB_ANNOTATION;

  private Map annotationEntries = new HashMap();
  private boolean isIgnored;

  private char type = '\u0000';


  private boolean isFunctionCollectionValid = true;
  private XQuerySourceLocation functionCollectionSourceLocation;

  private QName operatorName;
  private int operatorArity;
  private boolean hasSideEffects = false;

  private List dataSourceProperties;

  private boolean isFunctionValid = true;
  private XQuerySourceLocation functionSourceLocation;

  private ImplementationKind implementationKind;
  private DataSourceKind dataSourceKind;

  private Annotation() {
  }

  private Annotation(Context context, String locator) {
    this.context = context;
    this.locator = locator;
    annotations = new LinkedList();
  }

  public Annotation(Context context, XQueryWarningListener validationWarningListener,
		    String locator) {
    this.context = context;
    this.validationWarningListener = 
      (validationWarningListener != null) ? validationWarningListener : DEFAULT_WARNING_LISTENER;
    this.locator = locator;
    this.annotations = new LinkedList();

    context.getOperatorManager().setAnnotation(this);
  }

  private boolean validateStructure(String qName, String contents, XQuerySourceLocation sourceLocation) {
    int contentsLength = contents.length();
    int reportingLength = (contentsLength > PRAGMA_REPORTING_LENGTH) ?
      PRAGMA_REPORTING_LENGTH : contentsLength;

    if (type == '\u0000') {
      if (!(NAME_XDS.equals(qName) || NAME_XFL.equals(qName))) {
        AnnotationWarning.UNEXPECTED_PRAGMA.raise(validationWarningListener, 
            new Object[] {locator, qName, (contents.substring(0, reportingLength) + DOTS),
                          NAME_XDS, NAME_XFL}, sourceLocation);
        return false;
      }
    } else {
      if (!NAME_FUNCTION.equals(qName)) {
        AnnotationWarning.UNEXPECTED_PRAGMA.raise(validationWarningListener, 
            new Object[] {locator, qName, (contents.substring(0, reportingLength) + DOTS),
                          NAME_FUNCTION}, sourceLocation);
        return false;
      }
    }

    return true;
  }

  private XmlObject validateSyntax(String qName, String contents, XQuerySourceLocation sourceLocation) 
    throws XQueryPragmaException {
    XmlObject xmlObject = null;
    int contentsLength = contents.length();
    int reportingLength = (contentsLength > PRAGMA_REPORTING_LENGTH) ?
      PRAGMA_REPORTING_LENGTH : contentsLength;
    try {
      xmlObject = AnnotationPrimitives.convert(qName, contents);
    } catch (Throwable e) {
      throw (XQueryPragmaException)
    	AnnotationException.NON_WELL_FORMED_XML.create(new Object[] {locator,
          qName, (contents.substring(0, reportingLength) + DOTS), e.getMessage()}, sourceLocation);
    }

    XmlOptions options = new XmlOptions();
    List errorList = new ArrayList();
    options.setErrorListener(errorList);

    boolean isValid = xmlObject.validate(options);

    if (! isValid) {
      if (NAME_FUNCTION.equals(qName)) {
        this.isFunctionValid = false;
      } else {
        this.isFunctionCollectionValid = false;
      }

      StringBuffer sb = new StringBuffer();
      for (int i=0; i<errorList.size(); i++) {
        XmlError error = (XmlError) errorList.get(i);
        sb.append(LS);
        sb.append(error.getMessage()).append(" - SEVERITY: ");
        switch (error.getSeverity()) {
          case XmlError.SEVERITY_ERROR : 
            sb.append("ERROR");
            break;
          case XmlError.SEVERITY_WARNING : 
            sb.append("WARNING");
            break;
          case XmlError.SEVERITY_INFO : 
            sb.append("INFO");
            break;
          default : 
            throw new IllegalStateException("Severity: " + error.getSeverity());
        }
      }
      throw (XQueryPragmaException)
        AnnotationException.VALIDATION_ERROR.create(new Object[] {locator,
          qName, (contents.substring(0, reportingLength) + DOTS), sb.toString()}, sourceLocation);
    }

    return xmlObject;
  }

  // Expects a "internal" call from the compiler,
  // or a "validateStructure" call has been done previously.
  private Annotation copy(boolean isEntity) {
    Annotation copy = new Annotation();
    copy.context = this.context;
    copy.type = this.type;

    copy.isFunctionCollectionValid = this.isFunctionCollectionValid;
    copy.functionCollectionSourceLocation = this.functionCollectionSourceLocation;

    copy.annotationEntries = new HashMap(this.annotationEntries);
    copy.isFunctionValid = this.isFunctionValid;
    copy.functionSourceLocation = this.functionSourceLocation;
    if (copy.annotationEntries.get(NAME_FUNCTION) == null) {
      if (isEntity) {
        copy.annotationEntries.put(NAME_FUNCTION, DEFAULT_DS_FUNCTION_PRAGMA_ELEMENT);
      } else {
        copy.annotationEntries.put(NAME_FUNCTION, DEFAULT_LIB_FUNCTION_PRAGMA_ELEMENT);
      }
    }
    
    invalidateLocal();

    return copy;
  }

  protected boolean isFunctionCollectionValid() {
    return this.isFunctionCollectionValid;
  }

  protected boolean isFunctionValid() {
    return this.isFunctionValid;
  }

  protected boolean isIgnored() {
    return this.isIgnored;
  }

  public Annotation getMatchingAnnotation(XQuerySourceLocation location)
  throws XQueryException {
    int functionDeclarationStartIndex = location.startTokenIndex();
    Annotation previousFunctionAnnotation = null;
    for (Iterator it = this.annotations.iterator(); it.hasNext();) {
      Annotation currentFunctionAnnotation = 
        ( Annotation ) it.next(); 
      
      int annotationEndIndex =
          ( currentFunctionAnnotation.getSourceLocation() ).endTokenIndex();
      if ( annotationEndIndex > functionDeclarationStartIndex ) { 
        if ( previousFunctionAnnotation != null ) {
          return previousFunctionAnnotation;
        }
        return defaultFunctionAnnotation.copy(
            annotationEntries.get(NAME_XDS) != null);
                
      } else {  // annotations ending before the declaration start are stale
        it.remove();
        if (previousFunctionAnnotation != null) {
          generateWarningAboutOverriding(previousFunctionAnnotation, 
                                         currentFunctionAnnotation,this.locator);
        }
        previousFunctionAnnotation = currentFunctionAnnotation;
      }
    }
    if (previousFunctionAnnotation != null)
      return previousFunctionAnnotation;
    return defaultFunctionAnnotation.copy(
        annotationEntries.get (NAME_XDS) != null);

  }

  private void generateWarningAboutOverriding( Annotation overriden, 
                                                Annotation overriding,
                                                String locator) {
    if (validationWarningListener == null) {
      return;
    }

    XmlObject overridenFunction = (XmlObject) overriden.annotationEntries.get(NAME_FUNCTION);
    XmlObject overridingFunction = (XmlObject) overriding.annotationEntries.get(NAME_FUNCTION);        

    XmlOptions options = new XmlOptions();
    options.setSaveOuter();        
    
    String overridenContents = overridenFunction.xmlText(options);
    String overridingContents = overridingFunction.xmlText(options);

    AnnotationWarning.OVERRIDEN_PRAGMA.raise(validationWarningListener, 
       new Object[] {locator, NAME_FUNCTION, overridingContents, NAME_FUNCTION, overridenContents},
       overriding.functionSourceLocation);
  }

  public void setOperator(Operator operator) {
    this.operatorName =
      operator.getName().asQName();
    this.operatorArity = operator.getArity();

    switch (operator.getKind()) {
      case '\u0002' : 
        this.implementationKind = ImplementationKind.USER_DEFINED_XQUERY;
        break;
      case '\u0003' : 
        Routine routine = (Routine) operator;
        this.hasSideEffects = routine.hasSideEffects();
        ImplementationDetails implDetails = routine.getImplementationDetails();
        switch (implDetails.getImplementation()) {
          case XQSE:
            this.implementationKind = ImplementationKind.USER_DEFINED_XQSE;
            break;
          case EXTERNAL:
            ExternalImplementationDetails externalDetails = (ExternalImplementationDetails) implDetails;
            if (isImplementedByJavaExtension()) {
        	  this.implementationKind = ImplementationKind.EXTERNAL_JAVA_EXTENSION;
            } else if (isImplementedByUpdateTemplate()) {
        	  this.implementationKind = ImplementationKind.EXTERNAL_UPDATE_TEMPLATE;
        	  routine.setImplementationDetails(new UPTProcedureImplementationDetails(operator, externalDetails.getContext(), operatorName.getNamespaceURI()));
            } else {
              this.implementationKind = ImplementationKind.EXTERNAL_DATA_SOURCE;
              this.dataSourceKind = DATA_SOURCE_MAP.get(Character.valueOf(this.type));
            }
            break;
        }
        break;
      default : 
        throw new IllegalStateException("Unexpected operator kind: " + (int) operator.getKind() + 
                                        " for operator: " + this.operatorName);
    }
    if (this.implementationKind == ImplementationKind.EXTERNAL_DATA_SOURCE) {
      bindDataSourceProperties();
    } 
  }

  private void bindDataSourceProperties() {
    String contentFileLocator;
    String wsOrRdb;
    String fcName;
    switch (type) {
      case '\u0000' :
      case '\u0003' : 
      case '\u0004' :
      case '\f' :
      case '\r' :
        return;
      case '\u0006' :
        contentFileLocator =
          AnnotationPrimitives.extractDelimitedFile((XmlObject) this.annotationEntries.get(NAME_XDS));
        if (contentFileLocator == null) {
          return;
        }
        this.dataSourceProperties = new LinkedList();
        this.dataSourceProperties.add("DF");
        this.dataSourceProperties.add(contentFileLocator);
        break;
      case '\u0007' : 
        contentFileLocator = AnnotationPrimitives.extractXmlFile((XmlObject) this.annotationEntries.get(NAME_XDS));
        if (contentFileLocator == null) {
          return;
        }
        this.dataSourceProperties = new LinkedList();
        this.dataSourceProperties.add("XML");
        this.dataSourceProperties.add(contentFileLocator);
        break;
      case '\u0001' :
      case '\n' :
      case '\u0002' : 
      case '\u000b' : 
      case '\u0005' : 
      case '\u000e' :
      case '\u0010' :
        this.dataSourceProperties = new LinkedList();
        if (type == '\u0001' || type == '\n') {
          wsOrRdb = "WS";
        } else {
          wsOrRdb = "RDB";
        }
        this.dataSourceProperties.add(wsOrRdb);
        fcName = resolveFunctionCollectionName();
        if (type == '\u0010') {
          this.dataSourceProperties.add(AnnotationPrimitives.extractDataSources((XmlObject) this.annotationEntries.get(fcName)));
        } else {
          this.dataSourceProperties.add(AnnotationPrimitives.extractName((XmlObject) this.annotationEntries.get(fcName), wsOrRdb, NAME_XDS.equals(fcName) ? 0 : 1));
        }
        XmlObject functionEntry = (XmlObject) this.annotationEntries.get(NAME_FUNCTION); 
        for (int i=1; i<=3; i++) {
          this.dataSourceProperties.add(AnnotationPrimitives.extractNativeContainer(functionEntry, i));
        }
        String nativeName = AnnotationPrimitives.extractNativeName(functionEntry);
        this.dataSourceProperties.add(nativeName);
        this.dataSourceProperties.add(Integer.valueOf(this.operatorArity));
        this.dataSourceProperties.add(Integer.valueOf(determineOperatorStyle(this.type, functionEntry)));
        break;
      case '\b' :
      case '\u000f' :
        this.dataSourceProperties = new LinkedList();
        this.dataSourceProperties.add("RDB");
        fcName = resolveFunctionCollectionName();
        this.dataSourceProperties.add(AnnotationPrimitives.extractName((XmlObject) this.annotationEntries.get(fcName), "RDB", NAME_XDS.equals(fcName) ? 0 : 1));
        break;
      default: 
        throw new IllegalStateException((int) type +"");
    }
  }

  private int determineOperatorStyle(char type, XmlObject functionEntry) {
    // 1 : RDB_RELATIONAL_VIEW
    // 0 : RDB_TABLE
    // 2 : RDB_STORED_PROCEDURE
    // 10 : WS_CALL
    // 3 : CUSTOM_NATIVE
    switch (type) {
       case '\u0001' :
       case '\n' :
	 return 10;
       case '\u0002' : 
       case '\u000b' :       	 
         if (AnnotationPrimitives.isRelationalView(functionEntry)) {
       	  return 1;
         } else {
           return 0;
         }
       case '\u0005' : 
       case '\u000e' :
	 return 2;
       case '\u0010' :
	 return 3;      
    } 
    throw new IllegalArgumentException(functionEntry.toString());
  }

  public List getDataSourceProperties() {
    return Collections.unmodifiableList(this.dataSourceProperties);
  }

  public void pragma(int kind, String qName, String contents, XQuerySourceLocation location) 
    throws XQueryPragmaException {
  	
    logger.fine("kind: " + kind + " qName: " + qName + " contents: " + contents +
      " location: " + location);
    this.isIgnored = false;
    if (kind == 2) {
      this.isIgnored = true;
      return;
    }

    if (!validateStructure(qName, contents, location)) {
      this.isIgnored = true;
      return;
    }
    logger.finer("qName: " + qName + " contents: " + contents + " validated structurally");

    XmlObject xmlObject = validateSyntax(qName, contents, location);
    if (xmlObject == null) {
      /**
       * Unreachable. Unless somewhere our logic is confused.
       */
      return;
    }
    logger.finer("qName: " + qName + " contents: " + contents + " validated syntactically");

    if (type == '\u0000') {
      this.type = AnnotationPrimitives.detectType(xmlObject);
    } 
    if ((type == '\u0002' || type == '\u0005' || type == '\b')
        && NAME_FUNCTION.equals(qName)) {
      if (AnnotationPrimitives.isStoredProcedure(xmlObject)) {
        type = '\u0005';
      } else if (AnnotationPrimitives.isSQLQuery(xmlObject)) {
        type = '\b';
      } else {
        type = '\u0002';
      }
    }    
    if ((type == '\u000b' || type == '\u000e' || type == '\u000f')
        && NAME_FUNCTION.equals(qName)) {
      if (AnnotationPrimitives.isStoredProcedure(xmlObject)) {
        type = '\u000e';
      } else if (AnnotationPrimitives.isSQLQuery(xmlObject)) {
        type = '\u000f';
      } else {
        type = '\u000b';
      }
    }        
    annotationEntries.put(qName, xmlObject);
    if (!(NAME_XDS.equals(qName) || NAME_XFL.equals(qName))) {          
      this.functionSourceLocation = location;
      Annotation copy = copy(annotationEntries.get(NAME_XDS) != null);
      logger.fine("LOCATION: " + location);
      logger.fine("Added function annotation entry: " + copy.getAnnotationAsXML().xmlText() 
         + " location: " + location);
      annotations.add(copy);
    } else {
      this.functionCollectionSourceLocation = location;
      defaultFunctionAnnotation = copy(NAME_XDS.equals(qName));
    }
    logger.fine("Added annotation Entry: " + qName + ":" + xmlObject.xmlText());
  }

  /////////////////
  // OPERATOR
  /////////////////

  public QName getOperatorName() {
    return this.operatorName;
  }

  public OperatorAnnotation.Visibility getVisibility() {
    return AnnotationPrimitives.getVisibility(getAnnotationEntry(NAME_FUNCTION));
  }

  public char getType() {
    return this.type;
  }

  public OperatorAnnotation.ModelingKind getModelingKind() {
    return AnnotationPrimitives.getModelingKind(getAnnotationEntry(NAME_FUNCTION), functionSourceLocation);
  }

  public boolean isPrimary() {
    return AnnotationPrimitives.isPrimary(getAnnotationEntry(NAME_FUNCTION));
  }

  public ImplementationKind getImplementationKind() {
    return this.implementationKind;
  }

  public DataSourceKind getDataSourceKind() {
    return this.dataSourceKind;
  }

  public boolean hasInverseOperator() {
    return AnnotationPrimitives.hasInverseOperator(getAnnotationEntry(NAME_FUNCTION));
  }

  public QNameToken getInverseOperatorName(int parameterIndex) {
    QName name = AnnotationPrimitives.getInverseOperator(getAnnotationEntry(NAME_FUNCTION), parameterIndex);
    return this.context.getTokenFactory().createQName(name);
  }

  public Operator getInverseOperator(int parameterIndex) throws XQueryException {
    QName name = AnnotationPrimitives.getInverseOperator(getAnnotationEntry(NAME_FUNCTION), parameterIndex);
    if (name == null) {
      return null;
    }
    return this.context.getOperatorManager().getOperator(this.context.getTokenFactory().createQName(name), 1);
  }

  public int getNumberOfInverseOperators() {
    return AnnotationPrimitives.getNumberOfInverseOperators(getAnnotationEntry(NAME_FUNCTION));
  }

  public Collection getEquivalentTransformPairs() {
    return AnnotationPrimitives.getEquivalentTransformPairs(getAnnotationEntry(NAME_FUNCTION), context);
  }

  private boolean isImplementedByUpdateTemplate() {
    return AnnotationPrimitives.isImplementedByUpdateTemplate(getAnnotationEntry(NAME_FUNCTION));
  }

  private boolean isImplementedByJavaExtension() {
    return AnnotationPrimitives.isImplementedByJavaExtension(getAnnotationEntry(NAME_FUNCTION));
  }

  public boolean isCacheable() {
    return AnnotationPrimitives.isCacheable(getAnnotationEntry(NAME_FUNCTION));
  }

  public boolean isTransactional() {
    return AnnotationPrimitives.isTransactional(getAnnotationEntry(NAME_FUNCTION));
  }

  public boolean retainsParameters() {
    return AnnotationPrimitives.retainsParameters(getAnnotationEntry(NAME_FUNCTION));
  }

  public boolean retainsResult() {
    return AnnotationPrimitives.retainsResult(getAnnotationEntry(NAME_FUNCTION));
  }

  public String getCompensateProcedureName() {
    return AnnotationPrimitives.getCompensateProcedureName(getAnnotationEntry(NAME_FUNCTION));
  }

  public Operator getCompensateProcedure() {
    String name = AnnotationPrimitives.getCompensateProcedureName(getAnnotationEntry(NAME_FUNCTION));
    if (name == null) {
      return null;
    }
    try {
      return this.context.getOperatorManager().getOperator(
        this.context.getTokenFactory().createQName(name, operatorName.getNamespaceURI()),
        computeCompensateProcedureArity());
    } catch (XQueryException e) {
      throw new IllegalStateException(e);
    }
  }

  public int computeCompensateProcedureArity() {
    int result = 0;
    Operator op = getPreExecuteFunction();
    if (op != null && op.getReturnType() != XQueryType.EMPTY_SEQ) {
      ++result;
    }
    if (retainsParameters()) {
      result += operatorArity;
    }
    if (retainsResult()) {
      ++result;
    }
    return result;
  }

  public String getPreExecuteFunctionName() {
    return AnnotationPrimitives.getPreExecuteFunctionName(getAnnotationEntry(NAME_FUNCTION));
  }

  public Operator getPreExecuteFunction() {
    String name = AnnotationPrimitives.getPreExecuteFunctionName(getAnnotationEntry(NAME_FUNCTION));
    if (name == null) {
      return null;
    }
    try {
      return this.context.getOperatorManager().getOperator(
        this.context.getTokenFactory().createQName(name, operatorName.getNamespaceURI()),
        operatorArity);
    } catch (XQueryException e) {
      throw new IllegalStateException(e);
    }
  }

  public String getDidExecuteFunctionName() {
    return AnnotationPrimitives.getDidExecuteFunctionName(getAnnotationEntry(NAME_FUNCTION));
  }

  public Operator getDidExecuteFunction() {
    String name = AnnotationPrimitives.getDidExecuteFunctionName(getAnnotationEntry(NAME_FUNCTION));
    if (name == null) {
      return null;
    }
    try {
      return this.context.getOperatorManager().getOperator(
        this.context.getTokenFactory().createQName(name, operatorName.getNamespaceURI()),
        computeDidExecuteFunctionArity());
    } catch (XQueryException e) {
      throw new IllegalStateException(e);
    }
  }

  public int computeDidExecuteFunctionArity() {
    int result = 0;
    Operator op = getPreExecuteFunction();
    if (op != null && op.getReturnType() != XQueryType.EMPTY_SEQ) {
      ++result;
    }
    if (retainsParameters()) {
      result += operatorArity;
    }
    ++result;
    return result;
  }

  public boolean hasSideEffects() {
    return this.hasSideEffects;
  }

  public boolean isUpdateable() {
    return AnnotationPrimitives.isUpdateable(getAnnotationEntry(NAME_XDS));
  }

  public boolean isLibrary() {
    return AnnotationPrimitives.isLibrary(getAnnotationEntry(NAME_FUNCTION));
  }

  public boolean belongsToLibrary() {
    return getAnnotationEntry(NAME_XFL) != null;
  }

  public Collection getSecureResources() {
    return AnnotationPrimitives.extractSecureResources(getAnnotationEntry(NAME_XDS));
  }

  public String getPhysicalSourceIdentifier() {
    switch (this.type) {
      case '\u0001' : 
      case '\n' : 
        return getWsdl();
      case '\u0002' : 
      case '\u000b' : 
      case '\u0005' : 
      case '\u000e' : 
      case '\b' : 
      case '\u000f' : 
        return getDataSourceName();
      case '\u0007' : 
        String xmlId = getXmlContentFileLocator();
        if (xmlId != null) {
          return xmlId;
        }
        return getXmlSchemaFileLocator();
      case '\u0006' : 
        String delimitedId = getDelimitedContentFileLocator();
        if (delimitedId != null) {
          return delimitedId;
        }
        return getDelimitedSchemaFileLocator();
      case '\u0003' : 
      case '\f' : 
        return getClassName();
    }
    return null;
  }

  ////////////////
  // COMMON
  ////////////////

  public XQuerySourceLocation getSourceLocation() {
    return this.functionSourceLocation;
  }

  public XmlObject getFunctionCollectionAnnotationAsXML() {
    XmlObject result = getAnnotationEntry(NAME_XDS);
    if (result != null) {
      return result;
    }
    return getAnnotationEntry(NAME_XFL);
  }

  public XmlObject getAnnotationAsXML() {
    return getAnnotationEntry(NAME_FUNCTION);
  }

  protected XmlObject getAnnotationEntry(String name) {
    if (!(NAME_FUNCTION.equals(name) || NAME_XDS.equals(name) || NAME_XFL.equals(name))) {
      throw new IllegalArgumentException("Illegal name: " + name);
    }
    return (XmlObject) this.annotationEntries.get(name);
  }

  ////////////////
  // RDBAnnotation
  ////////////////

  public Properties getRelationalProperties() {
    if (this.type != '\u0002' && this.type != '\u0005' &&
        this.type != '\b' && 
        this.type != '\u000b' && this.type != '\u000e' &&
        this.type != '\u000f') { 
      throw new IllegalStateException("Called on a non-relational annotation of type " + reportingMatrix[this.type]);
    }
    String fcName = resolveFunctionCollectionName();
    Properties result = 
      AnnotationPrimitives.getRelationalProperties((XmlObject) this.annotationEntries.get(fcName), NAME_XDS.equals(fcName) ? 0 : 1);
    result.put("name", getDataSourceName());
    return result;
  }

  public String getDataSourceName() {
    if (this.type != '\u0002' && this.type != '\u0005' &&
        this.type != '\b' && 
        this.type != '\u000b' && this.type != '\u000e' &&
        this.type != '\u000f') {    
      throw new IllegalStateException("Called on a non-relational annotation of type " + reportingMatrix[this.type]);
    }
    return (String) this.dataSourceProperties.get(1);
  }

  public String getSourceBindingProviderClassName() {
    if (this.type != '\u0002' && this.type != '\u0005' &&
        this.type != '\b' &&     
        this.type != '\u000b' && this.type != '\u000e' &&
        this.type != '\u000f') {
      throw new IllegalStateException("Called on a non-relational annotation of type " + reportingMatrix[this.type]);
    }
    String fcName = resolveFunctionCollectionName();
    return AnnotationPrimitives.extractSourceBindingProviderClassName(
      (XmlObject) this.annotationEntries.get(fcName), NAME_XDS.equals(fcName) ? 0 : 1);
  }

  public String getProviderId() {
	if (this.type != '\u0002' && this.type != '\u0005' &&
	    this.type != '\b' &&     
        this.type != '\u000b' && this.type != '\u000e' &&
        this.type != '\u000f') {
	  throw new IllegalStateException("Called on a non-relational annotation of type " + reportingMatrix[this.type]);
    }
    String fcName = resolveFunctionCollectionName();
    return AnnotationPrimitives.extractProviderId(
      (XmlObject) this.annotationEntries.get(fcName), NAME_XDS.equals(fcName) ? 0 : 1);
  }

  public String getDBType() {
    if (this.type != '\u0002' && this.type != '\u0005' &&
        this.type != '\b' &&     
        this.type != '\u000b' && this.type != '\u000e' &&
        this.type != '\u000f') {
      throw new IllegalStateException("Called on a non-relational annotation of type " + reportingMatrix[this.type]);
    }
    String fcName = resolveFunctionCollectionName();
    return AnnotationPrimitives.extractDBType(
      (XmlObject) this.annotationEntries.get(fcName), NAME_XDS.equals(fcName) ? 0 : 1);
  }

  public String getDBVersion() {
    if (this.type != '\u0002' && this.type != '\u0005' &&
        this.type != '\b' &&     
        this.type != '\u000b' && this.type != '\u000e' &&
        this.type != '\u000f') {
      throw new IllegalStateException("Called on a non-relational annotation of type " + reportingMatrix[this.type]);
    }
    String fcName = resolveFunctionCollectionName();
    return AnnotationPrimitives.extractDBVersion(
      (XmlObject) this.annotationEntries.get(fcName), NAME_XDS.equals(fcName) ? 0 : 1);
  }
  
  public Map<QName, String> getDBProperties() {
    if (this.type != '\u0002' && this.type != '\u0005' &&
        this.type != '\b' &&     
        this.type != '\u000b' && this.type != '\u000e' &&
        this.type != '\u000f') {
      throw new IllegalStateException("Called on a non-relational annotation of type " + reportingMatrix[this.type]);
    }
    String fcName = resolveFunctionCollectionName();
    return AnnotationPrimitives.extractDBProperties(
            (XmlObject) this.annotationEntries.get(fcName), NAME_XDS.equals(fcName) ? 0 : 1);
  }  

  //////////////////
  // RDBFunctionAnnotation
  //////////////////

  public String getCatalogName() {
    if (this.type != '\u0002' && this.type != '\u0005' &&
        this.type != '\u000b' && this.type != '\u000e' &&
        this.type != '\u0010') {
      throw new IllegalStateException("Unexpected annotation type " + reportingMatrix[this.type]);
    }
    return (String) this.dataSourceProperties.get(2);
  }


  public String getSchemaName() {
    if (this.type != '\u0002' && this.type != '\u0005' &&
        this.type != '\u000b' && this.type != '\u000e' &&
        this.type != '\u0010') {
      throw new IllegalStateException("Unexpected annotation type " + reportingMatrix[this.type]);
    }
    return (String) this.dataSourceProperties.get(3);
  }
 
  public String getPackageName() {
    if (this.type != '\u0005' && this.type != '\u000e' &&
        this.type != '\u0010') {
      throw new IllegalStateException("Unexpected annotation type " + reportingMatrix[this.type]);
    } 
    return (String) this.dataSourceProperties.get(4);
  }

  ////////////////
  // RelationalViewAnnotation
  ////////////////

  public String getTableName() {
  	if (this.type != '\u0002' && this.type != '\u000b') {
      throw new IllegalStateException("Unexpected annotation type " + reportingMatrix[this.type]);
    }
    return AnnotationPrimitives.extractNativeName(getAnnotationEntry(NAME_FUNCTION));
  }

  public String getProcedureName() {
    if (this.type != '\u0005' && this.type != '\u000e') {
      throw new IllegalStateException("Unexpected annotation type " + reportingMatrix[this.type]);
    }
    return AnnotationPrimitives.extractNativeName(getAnnotationEntry(NAME_FUNCTION));
  }

  public boolean isRelationalView() {
    if (this.type != '\u0002' && this.type != '\u000b') {
      throw new IllegalStateException("Unexpected annotation type " + reportingMatrix[this.type]);
    }
    return AnnotationPrimitives.isRelationalView(getAnnotationEntry(NAME_FUNCTION));
  }

  ////////////////
  // SQLAnnotation
  ////////////////

  public String getSQL() {
    if (this.type != '\b' && this.type != '\u000f') {
      throw new IllegalStateException("Unexpected annotation type " + reportingMatrix[this.type]);
    }
    return AnnotationPrimitives.extractSQL(getAnnotationEntry(NAME_FUNCTION));
  }

  public boolean isSubquery() {
    if (this.type != '\b' && this.type != '\u000f') {
      throw new IllegalStateException("Unexpected annotation type " + reportingMatrix[this.type]);
    }
    return AnnotationPrimitives.isSubquery(getAnnotationEntry(NAME_FUNCTION));
  }

  /////////////////
  // WS
  /////////////////
  public String getTargetNamespace() {
    if (this.type != '\u0001' && this.type != '\n') {
      throw new IllegalStateException("Method was called on a non-webservice annotation of type " + reportingMatrix[this.type]);
    }
    String fcName = resolveFunctionCollectionName();
    return AnnotationPrimitives.extractTargetNamespace(
      (XmlObject) this.annotationEntries.get(fcName), NAME_XDS.equals(fcName) ? 0 : 1);
  }

  public String getWsdl() {
    if (this.type != '\u0001' && this.type != '\n') {
      throw new IllegalStateException("Method was called on a non-webservice annotation of type " + reportingMatrix[this.type]);
    }
    return (String) this.dataSourceProperties.get(1);
  }

  public String getALSBProxyName() {
    if (this.type != '\u0001' && this.type != '\n') {
      throw new IllegalStateException("Method was called on a non-webservice annotation of type " + reportingMatrix[this.type]);
    }
    String fcName = resolveFunctionCollectionName();
    return AnnotationPrimitives.extractALSBProxyName(
      (XmlObject) this.annotationEntries.get(fcName), NAME_XDS.equals(fcName) ? 0 : 1);
  }

  public String getSBTransportProtocol() {
    if (this.type != '\u0001' && this.type != '\n') {
      throw new IllegalStateException("Method was called on a non-webservice annotation of type " + reportingMatrix[this.type]);
    }
    String fcName = resolveFunctionCollectionName();
    return AnnotationPrimitives.extractSBTransportProtocol(
      (XmlObject) this.annotationEntries.get(fcName), NAME_XDS.equals(fcName) ? 0 : 1);
  }

  public String getServiceLocalName() {
    if (this.type != '\u0001' && this.type != '\n') {
      throw new IllegalStateException("Method was called on a non-webservice annotation of type " + reportingMatrix[this.type]);
    }
    return (String) this.dataSourceProperties.get(2);
  }

  public String getPortLocalName() {
    if (this.type != '\u0001' && this.type != '\n') {
      throw new IllegalStateException("Method was called on a non-webservice annotation of type " + reportingMatrix[this.type]);
    }
    return (String) this.dataSourceProperties.get(3);
  }

  public String getNativeName() {
    if (this.type != '\u0001' && this.type != '\n' &&
        this.type != '\u0003' && this.type != '\f' &&
        this.type != '\u0010') {
      throw new IllegalStateException("Method was called on a non-webservice annotation of type " + reportingMatrix[this.type]);
    }
    if (this.implementationKind == ImplementationKind.EXTERNAL_JAVA_EXTENSION) {
      return AnnotationPrimitives.extractJavaExtensionMethodName(getAnnotationEntry(NAME_FUNCTION));
    }
    return AnnotationPrimitives.extractNativeName(getAnnotationEntry(NAME_FUNCTION));
  }

  ///////////////
  // SBAnnotation
  ///////////////
  
  public String extractInterceptorFileName() {
    if (this.type != '\u0001' && this.type != '\n') {
      throw new IllegalStateException("Method was called on a non-webservice annotation of type " + reportingMatrix[this.type]);
    }
    return AnnotationPrimitives.extractInterceptorFileName(getAnnotationEntry(NAME_FUNCTION));
  }

  public String extractInterceptorAliasName() {
    if (this.type != '\u0001' && this.type != '\n') {
      throw new IllegalStateException("Method was called on a non-webservice annotation of type " + reportingMatrix[this.type]);
    }
    return AnnotationPrimitives.extractInterceptorAliasName(getAnnotationEntry(NAME_FUNCTION));
  }

  ////////////////
  // WSOperationAnnotation
  ////////////////
  
  public boolean isRPC() {
    if (this.type != '\u0001' && this.type != '\n') {
      throw new IllegalStateException("Method was called on a non-webservice annotation of type " + reportingMatrix[this.type]);
    }
    return AnnotationPrimitives.isRPC(getAnnotationEntry(NAME_FUNCTION));
  }

  ///////////////////
  // JAVA FUNCTION
  ///////////////////

  public String getClassName() {
    if (this.type != '\u0003' && this.type != '\f') {
      throw new IllegalStateException("Method was called on a non-javaFunction annotation of type " + reportingMatrix[this.type]);
    }
    if (this.implementationKind == ImplementationKind.EXTERNAL_JAVA_EXTENSION) {
      return AnnotationPrimitives.extractJavaExtensionClassName(getAnnotationEntry(NAME_FUNCTION));
    }
    String fcName = resolveFunctionCollectionName();
    return AnnotationPrimitives.extractClassName(
      (XmlObject) this.annotationEntries.get(fcName), NAME_XDS.equals(fcName) ? 0 : 1);
  }

  public List getParameterNativeTypeNames() {
    if (this.type != '\u0003' && this.type != '\f') {
      throw new IllegalStateException("Method was called on a non-javaFunction annotation of type " + reportingMatrix[this.type]);
    }
    return AnnotationPrimitives.extractParameterNativeTypeNames(getAnnotationEntry(NAME_FUNCTION));
  }

  ///////////////////
  // DelimitedFileAnnotation
  ///////////////////

  public String getDelimitedContentFileLocator() {
    if (this.type != '\u0006') {
      throw new IllegalStateException("Method was called on a non-delimitedFile annotation of type " + reportingMatrix[this.type]);
    }
    if (this.dataSourceProperties != null) {
      return (String) this.dataSourceProperties.get(1);
    }
    return null;
  }

  public String getDelimitedSchemaFileLocator(){
    if (this.type != '\u0006') {
      throw new IllegalStateException("Method was called on a non-delimitedFile annotation of type " + reportingMatrix[this.type]);
    }
    XmlObject entry = (XmlObject) this.annotationEntries.get(NAME_XDS);
    if (entry == null) {
      throw new IllegalStateException("Annotation Entry is null");
    }
    return AnnotationPrimitives.extractDelimitedSchema(entry);
  }

  public String getDelimiter() {
    if (this.type != '\u0006') {
      throw new IllegalStateException("Method was called on a non-delimitedFile annotation of type " + reportingMatrix[this.type]);
    } 
    XmlObject entry = (XmlObject) this.annotationEntries.get(NAME_XDS);
    if (entry == null) {
      throw new IllegalStateException("Annotation Entry is null");
    }
    return AnnotationPrimitives.extractDelimiter(entry);    
  }

  public Long getFixedLength() {
    if (this.type != '\u0006') {
      throw new IllegalStateException("Method was called on a non-delimitedFile annotation of type " + reportingMatrix[this.type]);
    } 
    XmlObject entry = (XmlObject) this.annotationEntries.get(NAME_XDS);
    if (entry == null) {
      throw new IllegalStateException("Annotation Entry is null");
    }
    return AnnotationPrimitives.extractFixedLength(entry);
  }

  public boolean hasHeader() {
    if (this.type != '\u0006') {
      throw new IllegalStateException("Method was called on a non-delimitedFile annotation of type " + reportingMatrix[this.type]);
    } 
    XmlObject entry = (XmlObject) this.annotationEntries.get(NAME_XDS);
    if (entry == null) {
      throw new IllegalStateException("Annotation Entry is null");
    }
    return AnnotationPrimitives.hasHeader(entry);
  }

  ///////////////////
  // XmlFileAnnotation
  ///////////////////

  public String getXmlContentFileLocator() {
    if (this.type != '\u0007') {
      throw new IllegalStateException("Method was called on a non-xmlFile annotation of type " + reportingMatrix[this.type]);
    }
    if (this.dataSourceProperties != null) {
      return (String) this.dataSourceProperties.get(1);
    }
    return null;
  }

  public String getXmlSchemaFileLocator() {
    if (this.type != '\u0007') {
      throw new IllegalStateException("Method was called on a non-xmlFile annotation of type " + reportingMatrix[this.type]);
    }
    XmlObject xdsAnnotation = (XmlObject) this.annotationEntries.get(NAME_XDS);
    if (xdsAnnotation == null) {
      throw new IllegalStateException("Annotation Entry is null");
    }
    return AnnotationPrimitives.extractXmlSchemaFile(xdsAnnotation);
  }

  //////////////////////////
  // CustomNativeAnnotation
  //////////////////////////

  public Set getDataSources() {
    if (this.type != '\u0010') {
      throw new IllegalStateException("Method was called on a non-custom native function library annotation of type " + reportingMatrix[this.type]);
    }
    XmlObject entry = (XmlObject) this.annotationEntries.get(NAME_XFL);
    if (entry == null) {
      throw new IllegalStateException("Annotation Entry is null");
    }
    return AnnotationPrimitives.extractDataSources(entry);
  }

  public String getCatalogName(String locator) {
    if (this.type != '\u0010') {
      throw new IllegalStateException("Method was called on a non-custom native function library annotation of type " + reportingMatrix[this.type]);
    }
    return (String) this.dataSourceProperties.get(2);
  }

  public String getSchemaName(String locator) {
    if (this.type != '\u0010') {
      throw new IllegalStateException("Method was called on a non-custom native function library annotation of type " + reportingMatrix[this.type]);
    }
    return (String) this.dataSourceProperties.get(3);
  }

  public String getPackageName(String locator) {
    if (this.type != '\u0010') {
      throw new IllegalStateException("Method was called on a non-custom native function library annotation of type " + reportingMatrix[this.type]);
    }
    return (String) this.dataSourceProperties.get(4);
  }

  public String getNativeName(String locator) {
    if (this.type != '\u0010') {
      throw new IllegalStateException("Method was called on a non-custom native function library annotation of type " + reportingMatrix[this.type]);
    }
    return AnnotationPrimitives.extractNativeName(getAnnotationEntry(NAME_FUNCTION));
  }

  /**
   * Polymorphic properties
   */

  public boolean isPolymorphic() {
    return AnnotationPrimitives.isPolymorhic(getAnnotationEntry(NAME_FUNCTION));
  }

  public int getPolymorphicParameterIndex() {
    return AnnotationPrimitives.extractPolymorhicParameterIndex(getAnnotationEntry(NAME_FUNCTION));
  }

  ////////////////
  // LOCAL METHODS
  ////////////////

  private void invalidateLocal() {
    this.annotationEntries.put(NAME_FUNCTION, null);

    this.isFunctionValid = true;
    this.functionSourceLocation = null;
  }

  private String resolveFunctionCollectionName() {
    if (type != '\n' && type != '\f' && 
        type != '\u000b' && type != '\u000e' && 
        type != '\u000f' && type != '\u0010' &&
        type != '\r') {
      return NAME_XDS;
    }
    return NAME_XFL;
  }

}
