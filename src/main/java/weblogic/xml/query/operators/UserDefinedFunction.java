package weblogic.xml.query.operators;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import weblogic.xml.query.compiler.CodeGenData;
import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.compiler.FirstOrderExpression;
import weblogic.xml.query.compiler.ParameterVariable;
import weblogic.xml.query.compiler.tools.ExpressionKindFilter;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySystemException;
import weblogic.xml.query.runtime.core.RTVariable;
import weblogic.xml.query.runtime.core.UserDefinedFunctionIterator;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * An object representing a user defined function.  It contains the
 * function's name, parameters, and both the parsed and normalized
 * function bodies.
 */
public class UserDefinedFunction
  extends Operator
{
  private List       m_parameters;
  private Expression m_parse_body;
  private Expression m_norm_body;
  private Expression m_opt_body;
  private Boolean    m_isRecursive;
  private boolean    m_hasErrors;
  /**
   * True while this function is registered; true by default.
   */
  private boolean    m_isRegistered = true;
  
  /**
   * Constructs an UserDefinedFunction
   *
   * @param name the name of the UserDefinedFunction
   * @param parameters the parameters of the UserDefinedFunction
   * @param body the parsed body of the UserDefinedFunction
   */
  public UserDefinedFunction(QNameToken name, List parameters, Expression body) {
    super(name, '\u0002');
    m_parameters = parameters;
    m_parse_body = body;
    m_isRecursive = null;
    m_hasErrors = false;
  }

  /**
   *  Gets all UserDefinedFunctions invoked within this object's
   *  NormalizedBody.
   *
   *  @return all user functions invoked within this object
   */
  private Set getUsedFunctions() {
    if (m_norm_body != null) {
      return m_norm_body.getOperators();
    }
    else {
      return Collections.EMPTY_SET;
    }
  }

  /**
   * Retrieves this UserDefinedFunction's parsed body
   *
   * @return the parsed body
   */
  public Expression getParsedBody() {
    return m_parse_body;
  }

  /**
   * Retrieves this UserDefinedFunction's normalized body
   *
   * @return the normalized body
   */
  public Expression getNormalizedBody() {
    return m_norm_body;
  }

  /**
   * Retrieves this UserDefinedFunction's optimized body
   *
   * @return the optimized body
   */
  public Expression getOptimizedBody() {
    return m_opt_body;
  }

  public boolean isRegistered() { return m_isRegistered; }

  /** Get all of the operator references from the parsed expression tree. */
  public Set<Ref> getOperatorRefs(boolean distinct) {
    if(m_hasErrors)
      return Collections.EMPTY_SET;
    ExpressionKindFilter filter = ExpressionKindFilter.Factory.createFilter(Expression.FIRSTORDER);
    Set<Expression> foExpressions = filter.filter(m_parse_body);
    Set<Ref>        resultSet     = new LinkedHashSet<Ref>();
    for(Expression e : foExpressions) {
      FirstOrderExpression foe = (FirstOrderExpression)e;
      resultSet.add(new Ref(foe.getOperatorName(),
                            foe.getArguments().size(),
                            distinct ? null : foe.getSourceLocation()));
    }
    return resultSet;
  }
  
  /** Returns true if this UDF had errors in the parse. */
  public boolean hasErrors() {
    return m_hasErrors;
  }

  /** Sets the hasErrors flag. */
  public void setHasErrors(boolean hasErrors) {
    m_hasErrors = hasErrors;
  }

  /**
   * Sets this UserDefinedFunction's normalized body
   */
  public void setNormalizedBody(Expression body) {
    m_norm_body = body;
  }

  /**
   * Sets this UserDefinedFunction's optimized body
   */
  public void setOptimizedBody(Expression body) {
    m_opt_body = body;
  }

  /**
   * Register the function
   */
  public void setRegistered(boolean b) {
    m_isRegistered = b;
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
   * Determines if, in the transitive closure of all user functions, this
   * function invokes itself.
   *
   * @return true if this function is recursive, false otherwise
   */
  public boolean isRecursive() {
    if (m_isRecursive != null) {
      return m_isRecursive.booleanValue();
    }

    Set delta = getUsedFunctions();
    Set all   = new HashSet (delta);

    while (! delta.isEmpty()) {
      Set deltaPrim = delta;
      delta         = Collections.synchronizedSet (new HashSet ());
      for (Iterator iterator = deltaPrim.iterator(); iterator.hasNext();) {
        Object o = iterator.next ();
        if (o instanceof UserDefinedFunction)
          delta.addAll (((UserDefinedFunction)o).getUsedFunctions ());
      }
      if (delta.contains (this)) {
        m_isRecursive = new Boolean (true);
        return true;
      }

      delta.removeAll (all);
      all.addAll (delta);
    }

    m_isRecursive = new Boolean (false);
    return false;
  }

  /**
   *  Determines whether this operator may create new nodes or not.
   *
   *  @return true if this operator creates new nodes, false otherwise
   */
  @Override
  public boolean createsNewNodes () {
    return createsNewNodes (new HashSet ());
  }

  public boolean createsNewNodes (Set<UserDefinedFunction> seenUDFs) {
    if (seenUDFs.contains (this))
      return false;

    seenUDFs.add (this);
    if (m_opt_body != null)
      return m_opt_body.createsNewNodes (seenUDFs);
    else
      return m_norm_body.createsNewNodes (seenUDFs);
  }

  /**
   *  Determines whether this operator is statically
   *  known to ever yield functions or not.
   *
   *  @return true if this operator may yield functions, false otherwise
   */
  @Override
  public boolean isFunction () {
    return isFunction (new HashSet ());
  }

  public boolean isFunction (Set<UserDefinedFunction> seenUDFs) {
    if (seenUDFs.contains (this))
      return true;

    seenUDFs.add (this);
    if (m_opt_body != null)
      return m_opt_body.isFunction (seenUDFs);
    else
      return m_norm_body.isFunction (seenUDFs);
  }

  public UserDefinedFunctionIterator.CodeGenResult
  codeGen (Context context)
    throws XQueryException
  {
    if(m_opt_body==null) {
      if (isRecursive()) {
        throw XQuerySystemException.RECURSIVE_FUNCTION_DECL.create(name.serialize());
      } else {
        throw new IllegalStateException("Function is not optimized: "+name.serialize());
      }
    }
    // First generate code for the body.
    CodeGenData codeGenData = new CodeGenData (context);
    TokenIterator code = m_opt_body.codeGen (codeGenData);
    // Now generate code for the parameters.
    int parameterCount = m_parameters.size();
    RTVariable[][] variables = new RTVariable[parameterCount][];
    boolean[] mat = new boolean[parameterCount];
    for(int i = 0; i < parameterCount; ++i) {
      ParameterVariable var = (ParameterVariable)m_parameters.get(i);
      RTVariable[] rtVariables;
      boolean materialization;
      if(m_opt_body.usesVariable(var)) {
        rtVariables = var.getRTVariables(codeGenData);
        materialization = rtVariables.length > 1 ||
                          m_opt_body.usesInsideLoop(var) ||
                          (var.getAnnotation("force_mat")==Boolean.TRUE);
      } else {
        rtVariables = new RTVariable[0];
        materialization = false;
      }
      variables[i] = rtVariables;
      mat[i] = materialization;
    }
    return new UserDefinedFunctionIterator.CodeGenResult(variables, mat, code);
  }


}
