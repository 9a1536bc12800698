/*
 * Checks what a debug listener tracks while an XQuery runs: how many distinct source lines it
 * reports through newLine, which operator frame is current, and which variables are visible at the
 * current location. LineCounter overrides only newLine, so its count comes entirely from the
 * listener's own handling of at calls. The helpers build source locations, LET variables all named
 * x with a scope range, and one-token values. The single test drives at, enter, set and exit in
 * that order and checks the listener's state after each step.
 */
package weblogic.xml.query.runtime.debug;

import static org.junit.Assert.*;

import java.util.Collections;

import org.junit.Test;

import weblogic.xml.query.compiler.ForLetVariable;
import weblogic.xml.query.compiler.Variable;
import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.tokens.common.BEA_QNameToken;
import weblogic.xml.query.tokens.common.BEA_StringToken;
import weblogic.xml.query.xdbc.Context;

public class DefaultDebugListenerTest {

  /** A debugger front end: counts the lines it is told of. */
  static class LineCounter extends DefaultDebugListener {
    /**
     * Incremented once per newLine call, so it counts line changes rather than at calls.
     */
    int m_lines;

    public void newLine() {
      m_lines++;
    }
  }

  /**
   * Only URI, line and column matter to these checks; the last two location arguments are left at
   * 0.
   */
  private static XQuerySourceLocation loc(String uri, int line, int col) {
    return new XQuerySourceLocation(uri, line, col, 0, 0);
  }

  /**
   * Every variable made here has the same name x, so two of them in overlapping scopes compete for
   * that name; the scope runs from (line, col) to column 1 of endLine.
   */
  private static Variable var(Context ctx, String uri, int line, int col, int endLine) {
    Variable v = new ForLetVariable(ctx, new BEA_QNameToken("x", ""), null, Variable.LET);
    v.setSourceLocation(loc(uri, line, col));
    v.setScope(loc(uri, line, col), loc(uri, endLine, 1));
    return v;
  }

  private static TokenBuffer value(String s) {
    TokenBuffer b = new TokenBuffer();
    b.add(new BEA_StringToken(s));
    return b;
  }

  @Test
  public void linesFramesAndVisibleVariables() throws Exception {
    Context ctx = new Context();
    LineCounter l = new LineCounter();
    Operator f = new Operator(new BEA_QNameToken("f", "urn:t"), (char) 2, null);
    Variable outer = var(ctx, "q.xq", 3, 5, 6);
    Variable inner = var(ctx, "q.xq", 4, 9, 5);

    l.at(loc("q.xq", 1, 1));
    l.at(loc("q.xq", 1, 7));
    assertEquals(1, l.m_lines);
    l.at(loc("q.xq", 3, 1));
    assertEquals(2, l.m_lines);

    l.enter(f);
    assertSame(f, l.getCurrentOperator());
    l.set(outer, value("a").iterator());
    l.set(inner, value("b").iterator());
    assertEquals(Collections.singleton(outer), l.getVisibleVariables());
    // Lookup by name finds the visible x, which is outer at this point.
    assertSame(outer, l.getVariable("x"));
    l.at(loc("q.xq", 4, 1));
    // The later same-named variable hides the earlier one.
    assertEquals(Collections.singleton(inner), l.getVisibleVariables());
    // getValue returns the tokens bound by set, here the single string token b.
    assertEquals("b", ((BEA_StringToken) l.getValue(inner).get(0)).getStringValue());

    // A new URI on the same line is a new line, and its scopes are other ones.
    l.at(loc("lib.xq", 4, 1));
    assertEquals(4, l.m_lines);
    assertEquals("lib.xq", l.currentSourceUri());
    assertTrue(l.getVisibleVariables().isEmpty());

    l.at(loc("q.xq", 6, 1));
    assertEquals(Collections.singleton(outer), l.getVisibleVariables());
    // Leaving f clears the current operator, and the variables bound in that frame are no longer
    // visible.
    l.exit(f);
    assertNull(l.getCurrentOperator());
    assertTrue(l.getVisibleVariables().isEmpty());
  }
}
