package weblogic.xml.query.compiler.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import weblogic.xml.query.compiler.CastExpression;
import weblogic.xml.query.compiler.ComplexConstantExpression;
import weblogic.xml.query.compiler.ConstantExpression;
import weblogic.xml.query.compiler.ConvertSimpleOperandExpression;
import weblogic.xml.query.compiler.CountVariable;
import weblogic.xml.query.compiler.CreateIndexExpression;
import weblogic.xml.query.compiler.DistinctByExpression;
import weblogic.xml.query.compiler.DummyVariable;
import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.compiler.ExpressionVisitor;
import weblogic.xml.query.compiler.ExternalVariable;
import weblogic.xml.query.compiler.FLWRExpression;
import weblogic.xml.query.compiler.FilterExpression;
import weblogic.xml.query.compiler.FirstOrderExpression;
import weblogic.xml.query.compiler.ForLetVariable;
import weblogic.xml.query.compiler.GeneralFLWGDORExpression;
import weblogic.xml.query.compiler.GroupByExpression;
import weblogic.xml.query.compiler.GroupVariable;
import weblogic.xml.query.compiler.IfThenElseExpression;
import weblogic.xml.query.compiler.InstanceOfExpression;
import weblogic.xml.query.compiler.JoinExpression;
import weblogic.xml.query.compiler.LetExpression;
import weblogic.xml.query.compiler.MapExpression;
import weblogic.xml.query.compiler.MatchChildPathExpression;
import weblogic.xml.query.compiler.MatchExpression;
import weblogic.xml.query.compiler.MultiPathExpression;
import weblogic.xml.query.compiler.NameTest;
import weblogic.xml.query.compiler.NodeConstructor;
import weblogic.xml.query.compiler.NodeTest;
import weblogic.xml.query.compiler.NodeTypeTest;
import weblogic.xml.query.compiler.ParameterVariable;
import weblogic.xml.query.compiler.PartitionVariable;
import weblogic.xml.query.compiler.PromoteTypeExpression;
import weblogic.xml.query.compiler.QuantifiedExpression;
import weblogic.xml.query.compiler.QueryAssassinExpression;
import weblogic.xml.query.compiler.SortExpression;
import weblogic.xml.query.compiler.TreatExpression;
import weblogic.xml.query.compiler.TypeMatchExpression;
import weblogic.xml.query.compiler.TypeswitchExpression;
import weblogic.xml.query.compiler.Variable;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.types.XQueryType;

/**
 * Translates a tree of XQuery expressions into XML.
 */

public class ExpressionTreeToXMLTranslator implements ExpressionVisitor 
{

  // =================================
  // expression kind name tables
  // =================================

  private static final String LS = System.getProperty("line.separator");

  private static final String[] EXPRESSION_KIND_NAME_MAP;

  private static final String[] EXPRESSION_KIND_OPEN_TAG_MAP;

  private static final String[] EXPRESSION_KIND_CLOSE_TAG_MAP;

