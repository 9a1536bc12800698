package weblogic.xml.query.update.compiler;

import java.util.Collections;
import java.util.List;

/**
 * Ends the routine with the value of a mutable variable.
 */
public class Return extends Instruction {
  private final MutableVariable m_var;
  private final ExpressionHandle m_value;

  public Return(MutableVariable var) {
    m_var = var;
    m_value = new ExpressionHandle(var);
  }

  public MutableVariable getVariable() {
    return m_var;
  }

  /** The handle reading the variable. */
  public ExpressionHandle getValue() {
    return m_value;
  }

  public List<ExpressionHandle> getExpressionHandles() {
    return Collections.singletonList(m_value);
  }

  public Instruction copy() {
    return new Return(m_var);
  }
}
