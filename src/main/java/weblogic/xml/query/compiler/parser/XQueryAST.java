package weblogic.xml.query.compiler.parser;

import antlr.BaseAST;
import antlr.Token;
import antlr.collections.AST;

import java.util.ArrayList;
import java.util.List;

import weblogic.xml.query.compiler.Expression;

/**
 * A light-weight Abstract Syntax Tree node for W3C XQuery grammar.<p>
 *
 * <b>NOT THREAD SAFE</b>
 */
public final class XQueryAST
             extends BaseAST
{
  private static final long serialVersionUID = 568242032429788815L;

  /**
   * Type codes for the nodes of the parse tree.<p>
   *
   * Synthesized/non-terminal nodes are tagged with one of these
   * codes; a non-0 node type takes precedence over the type of
   * the token the node derived from.
   */
  public interface Type
  {
    // <code><b>$generate BEGIN {</b></code>
    int ABBREV_FORWARD_STEP = 244;
    int ABBREV_REVERSE_STEP = 245;
    int ADDITIVE_EXPR = 246;
    int AND_EXPR = 247;
    int ANY_KIND_TEST = 248;
    int ANY_KIND_TEST_TYPE = 249;
    int ATTRIBUTE_TEST = 77;
    int ATTRIBUTE_TEST_TYPE = 252;
    int AXIS_STEP = 253;
    int BASE_URI_DECL = 254;
    int BLOCK_DECL = 251;
    int BLOCK_STATEMENT = 250;
    int CASE_CLAUSE = 255;
    int CASE_CLAUSE_LIST = 256;
    int CAST_EXPR = 258;
    int CASTABLE_EXPR = 257;
    int CATCH_STATEMENT = 259;
    int COMMENT_TEST = 88;
    int COMMENT_TEST_TYPE = 261;
    int COMPARISON_EXPR = 262;
    int COMP_ATTR_CONSTRUCTOR = 263;
    int COMP_COMMENT_CONSTRUCTOR = 264;
    int COMP_DOC_CONSTRUCTOR = 265;
    int COMP_ELEM_BODY = 266;
    int COMP_ELEM_CONSTRUCTOR = 267;
    int COMP_PI_BODY = 268;
    int COMP_PI_CONSTRUCTOR = 269;
    int COMP_TEXT_CONSTRUCTOR = 270;
    int CONSTRUCTION_DECL = 271;
    int CONTEXT_ITEM_EXPR = 272;
    int DEFAULT_COLLATION_DECL = 273;
    int DEFAULT_NAMESPACE_DECL = 274;
    int DEFAULT_ORDERING_DECL = 275;
    int DIR_ATTRIBUTE = 276;
    int DIR_ATTRIBUTE_LIST = 277;
    int DIR_ATTR_VALUE = 278;
    int DIR_ATTR_VALUE_EMPTY = 279;
    int DIR_COMMENT_CONSTRUCTOR = 280;
    int DIR_ELEM_CONSTRUCTOR = 281;
    int DIR_ELEM_CONTENT = 282;
    int DIR_PI_CONSTRUCTOR = 283;
    int DIV = 97;
    int DOCUMENT_TEST = 284;
    int DOCUMENT_TEST_TYPE = 285;
    int ELEMENT_TEST = 104;
    int ELEMENT_TEST_TYPE = 286;
    int ENCLOSED_EXPR = 287;
    int ERROR = 362;
    int EXCEPT = 110;
    int EXPR_LIST = 288;
    int FILTER_EXPR = 289;
    int FLWOR_EXPR = 290;
    int FOR_CLAUSE = 291;
    int FOR_CLAUSE_EXPR = 292;
    int FORWARD_STEP = 293;
    int FUNCTION_CALL = 294;
    int FUNCTION_DECL = 295;
    int FUNCTION_NAME = 116;
    int IDIV = 120;
    int IF_EXPR = 296;
    int IF_STATEMENT = 297;
    int INSTANCE_OF_EXPR = 298;
    int INTERSECT = 127;
    int INTERSECT_EXCEPT_EXPR = 299;
    int ITERATE_STATEMENT = 301;
    int LET_CLAUSE = 302;
    int LET_CLAUSE_ASSIGNMENT = 303;
    int LIBRARY_MODULE = 304;
    int LOCAL_NAMESPACE_DECL = 305;
    int MAIN_MODULE = 306;
    int MINUS = 235;
    int MOD = 137;
    int MODULE = 138;
    int MODULE_DECL = 307;
    int MODULE_IMPORT = 308;
    int MULTIPLICATIVE_EXPR = 309;
    int NAME_TEST = 311;
    int NAMESPACE_DECL = 310;
    int OR_EXPR = 316;
    int ORDER_BY_CLAUSE = 312;
    int ORDERED_EXPR = 313;
    int ORDER_SPEC = 314;
    int ORDER_SPEC_LIST = 315;
    int PARAM = 317;
    int PARAM_LIST = 318;
    int PARENTHESIZED_EXPR = 319;
    int PATH_EXPR = 320;
    int PI_TEST = 321;
    int PI_TEST_TYPE = 322;
    int PLUS = 237;
    int POSITIONAL_VAR = 323;
    int PREDICATE = 324;
    int PREDICATE_LIST = 325;
    int PROCEDURE_DECL = 326;
    int PROLOG = 327;
    int QUANTIFIED_EXPR = 328;
    int QUANTIFIED_EXPR_LIST = 329;
    int QUERY_BODY = 330;
    int RANGE_EXPR = 331;
    int RELATIVE_PATH_EXPR = 332;
    int RETURN_CLAUSE = 333;
    int RETURN_STATEMENT = 342;
    int SCHEMA_ATTRIBUTE_TEST = 334;
    int SCHEMA_ATTRIBUTE_TEST_TYPE = 335;
    int SCHEMA_ELEMENT_TEST = 336;
    int SCHEMA_ELEMENT_TEST_TYPE = 337;
    int SCHEMA_IMPORT = 338;
    int SEQUENCE_TYPE = 339;
    int SET_STATEMENT = 340;
    int SINGLE_TYPE = 341;
    int STAR = 242;
    int TEXT_TEST = 174;
    int TEXT_TEST_TYPE = 343;
    int TREAT_EXPR = 344;
    int TRY_STATEMENT = 345;
    int TYPE_DECLARATION = 346;
    int TYPESWITCH_EXPR = 347;
    int UNARY_EXPR = 348;
    int UNION_EXPR = 349;
    int UNORDERED_EXPR = 350;
    int UPDATING_FUNCTION_DECL = 351;
    int VALIDATE_EXPR = 352;
    int VAR_DECL = 353;
    int VAR_REF = 354;
    int VERSION_DECL = 355;
    int WHERE_CLAUSE = 356;
    int WHILE_STATEMENT = 357;
    int XMLSPACE_DECL = 358;
    int X_INCLUDE = 200;
    int X_GROUP_BY_CLAUSE = 360;
    int X_GROUP_BY_CLAUSE2 = 361;
    // <code><b>$generate END }</b></code>
  }


  // Notified before and after the children of each node are visited.
  public interface Visitor
  {
    // order-of-visit flags.
    int PREVISIT = -1;
    int POSTVISIT = 1;

    /**
     * The second argument receives Visitor.PREVISIT or Visitor.POSTVISIT.
     */
    void visit(XQueryAST node, int precedence, int depth);
  }


  /** Value expression associated with this node. */
  private Expression  m_expression;

  /** Whether errors were suppressed during our creation. */
  private boolean     m_hasErrors;

  /** Lowest token index of all token associated with this node. */
  private int         m_minTokenIndex;

  /** Higest token index of all token associated with this node. */
  private int         m_maxTokenIndex;

  /**
   * String value of this node.<p>
   *
   * <b>Note</b>: when set, this value takes precedence over the text
   * of <tt><i>m_token</i></tt>.
   */
  private String      m_text;

  /** Token associated with this node. */
  private XQueryToken m_token;

  /**
   * Type code for this node.<p>
   *
   * <b>Note</b>: If non-0, this value is the preferred type value,
   * not the value assigned by the lexer for any
   * <tt><i>m_token</i></tt>.
   */
  private int         m_type;

  /** List of all tokens associated with parse of this AST. */
  private List        m_tokenList;


  //---------------------------------------------------------------
  // Public methods
  //---------------------------------------------------------------

  /** Answers the column # where this node "begins" in the original text. */
  public int getColumn()
  {
    // A synthesized node with no token reports -1.
    return (m_token != null) ? m_token.getColumn() : -1;
  }


  /**
   * Answers the XQuery expression associated with this node.<p>
   *
   * @return The {@link Expression} object or <tt>null</tt> if none
   * has been set.
   */
  public Expression getExpression()
  {
    return m_expression;
  }


  /** Answers the line # where this node "begins" in the original text. */
  public int getLine()
  {
    return (m_token != null) ? m_token.getLine() : -1;
  }


  /**
   * Answers the highest index token associated with this node.<p>
   *
   * @return -1 if the node was initialized without a token.
   *
   * @see #setMaxTokenIndex
   */
  public int getMaxTokenIndex()
  {
    return m_maxTokenIndex;
  }


  /**
   * Answers the lowest index token associated with this node.<p>
   *
   * @return <tt>Integer.MAX_VALUE</tt> if the node was initialized
   * without a token.
   *
   * @see #setMinTokenIndex
   */
  public int getMinTokenIndex()
  {
    return m_minTokenIndex;
  }


  /** Answers the textual value associated with this node. */
  public String getText()
  {
    // Explicit text wins over the token's text; with neither, the result is null.
    return (m_text != null) ? m_text : (m_token != null) ? m_token.getText() : null;
  }


  /** Answers the lexer token associated with this node. */
  public XQueryToken getToken()
  {
    return m_token;
  }


  /**
   * Answers the list of {@link XQueryToken}'s associated with this node.<p>
   *
   * @return A new list of the tokens from the min to the max token
   * index, inclusive.  If no tokens are associated with this node
   * the list is empty.
   *
   * @see #getMinTokenIndex
   * @see #getMaxTokenIndex
   */
  public List getTokens()
  {
    List tokens = new ArrayList();

    // For a synthesized node the minimum is Integer.MAX_VALUE and the maximum is -1, so this loop
    // does not run and the list is empty. If the range is non-empty, setTokenList must have been
    // called first, or m_tokenList is null and this throws.
    for(int i = getMinTokenIndex(); i <= getMaxTokenIndex(); i++) {
      tokens.add(m_tokenList.get(i));
    }

    return tokens;
  }


  /**
   * Answers the token at a given index from the token list.<p>
   *
   * @param index Index of the token to retrieve.
   *
   * @return The token at the specified index.
   *
   * @exception IllegalArgumentException If <tt><i>index</i></tt>
   * is outside the min and max token indexes of this node.
   *
   * @see #getTokens
   */
  public XQueryToken getTokenAt(int index)
  {
    // On a node with no tokens, the minimum is Integer.MAX_VALUE, so every index fails this first
    // check.
    if (index < getMinTokenIndex()) {
      throw new IllegalArgumentException(
        "index (" + index + ") " +
        "is less than the current " +
        "min index (" + m_minTokenIndex + ")"
      );
    }
    else if (index > getMaxTokenIndex()) {
      throw new IllegalArgumentException(
        "index (" + index + ") " +
        "is greater than the current " +
        "max index (" + m_maxTokenIndex + ")"
      );
    }

    return (XQueryToken) m_tokenList.get(index);
  }


  /** Answers the type of this node. */
  public int getType()
  {
    // Zero means "no override", so a type code of 0 can never be forced onto a node that has a
    // token.
    return (m_type != 0) ? m_type : (m_token != null) ? m_token.getType() : 0;
  }


  /** Answers whether errors were suppressed during construction. */
  public boolean hasErrors()
  {
    return m_hasErrors;
  }


  // Synthesized nodes: no token is associated yet.
  public void initialize(int type, String text)
  {
    // These sentinels make min greater than max, meaning "no tokens". On such a node,
    // setMaxTokenIndex rejects every index below Integer.MAX_VALUE and setMinTokenIndex rejects
    // every index above -1. Only setMinMaxTokenIndex can give it a real range.
    m_maxTokenIndex = -1;
    m_minTokenIndex = Integer.MAX_VALUE;
    // An empty string is stored as null, so getText still falls back to the token's text.
    m_text = (text != null && text.length() > 0) ? text : null;
    m_type = type;
  }

  // Not supported.
  public void initialize(AST ast)
  {
    // Nodes cannot be initialized by copying another AST.
    throw new IllegalStateException();
  }

  // Initialize nodes from the lexer - this is ANTLR's expectation.
  public void initialize(Token t)
  {
    // The lexer must produce XQueryToken instances or this cast fails. A node built from one token
    // spans exactly that token's index.
    m_token = (XQueryToken)t;
    m_minTokenIndex =
    m_maxTokenIndex = m_token.getIndex();
  }


  /** <b>NO CONTRACT</b> */
  public void setText(String value)
  {
    // Passing null makes getText fall back to the token's text again.
    m_text = value;
  }


  /** <b>NO CONTRACT</b> */
  public void setType(int type)
  {
    // Passing 0 makes getType fall back to the token's type again.
    m_type = type;
  }


  /** Nicely formatted for debug */
  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    // Shows a single index for one-token nodes. A node without tokens prints Integer.MAX_VALUE,
    // because the maximum of -1 is not greater than it.
    buf.append(super.toString() + " [" + m_minTokenIndex);
    if (m_maxTokenIndex > m_minTokenIndex)
      buf.append("-" + m_maxTokenIndex);
    buf.append("]");

    return buf.toString();
  }


  public void visit(Visitor v)
  {
    visit(v, 0);
  }


  //---------------------------------------------------------------
  // Package-methods
  //---------------------------------------------------------------

  void setExpression(Expression expression)
  {
    m_expression = expression;
  }

  void setHasErrors(boolean error)
  {
    m_hasErrors = error;
  }

  /**
   * Sets the highest index token associated with this node.<p>
   *
   * @param index A 0-based index value which is the index-value
   * of the higest token in the {@link #m_tokenList} collection.
   */
  void setMaxTokenIndex(int index)
  {
    // Keeps min <= max. With min 3, index 2 is rejected and index 3 gives a one-token range.
    if (index < m_minTokenIndex) {
      throw new IllegalArgumentException(
        "index (" + index + ") " +
        "is less than the current " +
        "min index (" + m_minTokenIndex + ")"
      );
    }

    m_maxTokenIndex = index;
  }


  void setMinTokenIndex(int index)
  {
    if (index > m_maxTokenIndex) {
      throw new IllegalArgumentException(
        "index (" + index + ") " +
        "is greater than the current " +
        "max index (" + m_maxTokenIndex + ")"
      );
    }

    m_minTokenIndex = index;
  }


  void setMinMaxTokenIndex(int mini, int maxi)
  {
    // Both bounds are replaced together, so no intermediate state is checked against stale values.
    if (mini > maxi) {
      throw new IllegalArgumentException(
        "min index (" + mini + ") > " +
        "max index (" + maxi + ")"
      );
    }

    m_minTokenIndex = mini;
    m_maxTokenIndex = maxi;
  }


  void setToken(XQueryToken t)
  {
    m_token = t;
  }


  void setTokenList(List tokenList)
  {
    // Pushes the same list down to every descendant, through each child's own recursion. Nodes
    // attached after this call do not receive it.
    m_tokenList = tokenList;

    XQueryAST child = (XQueryAST)getFirstChild();

    while (child != null) {
      child.setTokenList(tokenList);
      child = (XQueryAST)child.getNextSibling();
    }
  }


  //---------------------------------------------------------------
  // Private methods
  //---------------------------------------------------------------

  /**
   * Recursively invokes {@link Visitor#visit} on this node and
   * all next-siblings to this node.<p>
   *
   * @param v The visitor to notify for each AST node.
   * @param depth Depth of this node from the root.
   */
  private void visit(Visitor v, int depth)
  {
    // Visits this node and then each of its next siblings in a loop, so calling visit on a node
    // that has siblings also walks those siblings, at the same depth. Children are reached by
    // recursion, so the stack grows with tree depth, not with sibling count.
    XQueryAST n = this;

    do {
      // Each node gets PREVISIT before any of its children and POSTVISIT after all of them.
      v.visit(n, Visitor.PREVISIT, depth);

      XQueryAST c = (XQueryAST)n.getFirstChild();

      if (c != null) {
        c.visit(v, depth + 1);
      }
      v.visit(n, Visitor.POSTVISIT, depth);

      n = (XQueryAST)n.getNextSibling();
    }
    while (n != null);
  }
}
