package weblogic.xml.query.operators;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.compiler.FirstOrderExpression;
import weblogic.xml.query.compiler.tools.ExpressionKindFilter;

public class XQueryImplementationDetails
  implements ImplementationDetails
{
  private Operator m_operator;
  private List     m_parameters;
  private Expression m_parsedBody;
  private Expression m_normalizedBody;
  private Expression m_optimizedBody;
  private Boolean    m_isRecursive;
  private boolean    m_hasErrors;
  private Set<Operator> m_usedOperators;

  public XQueryImplementationDetails(Operator operator, List parameters, Expression parsedBody) {
    m_operator   = operator;
    m_parameters = parameters;
    m_parsedBody = parsedBody;
  }

  public Implementation getImplementation() {
    return Implementation.XQUERY;
  }

  public Operator getOperator() {
    return m_operator;
  }

  /* (non-Javadoc)
   * @see weblogic.xml.query.operators.ImplementationDetails#setAnnotation(weblogic.xml.query.operators.OperatorAnnotation)
   */
  public void setAnnotation(OperatorAnnotation annotation) {
    // Annotations are ignored here.
  }
  
  /**
   * Retrieves this UserDefinedFunction's parameters
   *
   * @return the parameters.
   */
  public List getParameters() {
    return m_parameters;
  }

  /**
   * Retrieves this UserDefinedFunction's parsed body
   *
   * @return the parsed body
   */
  public Expression getParsedBody() {
    return m_parsedBody;
  }

  /**
   * Retrieves this UserDefinedFunction's normalized body
   *
   * @return the normalized body
   */
  public Expression getNormalizedBody() {
    return m_normalizedBody;
  }

  /**
   * Sets this UserDefinedFunction's normalized body
   */
  public void setNormalizedBody(Expression normalizedBody) {
    m_normalizedBody = normalizedBody;
  }

  /**
   * Retrieves this UserDefinedFunction's optimized body
   *
   * @return the optimized body
   */
  public Expression getOptimizedBody() {
    return m_optimizedBody;
  }


  
  /**
   * Sets this UserDefinedFunction's optimized body
   */
  public void setOptimizedBody(Expression optimizedBody) {
    m_optimizedBody = optimizedBody;
  }

  /** Returns true if this UDF had errors in the parse. */
  public boolean hasErrors() {
    return m_hasErrors;
  }

  /** Sets the hasErrors flag. */
  public void setHasErrors(boolean hasErrors) {
    m_hasErrors = hasErrors;
  }

  public Set<Operator> getUsedOperators() {
    if (m_usedOperators == null) {
      m_usedOperators = new LinkedHashSet<Operator>();
      ExpressionKindFilter filter = ExpressionKindFilter.Factory.createFilter(Expression.FIRSTORDER);
      Set<Expression> foExpressions = filter.filter(m_parsedBody);
      
      for (Expression e : foExpressions) {
        m_usedOperators.add(((FirstOrderExpression)e).getOperator());
      }
    }
    return m_usedOperators;
  }

}
