/*
 * Holds the routine forms of an operator implemented as an XQSE routine: the parsed routine given
 * at construction, a normalized routine set later, and a prepared routine built on demand from the
 * normalized one. getPreparedRoutine copies the normalized routine for the context, generates its
 * code, sanity-checks it against the operator's side-effect flag, then caches it.
 * getDependencyOperators and getOperatorRefs both collect the first-order expressions found in a
 * routine's instructions. getDependencyOperators reads only the normalized routine, so
 * setNormalizedRoutine must run before it, while getOperatorRefs falls back to the parsed routine.
 */
package weblogic.xml.query.operators;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.compiler.FirstOrderExpression;
import weblogic.xml.query.compiler.tools.ExpressionKindFilter;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.update.compiler.UVMRoutine;
import weblogic.xml.query.update.compiler.tools.ExpressionFilteringInstructionTraversal;
import weblogic.xml.query.update.rewriting.UVMUtils;
import weblogic.xml.query.xdbc.Context;

public class XQSEImplementationDetails implements ImplementationDetails {

  private final Operator m_operator;
  private boolean m_hasErrors;
  private final UVMRoutine m_parsedRoutine;
  private UVMRoutine m_normalizedRoutine;
  private UVMRoutine m_preparedRoutine;
  
  /**
   * The error flag starts false, and the normalized and prepared routines start null until set or
   * built.
   */
  public XQSEImplementationDetails(Operator operator, UVMRoutine parsedRoutine) {
    m_operator = operator;
    m_parsedRoutine = parsedRoutine;
    m_hasErrors = false;
  }
  
  public Implementation getImplementation() {
    return Implementation.XQSE;
  }

  public Operator getOperator() {
    return m_operator;
  }

  public void setAnnotation(OperatorAnnotation annotation) {
    // Annotations are ignored for routines.
  }

  public UVMRoutine getParsedRoutine() {
    return m_parsedRoutine;
  }
  
  public void setNormalizedRoutine(UVMRoutine normalizedRoutine) {
    m_normalizedRoutine = normalizedRoutine;
  }
  
  public UVMRoutine getNormalizedRoutine() {
    return m_normalizedRoutine;
  }
  
  /**
   * Once cached, the routine is returned for any later context, so the context from the first
   * successful call decides the prepared result.
   */
  public UVMRoutine getPreparedRoutine(Context context) throws XQueryException {
    if(m_preparedRoutine==null) {
      // Kept only once prepared and checked, so a failed preparation is tried again.
      UVMRoutine preparedRoutine = UVMUtils.copyPrep(m_normalizedRoutine, context);
      UVMUtils.codeGen(preparedRoutine, context);
      UVMUtils.sanityCheck(preparedRoutine, m_operator.hasSideEffects());
      m_preparedRoutine = preparedRoutine;
    }
    return m_preparedRoutine;
  }

  public Set<Operator> getDependencyOperators() throws XQueryException {
    ExpressionFilteringInstructionTraversal foExtractor = new ExpressionFilteringInstructionTraversal(ExpressionKindFilter.Factory.createFilter(Expression.FIRSTORDER));
    // The result is a HashSet, so an operator called from several places in the routine appears
    // once.
    Set<Expression> foExprs = foExtractor.filter(m_normalizedRoutine.createIterator());
    
    Set<Operator> result = new HashSet<Operator>();
    for (Expression e : foExprs) {
      result.add(((FirstOrderExpression) e).getOperator());
    }
    
    return result;
  }

  /**
   * With distinct set, each Ref gets a null source location, so references differ only by operator
   * name and argument count; with an error flag set, nothing is collected.
   */
  public Set<Operator.Ref> getOperatorRefs(boolean distinct) {
    if (m_hasErrors)
      return Collections.emptySet();
    
    // Use the normalized routine when normalization has produced one, otherwise the parsed routine.
    UVMRoutine routineForDependencyAnalysis = m_normalizedRoutine != null ? m_normalizedRoutine : m_parsedRoutine;
    Set<Expression> foExprs;
    try {
      ExpressionFilteringInstructionTraversal foExtractor = new ExpressionFilteringInstructionTraversal(ExpressionKindFilter.Factory.createFilter(Expression.FIRSTORDER));
      foExprs = foExtractor.filter(routineForDependencyAnalysis.createIterator());
    } catch (XQueryException e) {
      // The traversal's checked failure is rethrown unchecked because this method declares no
      // checked exceptions.
      throw new IllegalStateException(e);
    }
    
    Set<Operator.Ref> result = new HashSet<Operator.Ref>();
    for (Expression e : foExprs) {
      FirstOrderExpression foe = (FirstOrderExpression)e;
      result.add(new Operator.Ref(foe.getOperatorName(),
                         foe.getArguments().size(),
                         distinct ? null : foe.getSourceLocation()));
    }
    
    return result;
  }
  
  public void setHasErrors(boolean hasErrors) {
    m_hasErrors = hasErrors;
  }

  public boolean hasErrors() {
    return m_hasErrors;
  }
}
