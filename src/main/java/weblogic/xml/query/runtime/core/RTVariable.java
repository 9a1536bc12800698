package weblogic.xml.query.runtime.core;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.xdbc.iterators.DefaultTokenIterator;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * The run-time form of one reference to a variable: an iterator over the value
 * bound to it. Opening it opens the bound value.
 */
public class RTVariable extends DefaultTokenIterator {
  private final String m_name;
  private TokenIterator m_value;

  public RTVariable(String name) {
    m_name = name;
  }

  public String getName() {
    return m_name;
  }

  /** Binds the value read from the next open on. */
  public void bind(TokenIterator value) {
    m_value = value;
  }

  protected void onOpen() throws XQueryException {
    if (m_value == null)
      throw new IllegalStateException("Unbound run-time variable " + m_name);
    m_value.open();
  }

  protected Token fetchNext() throws XQueryException {
    return m_value.next();
  }

  protected void onClose() throws XQueryException {
    if (m_value != null)
      m_value.close();
  }

  public String toString() {
    return m_name;
  }
}
