/*
 * Reads an instruction stream to its end. It passes the expression of each handle of each
 * instruction to the filter, and gathers what the filter returns into one ordered set.
 */
package weblogic.xml.query.update.compiler.tools;

import java.util.LinkedHashSet;
import java.util.Set;

import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.compiler.tools.ExpressionKindFilter;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.update.compiler.ExpressionHandle;
import weblogic.xml.query.update.compiler.Instruction;
import weblogic.xml.query.update.compiler.UVMIterator;

/**
 * Collects, over all instructions of a stream, the expressions a filter selects.
 */
public class ExpressionFilteringInstructionTraversal {
  private final ExpressionKindFilter m_filter;

  public ExpressionFilteringInstructionTraversal(ExpressionKindFilter filter) {
    m_filter = filter;
  }

  /**
   * Consumes the iterator, which cannot be read again. A LinkedHashSet keeps expressions in the
   * order found, instruction by instruction and handle by handle, and holds an expression selected
   * twice only once.
   */
  public Set<Expression> filter(UVMIterator instructions) throws XQueryException {
    Set<Expression> result = new LinkedHashSet<Expression>();
    for (Instruction i = instructions.next(); i != null; i = instructions.next()) {
      for (ExpressionHandle h : i.getExpressionHandles())
        result.addAll(m_filter.filter(h.getExpression()));
    }
    return result;
  }
}
