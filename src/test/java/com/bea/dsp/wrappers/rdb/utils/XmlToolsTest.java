/*
 * Exercises XmlTools on real files in a temporary folder. The tests cover parsing with XInclude,
 * namespace-aware child lookups, findFirstElement over a list of elements, the two ways a bad
 * schema fails to load, and turning XmlBeans objects into DOM elements. The TemporaryFolder rule
 * gives each test a fresh directory.
 */
package com.bea.dsp.wrappers.rdb.utils;

import static org.junit.Assert.*;

import com.bea.dsp.wrappers.rdb.exceptions.RDBWrapperInternalException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XmlToolsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the file as UTF-8 and returns it, so its URL can be parsed; the relative href
     * part.xml resolves because both files sit in the same folder.
     */
    private File write(final String name, final String text) throws Exception
    {
        final File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void parseXmlResolvesXIncludeWithoutXmlBaseAndChildLookupsFindIt() throws Exception
    {
        write("part.xml", "<p xmlns='urn:a'><v>1</v></p>");
        final File main = write("main.xml",
            "<r xmlns='urn:a' xmlns:xi='http://www.w3.org/2001/XInclude'>"
            + "<xi:include href='part.xml'/><v>2</v><w xmlns=''/></r>");

        // After inclusion, the root's children are p (from part.xml), v holding 2, and w in no
        // namespace.
        final Document doc = XmlTools.parseXml(main.toURI().toURL(), XmlTools.createXmlParser());
        final Element root = doc.getDocumentElement();

        final Element p = XmlTools.getChild(root, "urn:a", "p");
        assertNotNull(p);
        // The included element has no xml:base attribute added.
        assertFalse(p.hasAttributeNS(XMLConstants.XML_NS_URI, "base"));
        // The lookups reach the v nested inside the included p, and they go in document order. So
        // the single value is 1 and the full list is 1 then 2.
        assertEquals("1", XmlTools.getChildValue(root, "urn:a", "v"));
        assertEquals(Arrays.asList("1", "2"), XmlTools.getChildrenValues(root, "urn:a", "v"));
        // A missing child gives the supplied default rather than null.
        assertEquals("d", XmlTools.getOptionalChildValue(root, "urn:a", "none", "d"));

        final List<Element> kids = new ArrayList<Element>();
        // The cast holds because main.xml has no whitespace text between its elements.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            kids.add((Element) n);
        }
        // Only the list members are examined; "" and null both mean no namespace.
        assertSame(kids.get(1), XmlTools.findFirstElement(kids, "urn:a", "v"));
        assertSame(kids.get(2), XmlTools.findFirstElement(kids, "", "w"));
        // With no namespace, v in urn:a does not match, so the result is null.
        assertNull(XmlTools.findFirstElement(kids, null, "v"));
    }

    @Test
    public void badSchemaFailsToLoad() throws Exception
    {
        // The type xs:nope is not defined, so compiling the schema fails.
        final File xsd = write("bad.xsd",
            "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
            + "<xs:element name='a' type='xs:nope'/></xs:schema>");
        try {
            // loadSchema lets the SAXException through unchanged.
            XmlTools.loadSchema(xsd.toURI().toURL());
            fail();
        } catch (SAXException expected) {
        }
        try {
            // loadResourceSchema wraps the same failure in RDBWrapperInternalException, with the
            // SAXException as its cause.
            XmlTools.loadResourceSchema(xsd.toURI().toURL());
            fail();
        } catch (RDBWrapperInternalException expected) {
            assertTrue(expected.getCause() instanceof SAXException);
        }
    }

    @Test
    public void elementListToDOMGivesTheBeansElements() throws Exception
    {
        final XmlObject doc = XmlObject.Factory.parse("<a xmlns='urn:a'><b/></a>");
        // Selecting on the document object yields element a itself, not the document.
        final XmlObject a = doc.selectChildren(new QName("urn:a", "a"))[0];
        final List<Element> dom = XmlTools.elementListToDOM(Collections.singletonList(a));
        assertEquals("a", dom.get(0).getLocalName());
        assertEquals("b", dom.get(0).getFirstChild().getLocalName());
        // A null list gives an empty list, not null.
        assertTrue(XmlTools.elementListToDOM(null).isEmpty());
    }
}
