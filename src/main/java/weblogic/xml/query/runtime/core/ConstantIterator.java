/*
 * Replays a fixed token array: each open rewinds to the first token, and fetchNext returns them in
 * order, then null once all are used.
 */
package weblogic.xml.query.runtime.core;

import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.DefaultTokenIterator;

/**
 * Returns the given tokens, in order, on each opening.
 */
public class ConstantIterator extends DefaultTokenIterator {
  private final Token[] m_tokens;
  private int m_index;

  public ConstantIterator(Context context, Token... tokens) {
    m_tokens = tokens;
  }

  protected void onOpen() {
    m_index = 0;
  }

  protected Token fetchNext() {
    return m_index < m_tokens.length ? m_tokens[m_index++] : null;
  }
}
