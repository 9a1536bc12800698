package weblogic.xml.query.runtime.core;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.iterators.MaterializedTokenStream;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.xdbc.iterators.DefaultTokenIterator;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * A call of a user defined function: binds each argument to the run-time
 * variables of its parameter, then returns the tokens of the function's code.
 */
public class UserDefinedFunctionIterator extends DefaultTokenIterator {
  /** The code of a function body and the run-time variables of its parameters. */
  public static class CodeGenResult {
    private final RTVariable[][] m_variables;
    private final boolean[] m_materialization;
    private final TokenIterator m_code;

    /**
     * @param variables per parameter, the run-time variables of its references
     * @param materialization per parameter, whether its value must be kept to be read more than once
     * @param code the iterator of the body
     */
    public CodeGenResult(RTVariable[][] variables, boolean[] materialization, TokenIterator code) {
      m_variables = variables;
      m_materialization = materialization;
      m_code = code;
    }

    public RTVariable[][] getVariables() {
      return m_variables;
    }

    public boolean[] getMaterialization() {
      return m_materialization;
    }

    public TokenIterator getCode() {
      return m_code;
    }
  }

  private final CodeGenResult m_function;
  private final TokenIterator[] m_args;

  public UserDefinedFunctionIterator(CodeGenResult function, TokenIterator[] args) {
    m_function = function;
    m_args = args;
  }

  protected void onOpen() throws XQueryException {
    RTVariable[][] vars = m_function.getVariables();
    for (int i = 0; i < m_args.length; i++) {
      if (m_function.getMaterialization()[i]) {
        MaterializedTokenStream mts = MaterializedTokenStream.create().init(m_args[i]);
        m_args[i].open();
        for (RTVariable v : vars[i])
          v.bind(mts.createIterator());
      } else {
        for (RTVariable v : vars[i])
          v.bind(m_args[i]);
      }
    }
    m_function.getCode().open();
  }

  protected Token fetchNext() throws XQueryException {
    return m_function.getCode().next();
  }

  protected void onClose() throws XQueryException {
    m_function.getCode().close();
    for (int i = 0; i < m_args.length; i++)
      if (m_function.getMaterialization()[i])
        m_args[i].close();
  }
}
