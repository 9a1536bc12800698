/*
 * Tests UnmarshalBase, which turns an XQuery token stream into a Java value for a declared XQuery
 * type and target class. Atomic sequences become arrays or single values, and one element stream
 * becomes a DOM Element, an XmlObject or an SDO DataObject. The iterator's open state shows who
 * owns it: one passed in unopened ends closed, while one the caller opened stays open. A type and
 * class that do not fit are rejected when create is called.
 */
package weblogic.xml.query.adapter.java.marshal;

import static org.junit.Assert.*;

import commonj.sdo.DataObject;

import java.io.StringReader;

import org.apache.xmlbeans.XmlObject;
import org.junit.Test;
import org.w3c.dom.Element;

import weblogic.xml.query.adapter.java.exceptions.JavaAdapterException;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.parsers.Parser;
import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.tokens.TokenFactory;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

public class UnmarshalBaseTest {
  private final Context ctx = new Context();
  private final TokenFactory tf = ctx.getTokenFactory();
  /**
   * This is the sequence type used for int[] targets; emptyStream shows it also accepts zero
   * items.
   */
  private static final XQueryType INTS = XQueryType.of(XQueryType.INT, XQueryType.QUANT_STAR);

  /**
   * Creates an unmarshaller with the test's class loader and null as the last argument, then runs
   * it against the shared context.
   */
  private Object unmarshal(XQueryType type, Class clazz, TokenIterator tokens)
    throws XQueryException {
    return UnmarshalBase.create(type, clazz, getClass().getClassLoader(), null)
      .unmarshal(ctx, tokens);
  }

  /**
   * A fresh parser is made on each call, because an iterator is used up once it is read. Element a
   * and child b are in urn:t, child c has no namespace, and a carries attribute x.
   */
  private TokenIterator element() throws XQueryException {
    return Parser.createParser(new StringReader(
      "<t:a xmlns:t='urn:t' x='1'><t:b>hi</t:b><c>2</c></t:a>"), ctx, tf);
  }

  @Test
  public void atomicItems() throws Exception {
    TokenBuffer buf = new TokenBuffer();
    // Integer tokens go in, although the declared item type is int.
    for (int i = 1; i <= 3; i++)
      buf.add(tf.createInteger(i));
    TokenIterator ints = buf.iterator();
    assertArrayEquals(new int[] {1, 2, 3}, (int[]) unmarshal(INTS, int[].class, ints));
    // The iterator was handed over unopened, and unmarshal leaves it closed.
    assertFalse(ints.isOpen());

    buf = new TokenBuffer();
    buf.add(tf.createString("x"));
    buf.add(tf.createString("y"));
    TokenIterator strings = buf.iterator();
    // The caller opens this one; for the single-valued STRING type only the first item, x, is
    // returned, and the iterator stays open.
    strings.open();
    assertEquals("x", unmarshal(XQueryType.STRING, String.class, strings));
    assertTrue(strings.isOpen());
  }

  @Test
  public void emptyStream() throws Exception {
    // An empty stream gives null for a single String and an empty array for the int sequence.
    assertNull(unmarshal(XQueryType.STRING, String.class, new TokenBuffer().iterator()));
    assertEquals(0, ((int[]) unmarshal(INTS, int[].class, new TokenBuffer().iterator())).length);
  }

  @Test
  public void elements() throws Exception {
    Element e = (Element) unmarshal(XQueryType.ANYELEMENT, Element.class, element());
    assertEquals("urn:t", e.getNamespaceURI());
    assertEquals("1", e.getAttribute("x"));
    assertEquals("hi", e.getElementsByTagNameNS("urn:t", "b").item(0).getTextContent());
    // The no-namespace child c is found with a null namespace in DOM.
    assertEquals("2", e.getElementsByTagNameNS(null, "c").item(0).getTextContent());

    XmlObject x = (XmlObject) unmarshal(XQueryType.ANYELEMENT, XmlObject.class, element());
    assertEquals("a", x.getDomNode().getLocalName());
    assertEquals(1, x.selectChildren("urn:t", "b").length);
    // XmlBeans uses "" for no namespace.
    assertEquals(1, x.selectChildren("", "c").length);

    DataObject d = (DataObject) unmarshal(XQueryType.ANYELEMENT, DataObject.class, element());
    // In the SDO form, children b and c are reached by local name alone, and each gives a list of
    // text values.
    assertEquals("hi", d.getList("b").get(0));
    assertEquals("2", d.getList("c").get(0));
  }

  @Test
  public void typeMismatch() throws Exception {
    try {
      // This mismatch is caught in create itself, before any tokens or class loader are needed.
      UnmarshalBase.create(XQueryType.STRING, Integer.class, null, null);
      fail();
    }
    catch (JavaAdapterException e) {
      assertSame(JavaAdapterException.JAVA_ADAPTER_PARAMETER_TYPE_NATIVE_TYPE_MISMATCH,
                 e.getErrorCode());
    }
  }
}
