package weblogic.xml.query.update.compiler;

import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * Holds an expression of an instruction and, once generated, its code.
 */
public class ExpressionHandle {
  private final Expression m_expr;
  private TokenIterator m_code;

  public ExpressionHandle(Expression expr) {
    m_expr = expr;
  }

  public Expression getExpression() {
    return m_expr;
  }

  /** The iterator generated for the expression, or null before code generation. */
  public TokenIterator getCode() {
    return m_code;
  }

  public void setCode(TokenIterator code) {
    m_code = code;
  }
}
