/*
 * Passes on a token stream from its first element onward: leading tokens are dropped until a
 * begin-element token or a full node that begins with one, then tokens are returned while a
 * begin/end depth count is kept. Once more end tokens than begin tokens have been seen, the stream
 * counts as finished. onOpen resets both state fields before opening the input.
 */
package weblogic.xml.query.xdbc.iterators;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQueryTypeException;
import weblogic.xml.query.tokens.FullNodeToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.types.XQueryType;

/**
 * Skip to first element token.
 */
public class SkipToFirstElementIterator extends DefaultTokenIterator {

  private boolean skip;
  private final String m_value;
  private final TokenIterator m_iter;
  private int numOfPairTokens;

  public SkipToFirstElementIterator(TokenIterator iter, String value) {
    m_iter = iter;
    m_value = value;
  }

  @Override
  protected void onOpen() throws XQueryException {
    skip = true;
    numOfPairTokens = 0;
    m_iter.open();
  }

  @Override
  protected void onClose() throws XQueryException {
    m_iter.close();
  }

  @Override
  protected Token fetchNext() throws XQueryException {
    Token token = null;
    int kind;

    // skip all tokens before the first start element token
    while (true)
    {
        // If the input runs out while skipping, the error shows m_value whole when it has at most
        // 13 characters, else its first 10 plus "...".
        token = m_iter.next();

      // input ended before any element was found
      if (skip && token == null)
        XQueryTypeException.BAD_VAL_FOR_TYPE
               .raise((m_value.length() <= 13) ? m_value : 
             (m_value.substring(0, 10) + "..."), XQueryType.ANYELEMENT);

      if (!skip) break;
      else {
            kind = token.getKind();
            // element start token, or a full node that begins with one
            if(kind == Token.Kind.BEGIN_ELEMENT ||
           (kind == Token.Kind.FULL_NODE) && 
                (((FullNodeToken)token).getBeginKind() == 
                  Token.Kind.BEGIN_ELEMENT)) {
        skip = false;
        break;
          }
      }
    }

    if (null == token)
      return null;

    // The first element counts as depth 1; for begin a, begin b, end b, end a, then another end
    // token, the count goes 1, 2, 1, 0, -1, and that last token is replaced by null.
    if (Token.Kind.isBegin(token))
      numOfPairTokens++;
      else if (Token.Kind.isEnd(token))
        numOfPairTokens--;

    // end of stream
    if (numOfPairTokens < 0)
      token = null;
    return token;
  }
}
