package weblogic.xml.query.update.compiler;

import java.util.Collections;
import java.util.List;

/**
 * Sets a mutable variable to the value of an expression.
 */
public class MSet extends Instruction {
  private final ExpressionHandle m_value;
  private final MutableVariable m_var;

  /**
   * @param materialize true to read the whole value before the variable changes, as
   * needed when the expression reads the variable it sets; the interpreter reads every
   * value whole, so it keeps no flag
   */
  public MSet(ExpressionHandle value, MutableVariable var, boolean materialize) {
    m_value = value;
    m_var = var;
  }

  public ExpressionHandle getValue() {
    return m_value;
  }

  public MutableVariable getVariable() {
    return m_var;
  }

  public List<ExpressionHandle> getExpressionHandles() {
    return Collections.singletonList(m_value);
  }

  public Instruction copy() {
    return new MSet(new ExpressionHandle(m_value.getExpression().copy()), m_var, true);
  }
}
