/*
 * Checks that BasicXTokenFactory builds XXDM element tokens holding what was passed in, and that
 * an element can be read as token streams. One element is built with a QName, type, one attribute,
 * a text child, a typed value and update kind 2. The test then reads its accessors, its attribute,
 * typed value and children iterators, and its full source stream.
 */
package weblogic.xml.query.update.xxdm.basic;

import static org.junit.Assert.*;

import org.junit.Test;

import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.schema.XMLSchemaType;
import weblogic.xml.query.tokens.BooleanToken;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.update.xxdm.XAtomicToken;
import weblogic.xml.query.update.xxdm.XAttributeToken;
import weblogic.xml.query.update.xxdm.XElementToken;
import weblogic.xml.query.update.xxdm.XToken;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

public class BasicXTokenFactoryTest {

    private static final BasicXTokenFactory F = BasicXTokenFactory.INSTANCE;

    @Test
    public void elementCarriesWhatWasPassed() throws Exception {
        QNameToken name = F.createQName("ROW", "urn:t");
        XAtomicToken id = F.createXAtomic(F.createInteger(7), 1);
        TokenBuffer idValue = new TokenBuffer();
        idValue.add(id);
        XAttributeToken attr = F.createXAttribute(F.createQName("id"), XMLSchemaType.ANYSIMPLETYPE,
                                                  idValue, 1);
        TokenBuffer attrs = new TokenBuffer();
        attrs.add(attr);
        TokenBuffer children = new TokenBuffer();
        children.add(F.createText("v"));
        TokenBuffer typed = new TokenBuffer();
        typed.add(F.createXAtomic(F.createString("v"), 2));

        // Argument order: name, type, attributes, children, typed value, update kind.
        XElementToken e = F.createXElement(name, XMLSchemaType.ANYTYPE, attrs, children, typed, 2);

        // No nilled value was passed, so the element reports nilled as false with update kind 0.
        XAtomicToken nilled = e.getNilled();
        assertFalse(((BooleanToken) nilled.getValue()).getBooleanValue());
        assertEquals(0, nilled.getUpdateKind());
        assertEquals(name, e.getQName());
        assertEquals(XMLSchemaType.ANYTYPE, e.getTypeQName());
        assertEquals(2, e.getUpdateKind());
        assertEquals(XToken.XKind.ELEMENT, e.getXKind());
        assertEquals(Token.Kind.BEGIN_ELEMENT, e.getBeginKind());

        TokenIterator it = e.getAttributes();
        it.open();
        // The attribute comes back as the same token instance that was put in the buffer.
        assertSame(attr, it.next());
        assertNull(it.next());
        it = e.getTypedValue();
        it.open();
        assertEquals("v", ((XAtomicToken) it.next()).serialize());

        // the children, read back as a stream, twice
        for (int i = 0; i < 2; i++) {
            // getChildren is called anew on each pass, and both passes read the same single text
            // token.
            it = e.getChildren();
            it.open();
            assertEquals(Token.Kind.TEXT, it.next().getKind());
            assertNull(it.next());
            it.close();
        }

        // the element as a stream: begin, attribute node, children, end
        it = e.getSource();
        it.open();
        // In the source stream the attribute is a single FULL_NODE token rather than begin and end
        // attribute tokens, and the typed value does not appear.
        short[] kinds = {Token.Kind.BEGIN_ELEMENT, Token.Kind.FULL_NODE, Token.Kind.TEXT, Token.Kind.END_ELEMENT};
        for (short k : kinds) assertEquals(k, it.next().getKind());
        assertNull(it.next());
    }
}
