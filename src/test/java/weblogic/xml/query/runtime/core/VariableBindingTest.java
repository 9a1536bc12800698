/*
 * Tests VariableBinding, which links an external variable to one or more run-time variables. Calls
 * go in this order: bind an iterator, open the binding, then read through an RTVariable. A later
 * bind replaces the value without opening again. The type check chosen by TypeMatchKind happens
 * while the value is read, not when it is bound. With its fourth constructor argument true, the
 * binding shares a value that can be read only once among several run-time variables. Opening
 * before any bind fails, with a static error for a named variable and a dynamic error for the
 * context item.
 */
package weblogic.xml.query.runtime.core;

import static org.junit.Assert.*;

import org.junit.Test;

import weblogic.xml.query.compiler.CompilerConstants;
import weblogic.xml.query.compiler.ExternalVariable;
import weblogic.xml.query.exceptions.XQueryDynamicException;
import weblogic.xml.query.exceptions.XQueryStaticException;
import weblogic.xml.query.exceptions.XQueryTypeException;
import weblogic.xml.query.runtime.core.VariableBinding.TypeMatchKind;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.tokens.TokenFactory;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.DefaultTokenIterator;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

public class VariableBindingTest {
  private final Context ctx = new Context();
  private final TokenFactory tf = ctx.getTokenFactory();

  /**
   * A declared type of null means the variable was declared without a type.
   */
  private ExternalVariable var(String name, XQueryType declared) {
    return new ExternalVariable(ctx, tf.createQName(name), declared);
  }

  /** A value that can be read only once, as a parser's stream. */
  private static TokenIterator once(final Token... tokens) {
    // m_next is never reset, so a second reader would get nothing unless the binding materializes
    // the value.
    return new DefaultTokenIterator() {
      private int m_next;

      protected Token fetchNext() {
        return m_next < tokens.length ? tokens[m_next++] : null;
      }
    };
  }

  /**
   * Joins the serialized atomic tokens with single spaces; the iterator is opened and closed
   * around the reading.
   */
  private static String read(TokenIterator it) throws Exception {
    StringBuilder sb = new StringBuilder();
    it.open();
    for (Token t = it.next(); t != null; t = it.next())
      sb.append(sb.length() > 0 ? " " : "").append(((AtomicToken)t).serialize());
    it.close();
    return sb.toString();
  }

  @Test
  public void declaredTypeChecksTheValueWhenRead() throws Exception {
    RTVariable rt = new RTVariable("n#0");
    // One run-time variable, no materialization, and a check against the full declared type
    // xs:integer.
    VariableBinding b = new VariableBinding(var("n", XQueryType.INTEGER), new RTVariable[] {rt},
        ctx, false, TypeMatchKind.DECLARED_TYPE);
    b.bind(new ConstantIterator(ctx, tf.createInteger(7)));
    b.open();
    assertEquals("7", read(rt));

    // Rebinding works without reopening, and the string fails the check only when rt is read; the
    // message quotes the value.
    b.bind(new ConstantIterator(ctx, tf.createString("seven")));
    try {
      read(rt);
      fail();
    } catch (XQueryTypeException e) {
      assertTrue(e.getMessage().contains("seven"));
    }

    // Two integers break the single-item cardinality of xs:integer, and the message names that
    // type.
    b.bind(new ConstantIterator(ctx, tf.createInteger(1), tf.createInteger(2)));
    try {
      read(rt);
      fail();
    } catch (XQueryTypeException e) {
      assertTrue(e.getMessage().contains("xs:integer"));
    }
  }

  @Test
  public void primeTypeAcceptsAnyNumberOfItems() throws Exception {
    RTVariable rt = new RTVariable("n#0");
    // The prime type checks only the item type, so the two integers pass.
    VariableBinding b = new VariableBinding(var("n", XQueryType.INTEGER), new RTVariable[] {rt},
        ctx, false, TypeMatchKind.DECLARED_PRIME_TYPE);
    b.bind(new ConstantIterator(ctx, tf.createInteger(1), tf.createInteger(2)));
    b.open();
    assertEquals("1 2", read(rt));

    // A variable declared without a type is not checked.
    VariableBinding untyped = new VariableBinding(var("m", null), new RTVariable[] {rt},
        ctx, false, TypeMatchKind.DECLARED_PRIME_TYPE);
    untyped.bind(new ConstantIterator(ctx, tf.createString("x")));
    assertEquals("x", read(rt));
  }

  @Test
  public void materializationGivesEachRunTimeVariableTheWholeValue() throws Exception {
    RTVariable a = new RTVariable("n#0"), b = new RTVariable("n#1");
    VariableBinding binding = new VariableBinding(var("n", null), new RTVariable[] {a, b},
        ctx, true, TypeMatchKind.DECLARED_TYPE);
    // Although the iterator can be read only once, each of the two run-time variables reads "x y".
    binding.bind(once(tf.createString("x"), tf.createString("y")));
    binding.open();
    assertEquals("x y", read(a));
    assertEquals("x y", read(b));
    binding.close();
  }

  @Test
  public void openBeforeBindRaises() throws Exception {
    // A named variable opened before any bind raises a static exception whose message contains its
    // name.
    VariableBinding external = new VariableBinding(var("n", null), new RTVariable[0], ctx, false,
        TypeMatchKind.NONE);
    try {
      external.open();
      fail();
    } catch (XQueryStaticException e) {
      assertTrue(e.getMessage().contains("n"));
    }
    // The context-item variable raises a dynamic exception instead.
    VariableBinding dot = new VariableBinding(new ExternalVariable(ctx, CompilerConstants.DOT_VAR, null),
        new RTVariable[0], ctx, false, TypeMatchKind.NONE);
    try {
      dot.open();
      fail();
    } catch (XQueryDynamicException e) {
      // the context item is undefined
    }
  }
}
