package weblogic.xml.query.runtime.typing;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.exceptions.XQueryTypeException;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.FullNodeToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.DefaultTokenIterator;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * Passes its input on while checking it against a sequence type: each item's type
 * against the prime type, and the number of items against the quantifier. A
 * mismatch raises the type error when it is read.
 * The smallest working version for the engine's small type model: an atomic item
 * is typed by its type name, an element by element(), a namespace by namespace();
 * other nodes match only item().
 */
public class SeqTypeMatching extends DefaultTokenIterator {
  private static final XQueryType ITEM = XQueryType.ITEM_STAR.primeType();
  private static final XQueryType ELEMENT = XQueryType.ANYELEMENT;

  private final Context m_context;
  private final XQueryType m_type;
  private final XQuerySourceLocation m_location;
  private TokenIterator m_input;
  private int m_count;
  private int m_depth;

  /**
   * @param location where the checked value comes from, or null
   */
  public SeqTypeMatching(Context context, XQueryType type, XQuerySourceLocation location) {
    m_context = context;
    m_type = type;
    m_location = location;
  }

  /** Sets the input checked from the next open on. */
  public void setInput(TokenIterator input) {
    m_input = input;
  }

  protected void onOpen() throws XQueryException {
    m_count = 0;
    m_depth = 0;
    m_input.open();
  }

  protected Token fetchNext() throws XQueryException {
    Token token = m_input.next();
    if (token == null) {
      if (m_count < minCount())
        throw mismatch("a sequence of " + m_count + " items");
      return null;
    }
    if (m_depth == 0) {
      if (++m_count > maxCount())
        throw mismatch("a sequence of more than " + maxCount() + " items");
      if (!itemType(token).isSubtypeOf(m_type.primeType()))
        throw mismatch(token instanceof AtomicToken ? ((AtomicToken)token).serialize()
                       : Token.Kind.toString(token.getKind()));
    }
    if (Token.Kind.isBegin(token))
      m_depth++;
    else if (Token.Kind.isEnd(token))
      m_depth--;
    return token;
  }

  protected void onClose() throws XQueryException {
    m_input.close();
  }

  private XQueryType itemType(Token token) {
    short kind = token.getKind();
    if (Token.Kind.isSimple(kind)) {
      XQueryType t = m_context.getTypeManager().findType(token.getTypeQName());
      return t != null ? t : XQueryType.ANYATOMICTYPE;
    }
    if (kind == Token.Kind.FULL_NODE)
      kind = ((FullNodeToken)token).getBeginKind();
    if (kind == Token.Kind.BEGIN_ELEMENT)
      return ELEMENT;
    return kind == Token.Kind.NAMESPACE ? XQueryType.NAMESPACE : ITEM;
  }

  private int minCount() {
    int q = m_type.quantifier();
    return q == XQueryType.QUANT_ONE || q == XQueryType.QUANT_PLUS ? 1 : 0;
  }

  private int maxCount() {
    int q = m_type.quantifier();
    return q == XQueryType.QUANT_EMPTY ? 0
      : q <= XQueryType.QUANT_OPTIONAL ? 1 : Integer.MAX_VALUE;
  }

  private XQueryException mismatch(String value) {
    return XQueryTypeException.BAD_VAL_FOR_TYPE.create(value, m_type, m_location);
  }
}