  static {
    EXPRESSION_KIND_NAME_MAP = new String[ExtendedExpressionIndices.LIMIT_INDEX + 1];

    EXPRESSION_KIND_NAME_MAP[Expression.CAST] = 
      "cast";
    EXPRESSION_KIND_NAME_MAP[Expression.COMPLEXCONSTANT] = 
      "complexConstant";
    EXPRESSION_KIND_NAME_MAP[Expression.CONSTANT] = 
      "constant";
    EXPRESSION_KIND_NAME_MAP[Expression.CONVERTSIMPLEOPERAND] = 
      "convertSimpleOperand";
    EXPRESSION_KIND_NAME_MAP[Expression.DISTINCTBY] = 
      "distinctBy";
    EXPRESSION_KIND_NAME_MAP[Expression.FILTER] = 
      "filter";
    EXPRESSION_KIND_NAME_MAP[Expression.FIRSTORDER] = 
      "firstOrder";
    EXPRESSION_KIND_NAME_MAP[Expression.FLWGDOR] = 
      "FLWGDOR";
    EXPRESSION_KIND_NAME_MAP[Expression.GROUPBY] = 
      "groupBy";
    EXPRESSION_KIND_NAME_MAP[Expression.IF] = 
      "ifThenElse";
    EXPRESSION_KIND_NAME_MAP[Expression.INDEX] = 
      "createIndex";
    EXPRESSION_KIND_NAME_MAP[Expression.INSTANCEOF] = 
      "instanceOf";
    EXPRESSION_KIND_NAME_MAP[Expression.LET] = 
      "let";
    EXPRESSION_KIND_NAME_MAP[Expression.MAP] = 
      "map";
    EXPRESSION_KIND_NAME_MAP[Expression.MATCH] =
      "match";
    EXPRESSION_KIND_NAME_MAP[Expression.NODECONSTR] = 
      "nodeConstructor";
    EXPRESSION_KIND_NAME_MAP[Expression.PROMOTE] = 
      "promoteType";
    EXPRESSION_KIND_NAME_MAP[Expression.QUANTIFIER] = 
      "quantifier";
    EXPRESSION_KIND_NAME_MAP[Expression.SORT] = 
      "orderBy";
    EXPRESSION_KIND_NAME_MAP[Expression.TREAT] = 
      "treatAs";
    EXPRESSION_KIND_NAME_MAP[Expression.TYPEMATCH] = 
      "typeMatch";
    EXPRESSION_KIND_NAME_MAP[Expression.TYPESWITCH] = 
      "typeSwitch";
    EXPRESSION_KIND_NAME_MAP[Expression.VARIABLE] = 
      "variable";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.WHERE_INDEX] =
      "where";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.ORDERBY_EXPRESSION_INDEX] = 
      "orderByExpression";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.NODE_TEST_INDEX] = 
      "nodeTest";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.GROUPBY_EXPRESSION_INDEX] = 
      "groupByClause";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.TYPE_SWITCH_CLAUSE_INDEX] = 
      "typeSwitchClause";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.CANDIDATE_TYPE_INDEX] = 
      "candidateType";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.INDEX_INDEX] = 
      "index";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.PROBE_INDEX] = 
      "probe";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.LIMIT_INDEX] = 
      "limit";


    EXPRESSION_KIND_OPEN_TAG_MAP = 
      new String[EXPRESSION_KIND_NAME_MAP.length];

    EXPRESSION_KIND_CLOSE_TAG_MAP = 
      new String[EXPRESSION_KIND_NAME_MAP.length];

    for (char i = 1; i < EXPRESSION_KIND_NAME_MAP.length; i++) {
      EXPRESSION_KIND_OPEN_TAG_MAP[i] = 
        generateTag(EXPRESSION_KIND_NAME_MAP[i], true);
      EXPRESSION_KIND_CLOSE_TAG_MAP[i] = 
        generateTag(EXPRESSION_KIND_NAME_MAP[i], false);
    }
  }

  private static final String[] VARIABLE_KIND_NAME_MAP;

  static {
    VARIABLE_KIND_NAME_MAP = new String[6];

    VARIABLE_KIND_NAME_MAP[Variable.COUNT] = 
      "COUNT";
    VARIABLE_KIND_NAME_MAP[Variable.EXTERNAL] = 
      "EXTERNAL";
    VARIABLE_KIND_NAME_MAP[Variable.FOR] = 
      "FOR";
    VARIABLE_KIND_NAME_MAP[Variable.GROUP] = 
      "GROUP";
    VARIABLE_KIND_NAME_MAP[Variable.LET] = 
      "LET";
    VARIABLE_KIND_NAME_MAP[Variable.PARAMETER] = 
      "PARAMETER";
  }

  public static class Options{

    /**
     * Signals that return types and expected types should be printed out.
     */
    public boolean PRINT_TYPES = false;

  }

  // ==============
  // Implementation
  // ==============

  private static final String TAB = "  ";

  private static final String NOT_TYPE_CHECKED_MSG = "not typed-checked yet";

  private Options options;

  private int indents;

  private List indentsMap;

  /**
   * Keeps track of immediate parent expression kind 
   */
  private char parentKind = 0;

  private StringBuffer buffer;

  public ExpressionTreeToXMLTranslator(Options options) {
    this.options = options;
    this.indents = 0;
    this.indentsMap = new ArrayList();
    this.indentsMap.add("");
    this.buffer = new StringBuffer();
    this.buffer.append("<?xml version=\"1.0\"?>").append(LS);
  }

  public ExpressionTreeToXMLTranslator() {
    this(new Options());
  }

  public String getXML() {
    return this.buffer.toString();
  }

  public void visitCastExpression(CastExpression expression) {
    visitTypeDrivenExpression(expression, null, null);
  }

  public void visitComplexConstantExpression(
    ComplexConstantExpression expression) {
    visitConstantLeafExpression(expression);
  }

  public void visitConstantExpression(ConstantExpression expression) {
    visitConstantLeafExpression(expression);
  }

  public void visitConvertSimpleOperandExpression(
    ConvertSimpleOperandExpression expression) {
    visitTypeDrivenExpression(expression,
                              expression.getTargetType(), ConvertSimpleOperandExpressionFields.TARGET_TYPE);
  }

  public void visitCountVariable(CountVariable expression) {
    visitSimpleVariable(expression);
  }

  public void visitCreateIndexExpression(CreateIndexExpression expression) {
    char kind = expression.getExpressionKind();
    appendTag(kind, true);

    if (options.PRINT_TYPES) {
      appendReturnType(expression);
    }

    parentKind = kind;
    expression.getSecondOrderVariables().get(0).accept(this);

    appendTag(ExtendedExpressionIndices.INDEX_INDEX, true);
    expression.getSecondOrderFunctions().get(0).accept(this);
    appendTag(ExtendedExpressionIndices.INDEX_INDEX, false);

    appendTag(ExtendedExpressionIndices.PROBE_INDEX, true);

    expression.getReturn().accept(this);

    appendTag(ExtendedExpressionIndices.PROBE_INDEX, false);

    appendTag(kind, false);
  }

  public void visitDistinctByExpression(DistinctByExpression expression) {
    char kind = expression.getExpressionKind();
    appendTag(Expression.DISTINCTBY, true);

    if (options.PRINT_TYPES) {
      appendReturnType(expression);
    }

    parentKind = kind;

    expression.getVariable().accept(this);
    Iterator distinctIt = expression.getDistinctbyExpressions().iterator();
    while (distinctIt.hasNext()) {
      ((Expression)distinctIt.next()).accept(this);
    }    
    
    appendTag(Expression.DISTINCTBY, false);
  }

  public void visitDummyVariable(DummyVariable expression) {
    throw new UnsupportedOperationException();
  }

  public void visitExternalVariable(ExternalVariable expression) {
    visitSimpleVariable(expression);
  }

  public void visitFilterExpression(FilterExpression expression) {
    char kind = expression.getExpressionKind();

    appendTag(kind, true);

    if (options.PRINT_TYPES) {
      appendReturnType(expression);
    }

    parentKind = kind;

    expression.getFilter().accept(this);    

    expression.getDot().accept(this);
    
    expression.getLast().accept(this);
    
    expression.getPosition().accept(this);

    parentKind = kind;

    expression.getSequence().accept(this);

    appendTag(kind, false);
  }

  public void visitFirstOrderExpression(FirstOrderExpression expression) {
    char kind = expression.getExpressionKind();

    appendTag(kind, true);

    if (options.PRINT_TYPES) {
      appendReturnType(expression);
    }

    buffer.append(indents());
    buffer.append("<");
    buffer.append(FirstOrderExpressionFields.OPERATOR);
    buffer.append(" arity=\"");
    buffer.append(expression.getChildren().size());
    
    QName qName = ((expression.getOperatorName()).asQName());
    if (qName != null) {
      appendQName(qName);
    }
    else 
      buffer.append("\"");
    
    Operator operator = expression.getOperator();
    if (operator == null) {
      buffer.append("/>").append(LS);
    } 
    else {
      buffer.append(">").append(LS);
      indents += 1; 

      XQueryType operatorReturnType = operator.getSignature().getOutputType();
      appendSequenceType(FirstOrderExpressionFields.OPERATOR_RETURN_TYPE, 
        XQueryTypePrimitives.getXQuerySequenceType(operatorReturnType), 
        operatorReturnType.toString());

      List operatorParameterTypes = operator.getSignature().getInputTypes();
      Iterator it = operatorParameterTypes.iterator();
      while (it.hasNext()) {
        XQueryType operatorParameterType = (XQueryType)it.next();
        appendSequenceType(FirstOrderExpressionFields.OPERATOR_PARAMETER_TYPE, 
          XQueryTypePrimitives.getXQuerySequenceType(operatorParameterType), 
          operatorParameterType.toString());
      }

      indents -= 1; 
      buffer.append(indents());
      buffer.append("</");
      buffer.append(FirstOrderExpressionFields.OPERATOR);
      buffer.append(">").append(LS);
    }
    
    Iterator it = expression.getChildren().iterator();
    while (it.hasNext()) {
      parentKind = kind;

      ((Expression)it.next()).accept(this);      
    }

    appendTag(kind, false);
  }

  public void visitFLWRExpression(FLWRExpression expression) {
  }

  public void visitForLetVariable(ForLetVariable expression) {
    char kind = expression.getExpressionKind();

    Map attributes = new HashMap();
    attributes.put(VariableAttributes.NAME, expression.getName().serialize());
    attributes.put(VariableAttributes.KIND, 
      VARIABLE_KIND_NAME_MAP[expression.getVariableKind()]);

    appendTag(kind, attributes);

    if (options.PRINT_TYPES) {
      appendReturnType(expression);

      XQueryType expectedType = expression.getExpectedType();
      if (expectedType != null) {
        appendSequenceType(ForLetVariableFields.EXPECTED_TYPE, 
          XQueryTypePrimitives.getXQuerySequenceType(expectedType), 
          expectedType.toString());
      }
    }

    // the bound sequence is printed only below binding expressions
    if (parentKind == Expression.LET || 
        parentKind == Expression.FLWGDOR || 
        parentKind == Expression.MAP ||
        parentKind == Expression.GROUPBY ||
        parentKind == Expression.TYPESWITCH ||
        parentKind == Expression.QUANTIFIER ||
        parentKind == Expression.FILTER ||
        parentKind == Expression.SORT) {
      parentKind = kind;
      expression.getSequence().accept(this);
    }

    appendTag(kind, false);
  }

  public void visitGeneralFLWGDORExpression(GeneralFLWGDORExpression expression) {
    char kind = expression.getExpressionKind();

    appendTag(kind, true);

    if (options.PRINT_TYPES) {
      appendReturnType(expression);
    }

    parentKind = kind;

    Iterator it = expression.getClauses().iterator();
    while (it.hasNext()) {
      GeneralFLWGDORExpression.Clause clause = 
        (GeneralFLWGDORExpression.Clause)it.next();
      
      char clauseKind = clause.getKind();
      switch (clauseKind) {
        case GeneralFLWGDORExpression.FOR_CLAUSE:
          GeneralFLWGDORExpression.ForClause forClause = 
            (GeneralFLWGDORExpression.ForClause)clause;
          parentKind = kind;
          forClause.getForVariable().accept(this);

          Variable countVariable = forClause.getCountVariable();
          if (countVariable != null) {
            countVariable.accept(this);
          }
          break;
        case GeneralFLWGDORExpression.LET_CLAUSE:

          GeneralFLWGDORExpression.LetClause letClause = 
            (GeneralFLWGDORExpression.LetClause)clause;
          parentKind = kind;
          letClause.getLetVariable().accept(this);

          break;
        case GeneralFLWGDORExpression.WHERE_CLAUSE:

          GeneralFLWGDORExpression.WhereClause whereClause = 
            (GeneralFLWGDORExpression.WhereClause)clause;

          appendTag(ExtendedExpressionIndices.WHERE_INDEX, true);
          whereClause.getExpression().accept(this);
          appendTag(ExtendedExpressionIndices.WHERE_INDEX, false);

          break;
        case GeneralFLWGDORExpression.GROUPBY_CLAUSE:
          GeneralFLWGDORExpression.GroupbyClause groupByClause = 
            (GeneralFLWGDORExpression.GroupbyClause)clause;

          Map groupAttributes = new HashMap();
          groupAttributes.put(FLWGDORAttributes.STABLE, 
            groupByClause.getIsStable() ? "true" : "false");

          appendTag(Expression.GROUPBY, groupAttributes);            
          
          Iterator groupIt = groupByClause.getGroupbyVariables().iterator();
          while (groupIt.hasNext()) {
            parentKind = kind;
            ((Expression)groupIt.next()).accept(this);
          }

          appendTag(Expression.GROUPBY, false);            
          
          break;
        case GeneralFLWGDORExpression.DISTINCTBY_CLAUSE:
          GeneralFLWGDORExpression.DistinctbyClause distinctByClause = 
            (GeneralFLWGDORExpression.DistinctbyClause)clause;
          
          appendTag(Expression.DISTINCTBY, true);
          
          Iterator distinctIt = 
            distinctByClause.getDistinctbyExpressions().iterator();

          while (distinctIt.hasNext()) {
            ((Expression)distinctIt.next()).accept(this);
          }
          
          appendTag(Expression.DISTINCTBY, false);            
          
          break;
        case GeneralFLWGDORExpression.ORDERBY_CLAUSE:          
          GeneralFLWGDORExpression.OrderbyClause orderByClause = 
            (GeneralFLWGDORExpression.OrderbyClause)clause;


          Map orderAttributes = new HashMap();
          orderAttributes.put(FLWGDORAttributes.STABLE, 
            orderByClause.getIsStable() ? "true" : "false");

          appendTag(Expression.SORT, orderAttributes);            

          Iterator orderIt = orderByClause.getOrderingExpressions().iterator();
          Iterator collationsIt = orderByClause.getCollations().iterator();
          Iterator directionIt = orderByClause.getOrderingDirections().iterator();
          Iterator emptyOrderIt = orderByClause.getEmptyOrders().iterator();

          while (orderIt.hasNext()) {
            Map orderExpAttributes = new HashMap();

            String collation = (String)collationsIt.next();
            if (collation != null) {
              orderExpAttributes.put(FLWGDORAttributes.COLLATION,
                collation);
            }

            orderExpAttributes.put(FLWGDORAttributes.DIRECTION, 
              ((Boolean)directionIt.next()).booleanValue() ? "ascending" : 
              "descending");
            
            orderExpAttributes.put(FLWGDORAttributes.EMPTY_ORDER,
              emptyOrderIt.next().toString());

            appendTag(ExtendedExpressionIndices.ORDERBY_EXPRESSION_INDEX,
              orderExpAttributes);

            ((Expression)orderIt.next()).accept(this);

            appendTag(ExtendedExpressionIndices.ORDERBY_EXPRESSION_INDEX, false);
          }

          appendTag(Expression.SORT, false);

          break;
        case GeneralFLWGDORExpression.LIMIT_CLAUSE:
          GeneralFLWGDORExpression.LimitClause limitClause = 
            (GeneralFLWGDORExpression.LimitClause)clause;
          
          appendTag(ExtendedExpressionIndices.LIMIT_INDEX, true); 

          limitClause.getStartExpression().accept(this);
          if (limitClause.hasLength()) {
            limitClause.getLengthExpression().accept(this);
            limitClause.getEndExpression().accept(this);
          }

          appendTag(ExtendedExpressionIndices.LIMIT_INDEX, false); 

          break;
        default:
          throw new IllegalStateException(
            "Unrecognized FLWGDOR clause kind: " + clauseKind);
      }
    }

    expression.getReturn().accept(this);

    appendTag(kind, false);
  }

  public void visitGroupByExpression(GroupByExpression expression) {
  }

  public void visitGroupVariable(GroupVariable expression) {
    char kind = expression.getExpressionKind();

    Map attributes = new HashMap();
    attributes.put(VariableAttributes.NAME, expression.getName().serialize());
    attributes.put(VariableAttributes.KIND, 
      VARIABLE_KIND_NAME_MAP[expression.getVariableKind()]);

    appendTag(kind, attributes);

    if (options.PRINT_TYPES) {
      appendReturnType(expression);
    }

    if (parentKind == Expression.FLWGDOR) {
      expression.getInputVariable().accept(this);
    }

    appendTag(kind, false);
  }

  public void visitIfThenElseExpression(IfThenElseExpression expression) {
    char kind = expression.getExpressionKind();

    appendTag(kind, true);

    if (options.PRINT_TYPES) {
      appendReturnType(expression);
    }

    Iterator it = expression.getChildren().iterator();
    while (it.hasNext()) {
      parentKind = kind;

      ((Expression)it.next()).accept(this);      
    }

    appendTag(kind, false);
  }

  public void visitInstanceOfExpression(InstanceOfExpression expression) {
    visitTypeDrivenExpression(expression,
                              expression.getInstanceOfType(),
                              InstanceOfExpressionFields.INSTANCE_OF_TYPE);
  }

  public void visitJoinExpression(JoinExpression expression) {
  }

  public void visitLetExpression(LetExpression expression) {
    char kind = expression.getExpressionKind();

    appendTag(kind, true);

    if (options.PRINT_TYPES) {
      appendReturnType(expression);
    }

    parentKind = kind;

    expression.getVariable().accept(this);
    expression.getExpression().accept(this);

    appendTag(kind, false);
  }

  public void visitMapExpression(MapExpression expression) {
    char kind = expression.getExpressionKind();

    appendTag(kind, true);

    if (options.PRINT_TYPES) {
      appendReturnType(expression);
    }

    parentKind = kind;

    expression.getVariable().accept(this);
    
    Expression countExpression = expression.getCount();
    if (countExpression != null) {
      countExpression.accept(this);
    }
    expression.getFunction().accept(this);

    appendTag(kind, false);
  }
  
  public void visitMatchExpression(MatchExpression expression) {
    char kind = expression.getExpressionKind();

    appendTag(kind, true);

    if (options.PRINT_TYPES) {
      appendReturnType(expression);
    }

    Map attributes = new HashMap();

    NodeTest nodeTest = expression.getNodeTest();
    NodeTypeTest nodeTypeTest = nodeTest.getTypeTest();
    if (nodeTypeTest != null) {
      attributes.put(MatchAttributes.KIND_TEST, nodeTypeTest.toString()); 
    }

    NameTest nameTest = nodeTest.getNameTest();
    if (nameTest != null) {
      String prefix = "";
      String nameTestValue = null;
      switch (nameTest.getKind()) {
        case 0:
        case 1:
          attributes.put(MatchAttributes.NS_DECL, 
                         nameTest.getURI().getURIValue());
          prefix = "p:";
          break;
        case 2:
        case 3:
        case 4:
          break;
        default:
          throw new IllegalStateException("Unknown NameTest kind: " + 
            nameTest.getKind());
      }

      nameTestValue = prefix + nameTest.getLocalNCName().getStringValue();
      attributes.put(MatchAttributes.NAME_TEST, nameTestValue); 
    }
    appendTag(ExtendedExpressionIndices.NODE_TEST_INDEX, attributes, false);

    parentKind = kind;

    expression.getChildren().get(0).accept(this);

    appendTag(kind, false);
  }

  public void visitMatchChildPathExpression(MatchChildPathExpression expression) {
  }

  public void visitMultiPathExpression(MultiPathExpression expression) {
  }

  public void visitNodeConstructor(NodeConstructor expression) {
    char kind = expression.getExpressionKind();

    Map attributes = new HashMap();
    attributes.put(NodeConstructorAttributes.KIND, 
                   NodeConstructor.nodeKindToString(expression.getNodekind())); 

    appendTag(kind, attributes);

    if (options.PRINT_TYPES) {
      appendReturnType(expression);
    }

    Iterator it = expression.getChildren().iterator();
    while (it.hasNext()) {
      parentKind = kind;

      ((Expression)it.next()).accept(this);      
    }

    appendTag(kind, false);
  }

  public void visitParameterVariable(ParameterVariable expression) {
    char kind = expression.getExpressionKind();

    Map attributes = new HashMap();
    attributes.put(VariableAttributes.NAME, expression.getName().serialize());
    attributes.put(VariableAttributes.KIND, 
                   VARIABLE_KIND_NAME_MAP[expression.getVariableKind()]);

    appendTag(kind, attributes);

    if (options.PRINT_TYPES) {
      appendReturnType(expression);
    }

    appendTag(kind, false);
  }

  public void visitPartitionVariable(PartitionVariable expression) {
  }

  public void visitPromoteTypeExpression(PromoteTypeExpression expression) {
    visitTypeDrivenExpression(expression,
                              expression.getTargetType(), 
                              PromoteTypeExpressionFields.TARGET_TYPE);
  }

  public void visitQuantifiedExpression(QuantifiedExpression expression) {
    char kind = expression.getExpressionKind();

    Map attributes = new HashMap();
    attributes.put(QuantifiedAttributes.QUANTIFIER, 
      expression.getQuantifierType() ? "every" : "some");

    appendTag(kind, attributes);

    if (options.PRINT_TYPES) {
      appendReturnType(expression);
    }

    Iterator it = expression.getSecondOrderVariables().iterator();
    while (it.hasNext()) {
      parentKind = kind;
      ((Expression)it.next()).accept(this);
    }

    parentKind = kind;
    expression.getPredicate().accept(this);

    appendTag(kind, false);
  }  

  public void visitQueryAssassinExpression(QueryAssassinExpression expression) {
    throw new UnsupportedOperationException();
  }

  public void visitSortExpression(SortExpression expression) {
    char kind = expression.getExpressionKind();

    Map orderAttributes = new HashMap();
    orderAttributes.put(FLWGDORAttributes.STABLE, 
      expression.getIsStable() ? "true" : "false");

    appendTag(Expression.SORT, orderAttributes);            

    if (options.PRINT_TYPES) {
      appendReturnType(expression);
    }

    parentKind = kind;
    expression.getVariable().accept(this);

    Iterator orderIt = expression.getSortingFunctions().iterator();
    Iterator directionIt = expression.getSortingOrder().iterator();
    Iterator emptyOrderIt = expression.getEmptyOrder().iterator();

    while (orderIt.hasNext()) {
      Map orderExpAttributes = new HashMap();

      orderExpAttributes.put(FLWGDORAttributes.DIRECTION, 
        ((Boolean)directionIt.next()).booleanValue() ? "ascending" : "descending");
 
      orderExpAttributes.put(FLWGDORAttributes.EMPTY_ORDER,
        emptyOrderIt.next().toString());

      appendTag(ExtendedExpressionIndices.ORDERBY_EXPRESSION_INDEX,
        orderExpAttributes);

      ((Expression)orderIt.next()).accept(this);

      appendTag(ExtendedExpressionIndices.ORDERBY_EXPRESSION_INDEX, false);
    }

    appendTag(Expression.SORT, false);
  }

  public void visitTreatExpression(TreatExpression expression) {
    visitTypeDrivenExpression(expression, null, null);
  }

  public void visitTypeMatchExpression(TypeMatchExpression expression) {
    visitTypeDrivenExpression(expression,
      expression.getExpectedType(), TypeMatchExpressionFields.EXPECTED_TYPE);
  }

  public void visitTypeswitchExpression(TypeswitchExpression expression) {
    char kind = expression.getExpressionKind();

    appendTag(kind, true);

    if (options.PRINT_TYPES) {
      appendReturnType(expression);
    }

    parentKind = kind;
    expression.getVariable().accept(this);

    Iterator it = expression.getClauses().iterator();
    while (it.hasNext()) {
      parentKind = kind;

      appendTag(ExtendedExpressionIndices.TYPE_SWITCH_CLAUSE_INDEX, true);

      TypeswitchExpression.TypeswitchClause clause = 
        (TypeswitchExpression.TypeswitchClause)it.next();

      XQueryType type = clause.getType();

      appendSequenceType(EXPRESSION_KIND_NAME_MAP[
        ExtendedExpressionIndices.CANDIDATE_TYPE_INDEX], 
        XQueryTypePrimitives.getXQuerySequenceType(type), 
        type.toString());

      clause.getExpression().accept(this);

      appendTag(ExtendedExpressionIndices.TYPE_SWITCH_CLAUSE_INDEX, false);
    }

    appendTag(kind, false);
  }

  private static final String generateTag(String tagName, boolean open) {
    StringBuffer buffer = new StringBuffer();

    buffer.append(open ? "<" : "</");
    buffer.append(tagName);
    buffer.append(">").append(LS);

    return buffer.toString();
  }

  private static final String generateAttributes(Map attributes) {
    StringBuffer buffer = new StringBuffer();

    Iterator it = attributes.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry)it.next();

      String attName = (String)entry.getKey();
      String attValue = (String)entry.getValue();
      buffer.append(" ").append(attName).append("=\"").append(escape(attValue)).append(
        "\"");
    }

    return buffer.toString();
  }

  private static String escape(String attValue) {
    return attValue.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }

  private static final String generateQNameAttributeValue(QName qName, 
                                                          String prefix) 
  {
    StringBuffer result = new StringBuffer();
    String namespaceURI = qName.getNamespaceURI();
    if (namespaceURI != null && 
        !"".equals(namespaceURI)) 
    {
      result.append(prefix).append(":");
      result.append(qName.getLocalPart());
      result.append("\" xmlns:").append(prefix).append("=\"");
      result.append(namespaceURI);
    }
    else {
      result.append(qName.getLocalPart());
    }

    return result.toString();
  }

  private void visitConstantLeafExpression(Expression expression) 
  {    
    char kind = expression.getExpressionKind();

    appendTag(kind, true);

    if (options.PRINT_TYPES) {
      appendReturnType(expression);
    }

    appendConstant(expression.toString());

    appendTag(kind, false);
  }

  private void visitTypeDrivenExpression(Expression expression, 
                                         XQueryType drivingType,
                                         String label) 
  {    
    char kind = expression.getExpressionKind();

    appendTag(kind, true);

    if (options.PRINT_TYPES) {
      appendReturnType(expression);

      if (drivingType != null) {
        appendSequenceType(label, 
          XQueryTypePrimitives.getXQuerySequenceType(drivingType), 
          drivingType.toString());
      }
    }

    parentKind = kind;
    expression.getChildren().get(0).accept(this);

    appendTag(kind, false);
  }

  private void visitSimpleVariable(Variable variable) {

    char kind = variable.getExpressionKind();

    Map attributes = new HashMap();
    attributes.put(VariableAttributes.NAME, variable.getName().serialize());
    attributes.put(VariableAttributes.KIND, 
                   VARIABLE_KIND_NAME_MAP[variable.getVariableKind()]);

    appendTag(kind, attributes);
    
    if (options.PRINT_TYPES) {
      appendReturnType(variable);
    }

    appendTag(kind, false);
  }

  private void appendTag(char expressionKind, boolean open) {
    if (! open) {
      indents -= 1; 
    }

    buffer.append(indents());
    buffer.append(open ? EXPRESSION_KIND_OPEN_TAG_MAP[expressionKind] :
                         EXPRESSION_KIND_CLOSE_TAG_MAP[expressionKind]);

    if (open) {
      indents += 1; 
    }
  }

  private void appendTag(char expressionKind, Map attributes) {
    appendTag(expressionKind, attributes, true);
  }

  private void appendTag(char expressionKind, Map attributes, boolean open) {
    buffer.append(indents());
    buffer.append("<");
    buffer.append(EXPRESSION_KIND_NAME_MAP[expressionKind]);
    buffer.append(generateAttributes(attributes));
    if (open) {
      buffer.append(">").append(LS);
      indents += 1; 
    } 
    else {
      buffer.append("/>").append(LS);
    }
  }

  private void appendSequenceType(String label, 
                                  XQueryTypePrimitives.XQuerySequenceType sequenceType, 
                                  String typeToString) {
    buffer.append(indents());
    buffer.append("<");
    buffer.append(label);

    if (sequenceType != null) {
      buffer.append(" kind=\"");
      buffer.append(sequenceType.getKind());

      QName qName = sequenceType.getQName();
      if (qName != null) {
        appendQName(qName);
      }
      else 
        buffer.append("\"");

      buffer.append(" quantifier=\"");
      buffer.append(sequenceType.getQuantifier());
      buffer.append("\"");
    }

    buffer.append(">").append(LS);
    indents += 1; 

    appendConstant(typeToString);

    indents -= 1; 
    buffer.append(indents());
    buffer.append("</");
    buffer.append(label);
    buffer.append(">").append(LS);
  }

  private void appendReturnType(Expression expression) {
    XQueryType returnType = null;
    appendSequenceType(ExpressionFields.RETURN_TYPE, 
      XQueryTypePrimitives.getXQuerySequenceType(returnType), 
      (returnType == null ? NOT_TYPE_CHECKED_MSG : returnType.toString()));
  }

  private void appendConstant(String value) {
    buffer.append(indents());
    // A "]]>" in the value ends one section and starts another.
    buffer.append("<![CDATA[" + value.replace("]]>", "]]]]><![CDATA[>") + "]]>").append(LS);
  }

  private void appendQName(QName qName) {
    if (qName != null) {
      String namespaceURI = qName.getNamespaceURI();
      if (namespaceURI != null &&
          !"".equals(namespaceURI)) 
      {
        buffer.append("\" qName=\"p:");
        buffer.append(qName.getLocalPart());
        buffer.append("\" xmlns:p=\"");
        buffer.append(escape(namespaceURI));
      }
      else {
        buffer.append("\" qName=\"");
        buffer.append(qName.getLocalPart());
      }
      buffer.append("\""); 
    }
  }

  private String indents() {
    String result = null; 
    if (indents < indentsMap.size()) {
      result = (String)indentsMap.get(indents);
    }
    else {
      assert indentsMap.size() == indents; 
      result = indentsMap.get(indents-1) + TAB;
      indentsMap.add(result);
    }
    
    return result;
  }

  /**
   * New indices unique to the tree to normalized XML translator
   */
  private static class ExtendedExpressionIndices {
  
    private static final char WHERE_INDEX = 
      '\u001a';

    private static final char ORDERBY_EXPRESSION_INDEX =
      WHERE_INDEX + 1;    

    private static final char NODE_TEST_INDEX = 
      ORDERBY_EXPRESSION_INDEX + 1;

    private static final char GROUPBY_EXPRESSION_INDEX = 
      NODE_TEST_INDEX + 1;

    private static final char TYPE_SWITCH_CLAUSE_INDEX = 
      GROUPBY_EXPRESSION_INDEX + 1;

    private static final char CANDIDATE_TYPE_INDEX = 
      TYPE_SWITCH_CLAUSE_INDEX + 1;

    private static final char INDEX_INDEX = 
      CANDIDATE_TYPE_INDEX + 1;    

    private static final char PROBE_INDEX = 
      INDEX_INDEX + 1;    

    private static final char LIMIT_INDEX = 
      PROBE_INDEX + 1;
  }

  private static abstract class ExpressionFields {
    private static final String RETURN_TYPE = "returnType";
  }

  private static abstract class CastExpressionFields extends ExpressionFields {
    private CastExpressionFields() {}
  }

  private static abstract class ComplexConstantExpressionFields extends ExpressionFields {
    private ComplexConstantExpressionFields() {}
  }

  private static abstract class ConstantExpressionFields extends ExpressionFields {
    private ConstantExpressionFields() {}
  }

  private static abstract class ConvertSimpleOperandExpressionFields extends ExpressionFields {
    private ConvertSimpleOperandExpressionFields() {}

    private static final String TARGET_TYPE = "targetType";
  }

  private static abstract class FirstOrderExpressionFields extends ExpressionFields {
    private FirstOrderExpressionFields() {}

    private static final String OPERATOR = "operator";
    private static final String OPERATOR_RETURN_TYPE = "returnType";
    private static final String OPERATOR_PARAMETER_TYPE = "parameterType";
  }

  private static abstract class ForLetVariableFields extends ExpressionFields {
    private ForLetVariableFields() {}

    private static final String EXPECTED_TYPE = "expectedType";
  }

  private static abstract class InstanceOfExpressionFields extends ExpressionFields {
    private InstanceOfExpressionFields() {}

    private static final String INSTANCE_OF_TYPE = "instanceOfType";
  }

  private static abstract class PromoteTypeExpressionFields extends ExpressionFields {
    private PromoteTypeExpressionFields() {}

    private static final String TARGET_TYPE = "targetType";
  }

  private static abstract class TreatExpressionFields extends ExpressionFields {
    private TreatExpressionFields() {}
  }

  private static abstract class TypeMatchExpressionFields extends ExpressionFields {
    private TypeMatchExpressionFields() {}

    private static final String EXPECTED_TYPE = "expectedType";
  }

  private static abstract class VariableAttributes {
    private static final String NAME = "name";
    private static final String KIND = "kind";
  }

  private static abstract class FLWGDORAttributes {
    private static final String STABLE = "stable";
    private static final String COLLATION = "collation";
    private static final String DIRECTION = "direction";
    private static final String EMPTY_ORDER = "emptyOrder";
  }
  
  private static abstract class GroupByAttributes {
    private static final String GROUP_TUPLE_QNAME = "groupTupleQName";
    private static final String PARTITION_TUPLE_QNAME = "partitionTupleQName";
    private static final String GROUP_BY_TUPLE_QNAME = "groupByTupleQName";
  }
  
  private static abstract class NodeConstructorAttributes {
    private static final String KIND = "kind";
  }

  private static abstract class MatchAttributes {
    private static final String KIND_TEST = "kindTest";
    private static final String NAME_TEST = "nameTest";
    private static final String NS_DECL = "xmlns:p";
  }

  private static abstract class QuantifiedAttributes {
    private static final String QUANTIFIER = "quantifier";
  }
}
