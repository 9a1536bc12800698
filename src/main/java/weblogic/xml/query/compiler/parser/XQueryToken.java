package weblogic.xml.query.compiler.parser;

import antlr.CommonToken;

/**
 * A lexer token that also carries its 0-based position in the token
 * stream of the parse; {@link XQueryAST} keeps token index ranges
 * with it.
 */
public class XQueryToken
             extends CommonToken
{
  /** Position of this token in the token list of the parse. */
  private int m_index;


  /** For a lexer, which makes its tokens through this constructor. */
  public XQueryToken()
  {
  }


  public XQueryToken(int type, String text)
  {
    super(type, text);
  }


  /** Answers the position of this token in the token list. */
  public int getIndex()
  {
    return m_index;
  }


  public void setIndex(int index)
  {
    m_index = index;
  }
}
