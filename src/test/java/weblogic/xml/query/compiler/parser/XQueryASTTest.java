/*
 * Tests XQueryAST nodes. Text and type fall back to the node's token, token ranges are read from a
 * token list reachable from child nodes, getTokenAt checks its bounds, and the visitor calls
 * before and after each node with its depth, covering children and next siblings. A last test
 * shows that an ANTLR lexer told to build XQueryToken objects yields tokens a node can be
 * initialized from.
 */
package weblogic.xml.query.compiler.parser;

import static org.junit.Assert.*;

import antlr.CharScanner;
import antlr.LexerSharedInputState;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class XQueryASTTest {

  /**
   * A node initialized from one token takes that token's index as both its minimum and maximum.
   */
  private static XQueryAST node(XQueryToken t) {
    XQueryAST n = new XQueryAST();
    n.initialize(t);
    return n;
  }

  @Test
  public void tokensTextTypeRangesAndVisit() {
    List tokens = new ArrayList();
    for (int i = 0; i < 5; i++) {
      // Types are 10 to 14 and texts are t0 to t4, and each index equals the token's position in
      // the list, so getTokenAt(i) maps straight onto tokens.get(i).
      XQueryToken t = new XQueryToken(10 + i, "t" + i);
      t.setIndex(i);
      tokens.add(t);
    }

    XQueryAST a = node((XQueryToken) tokens.get(1));
    XQueryAST b = node((XQueryToken) tokens.get(3));
    assertEquals("t1", a.getText());
    assertEquals(11, a.getType());
    assertEquals(1, a.getMinTokenIndex());
    assertEquals(1, a.getMaxTokenIndex());
    // A node's own text and type win over its token's; clearing them falls back again.
    b.setText("own");
    b.setType(XQueryAST.Type.VAR_REF);
    assertEquals("own", b.getText());
    assertEquals(XQueryAST.Type.VAR_REF, b.getType());
    b.setText(null);
    // A null text and a type of 0 count as unset, so the node falls back to token t3's text and
    // type 13.
    b.setType(0);
    assertEquals("t3", b.getText());
    assertEquals(13, b.getType());

    XQueryAST root = new XQueryAST();
    root.initialize(XQueryAST.Type.FLWOR_EXPR, "flwor");
    // A node built from a type and text has no token, so its line is -1, it has no tokens, and
    // getTokenAt throws IllegalArgumentException.
    assertEquals(-1, root.getLine());
    assertTrue(root.getTokens().isEmpty());
    try {
      root.getTokenAt(0);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    root.addChild(a);
    root.addChild(b);
    // The range 1 to 3 is inclusive, so getTokens() equals subList(1, 4).
    root.setMinMaxTokenIndex(1, 3);
    root.setTokenList(tokens);
    assertEquals(tokens.subList(1, 4), root.getTokens());
    // The list was set only on the root, yet child b gets its own single token t3 from it.
    assertEquals(Arrays.asList(tokens.get(3)), b.getTokens());
    assertSame(tokens.get(2), root.getTokenAt(2));
    try {
      // Index 4 lies outside 1 to 3 and is rejected.
      root.getTokenAt(4);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      // A maximum of 0, below the minimum of 1, is rejected.
      root.setMaxTokenIndex(0);
      fail();
    } catch (IllegalArgumentException expected) {
    }

    XQueryAST sibling = new XQueryAST();
    sibling.initialize(XQueryAST.Type.WHERE_CLAUSE, "where");
    root.setNextSibling(sibling);
    final StringBuilder seen = new StringBuilder();
    // Root and sibling are at depth 0 and the children at depth 1. Each node's previsit comes
    // before its children and its postvisit after them, and the next sibling follows the root's
    // postvisit.
    root.visit(new XQueryAST.Visitor() {
      public void visit(XQueryAST n, int precedence, int depth) {
        seen.append(precedence == PREVISIT ? "<" : ">").append(n.getText()).append(depth).append(' ');
      }
    });
    assertEquals("<flwor0 <t11 >t11 <t31 >t31 >flwor0 <where0 >where0 ", seen.toString());
  }

  @Test
  public void lexerMakesXQueryTokens() throws Exception {
    CharScanner lexer = new CharScanner(new LexerSharedInputState(new StringReader("x"))) {
      public antlr.Token nextToken() {
        // makeToken builds an instance of whatever token class is set below, with type 7.
        return makeToken(7);
      }
    };
    // Setting the class name makes makeToken build XQueryToken objects, and initialize takes the
    // result as a plain ANTLR token.
    lexer.setTokenObjectClass(XQueryToken.class.getName());
    XQueryAST n = new XQueryAST();
    n.initialize(lexer.nextToken());
    assertEquals(7, n.getType());
  }
}
