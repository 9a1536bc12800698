package com.bea.dsp.wrappers.rdb.utils;

import com.bea.dsp.wrappers.rdb.exceptions.RDBWrapperInternalException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Utility methods for dealing with Xml files.
 */
public final class XmlTools
{
    private static final Logger LOG = Logger.getLogger(
        XmlTools.class.getName());

    private XmlTools() { }

    /**
     * The handler is stateless, so this one instance can be shared by every parser.
     */
    public static final ErrorHandler NON_RECOVERABLE_ERROR_HANDLER =
        new NonRecoverableErrorHandler();

    /**
     * Checked and unchecked failures are both wrapped in RDBWrapperInternalException, so callers
     * have no checked exception to handle.
     */
    public static DocumentBuilder createXmlParser()
    {
        try {
            return createXmlParserImpl();
        } catch (ParserConfigurationException e) {
            // The factory and parser are expected to be configurable, so any
            // failure here is an internal error.
            throw new RDBWrapperInternalException(
                "Cannot create XML parser: " + e.getMessage(), e);
        } catch (RuntimeException e) {
            // The factory and parser are expected to be configurable, so any
            // failure here is an internal error.
            throw new RDBWrapperInternalException(
                "Cannot create XML parser: " + e.getMessage(), e);
        }
    }

    private static DocumentBuilder createXmlParserImpl()
        throws ParserConfigurationException
    {
        final DocumentBuilderFactory xmlParserFactory = DocumentBuilderFactory.newInstance();

        // Namespace awareness is required: getElementsByTagNameNS, getLocalName and
        // removeAttributeNS match elements and attributes only by namespace.
        xmlParserFactory.setNamespaceAware(true);
        xmlParserFactory.setExpandEntityReferences(true);
        // Coalescing turns CDATA into ordinary text, so getTextContent returns one merged string.
        xmlParserFactory.setCoalescing(true);
        // This setting only has an effect when the parser validates. It does not remove whitespace
        // from non-validated documents.
        xmlParserFactory.setIgnoringElementContentWhitespace(true);
        xmlParserFactory.setIgnoringComments(true);

        // XInclude support is optional: everything is done in an extra try/catch block so that the
        // wrapper works even if the parser cannot be configured this way.
        try {
            // support XInclude
            xmlParserFactory.setXIncludeAware(true);

            // Do not let the parser add xml:base attributes to included
            // elements.
            xmlParserFactory.setFeature("http://apache.org/xml/features/xinclude/fixup-base-uris", false);
        } catch (final ParserConfigurationException ex) {
            // The feature name is known only to some parsers. If setFeature fails here, XInclude
            // may already be switched on without the base-URI fixup being disabled. For that case
            // parseXml removes xml:base afterwards.
            LOG.log(Level.FINEST, "Error configuring XML parser (Recoverable): " + ex.getMessage(), ex);
        } catch (final RuntimeException ex) {
            // Parsers that do not support XInclude throw an unchecked exception here. The parser
            // is still built, just without XInclude.
            LOG.log(Level.FINEST, "Error configuring XML parser (Recoverable): " + ex.getMessage(), ex);
        } catch (final LinkageError lex) {
            // A JAXP API that is older than setXIncludeAware fails with a LinkageError instead of
            // an exception.
            LOG.log(Level.FINEST, "Error configuring XML parser (Recoverable): " + lex.getMessage(), lex);
        }

        // Failures here are not caught locally. createXmlParser wraps them.
        return xmlParserFactory.newDocumentBuilder();
    }


    /**
     * Parses the given URL as XML file and, if the parser is XInclude aware,
     * removes <code>xml:base</code> attributes.
     *
     * @param extensionDescriptorFile   Location of the file to be parsed. Can
     *                                  be e.g. <code>file:///C:/test.xml</code>
     *                                  or <code>file:///home/me/test.xml</code>.
     * @param xmlParser                 Xml parser. Its error handler is set
     *                                  before parsing the file.
     *
     * @return Parsed document.
     *
     * @throws IOException              Error accessing the input.
     * @throws SAXException             Error during parsing. Warnings are
     *                                  ignored.
     */
    public static Document parseXml(final URL extensionDescriptorFile,
                                    final DocumentBuilder xmlParser)
        throws IOException, SAXException
    {
        final InputStream is = extensionDescriptorFile.openStream();
        final InputSource isrc = new InputSource(is);
        // The system id lets relative references, such as XInclude hrefs, resolve against the
        // file's URL. It also puts the file's location into parse errors.
        isrc.setSystemId(extensionDescriptorFile.toString());

        // The handler stays set on the caller's parser after this method returns.
        xmlParser.setErrorHandler(NON_RECOVERABLE_ERROR_HANDLER);

        final Document doc;
        try {
            doc = xmlParser.parse(isrc);
        } finally {
            try {
                // A failed close is only logged, so it cannot replace the parse result or the
                // parse exception.
                is.close();
            } catch (final IOException ex) {
                LOG.log(Level.FINEST,
                           "Error closing stream: " + ex.getMessage(), ex);
                // Swallow!
            }
        }

        // Included elements may carry xml:base attributes; remove them
        // when the parser processes XInclude.
        boolean isXIncludeAware = false;
        try {
            // Parsers that predate this method throw UnsupportedOperationException or a
            // LinkageError. Both cases count as not XInclude aware, and xml:base attributes are
            // then kept.
            isXIncludeAware = xmlParser.isXIncludeAware();
        } catch (final UnsupportedOperationException ex) {
            // Swallow!
        } catch (final LinkageError ex) {
            // Swallow!
        }

        if (isXIncludeAware) {
            // Runs even if fixup-base-uris was disabled, which covers parsers that ignored that
            // feature.
            removeXmlBaseAttrs(doc.getDocumentElement());
        }

        return doc;
    }

    /**
     * Removes <code>xml:base</code> attribute of the given element and all
     * elements on each level below until there are no children.
     *
     * @param   elem    Element.
     */
    public static void removeXmlBaseAttrs(final Element elem)
    {
        // An explicit stack is used instead of recursion, so deeply nested documents cannot
        // overflow the call stack. Visit order does not matter. Taking from the end keeps each
        // removal constant-time.
        final List<Element> todoList = new ArrayList<Element>();
        todoList.add(elem);

        while ( ! todoList.isEmpty()) {
            final Element e = todoList.remove(todoList.size() - 1);

            // Nothing happens if the attribute is absent. The match is by the XML namespace, so it
            // relies on a namespace-aware DOM.
            e.removeAttributeNS(XMLConstants.XML_NS_URI, "base");

            final NodeList children = e.getChildNodes();
            final int ln = children.getLength();
            for (int i = 0; i < ln; ++i) {
                final Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    todoList.add((Element) child);
                }
            }
        }
    }

    /**
     * Loads the Xml Schema from the given URL. Does not perform any local caching.
     *
     * @param schemaFile    URL of the schema file e.g. <code>file:///C:/test.xml</code>
     *                      or <code>file:///home/me/test.xml</code>.
     *
     * @return  Xml Schema for the given URL.
     *
     * @throws SAXException   Error during loading or parsing the schema.
     */
    public static Schema loadSchema(final URL schemaFile)
        throws SAXException
    {
        // A new factory and a new schema are made on every call, and nothing is cached.
        final SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        return sf.newSchema(schemaFile);
    }

    /**
     * Attempts to load the schema with the given resource URL.
     * If the schema cannot be loaded throws {@link com.bea.dsp.wrappers.rdb.exceptions.RDBWrapperInternalException}.
     *
     * @param resource  Resource URL.
     * @return          Value of {@link #loadSchema(java.net.URL)} for the given
     *                  resource.
     *
     * @throws RDBWrapperInternalException
     *                      If the schema cannot be loaded.
     */
    public static Schema loadResourceSchema(final URL resource)
    {
        try {
            return XmlTools.loadSchema(resource);
        } catch (SAXException sae) {
            throw new RDBWrapperInternalException(
                "Cannot find resource: " + resource, sae);
        }

    }

    /**
     * Returns the first descendant element with the given namespace and local
     * name from the given element.
     *
     * @param elem          Element whose descendants are searched.
     *
     * @param namespace     Namespace the child must be in.
     * @param localName     Local name of the child. Must be given.
     *
     * @return  Element, <code>null</code> if not found.
     */
    public static Element getChild(final Element elem,
                                   final String namespace,
                                   final String localName)
    {
        // Searches all descendants in document order, not just direct children. item(0) is null
        // when nothing matches, so this returns null in the same cases as getOptionalChild.
        return (Element) elem.getElementsByTagNameNS(namespace, localName).item(0);
    }

    /**
     * Returns the text value of the first descendant element with the given
     * namespace and local name from the given element.
     *
     * @param elem          Element whose descendants are searched.
     *
     * @param namespace     Namespace the child must be in.
     * @param localName     Local name of the child. Must be given.
     *
     * @return  Text content of the element.
     */
    public static String getChildValue(final Element elem,
                                       final String namespace,
                                       final String localName)
    {
        // Throws NullPointerException when no such descendant exists. Use getOptionalChildValue
        // for elements that may be absent. The text includes all nested text.
        return getChild(elem, namespace, localName).getTextContent();
    }

    /**
     * Returns the first descendant element with the given namespace and local
     * name from the given element.
     *
     * @param elem          Element whose descendants are searched.
     *
     * @param namespace     Namespace the child must be in.
     * @param localName     Local name of the child. Must be given.
     *
     * @return  Element, <code>null</code> if not found.
     */
    public static Element getOptionalChild(final Element elem,
                                           final String namespace,
                                           final String localName)
    {
        final NodeList nl = elem.getElementsByTagNameNS(namespace, localName);
        return nl.getLength() > 0 ? (Element) nl.item(0)
                                  : null;
    }

    /**
     * Returns the text value of the first descendant element with the given
     * namespace and local name from the given element.
     *
     * @param elem          Element whose descendants are searched.
     *
     * @param namespace     Namespace the child must be in.
     * @param localName     Local name of the child. Must be given.
     * @param defVal        Default value, returned if child cannot be found.
     *
     * @return  Text content of the element, or <code>defVal</code>.
     */
    public static String getOptionalChildValue(final Element elem,
                                               final String namespace,
                                               final String localName,
                                               final String defVal)
    {
        final Element child = getOptionalChild(elem, namespace, localName);
        return (child != null) ? child.getTextContent()
                               : defVal;
    }

    /**
     * Returns the list of text values of descendants with the given namespace
     * and local name from the given element.
     *
     * @param elem          Element whose descendants are searched.
     *
     * @param namespace     Namespace the child must be in.
     * @param localName     Local name of the child. Must be given.
     *
     * @return  List of text values, empty if none found.
     */
    public static List<String> getChildrenValues(final Element elem,
                                                 final String namespace,
                                                 final String localName)
    {
        final NodeList nl = elem.getElementsByTagNameNS(namespace, localName);
        final int ln = nl.getLength();
        if (ln == 0) {
            // The returned empty list is immutable, so callers must not add to it.
            return Collections.emptyList();
        }

        final List<String> result = new ArrayList<String>(ln);
        for (int i = 0; i < ln; ++i) {
            // Matches at any depth are included, so a nested element with the same name adds its
            // own entry.
            result.add(nl.item(i).getTextContent());
        }

        return result;
    }

    /**
     * Returns the first element with the given namespace and local name from
     * the given list.
     *
     * @param elems         List of elements. <code>null</code> or empty allowed.
     *
     * @param namespace     Namespace the element must be in. <code>null</code>
     *                      or empty means no namespace.
     * @param localName     Local name of the element. Must be given.
     *
     * @return  Element, <code>null</code> if not found.
     *
     */
    public static Element findFirstElement(final List<Element> elems,
                                           final String namespace,
                                           final String localName)
    {
        if ((elems == null) || elems.isEmpty()) {
            return null;
        }

        // Normalises the namespace so that "" and null both mean no namespace. null stays null, ""
        // becomes null, and "urn:a" stays "urn:a".
        final String ans = (namespace == null) || (namespace.length() != 0) ? namespace
                                                                         : null;
        for (Element e : elems) {
            String eNamespace = e.getNamespaceURI();
            // The element's namespace gets the same normalisation, so the comparison below treats
            // "" and null alike.
            if ((eNamespace != null) && (eNamespace.length() == 0)) {
                eNamespace = null;
            }

            final boolean sameNamespace =
                ((ans == null) && (eNamespace == null))
                || ((ans != null) && ans.equals(eNamespace));

            // Only the list members themselves are examined, not their descendants. getLocalName
            // must be non-null, which requires elements created with namespace-aware methods.
            if (sameNamespace && e.getLocalName().equals(localName)) {
                return e;
            }
        }

        return null;
    }

    /**
     * Converts the list of XBeans elements into a list DOM elements.
     *
     * @param xbeansElementList List to convert, can be {@code null}.
     * @return  Converted list, never {@code null}. If the original list is
     *          {@code null} or empty, returns an empty list.
     */
    public static List<Element> elementListToDOM(
        final List<XmlObject> xbeansElementList)
    {
        if ((xbeansElementList == null) || xbeansElementList.isEmpty()) {
            // The result is immutable when the input is null or empty, but a new ArrayList
            // otherwise.
            return Collections.emptyList();
        }

        final List<Element> domElementList =
        new ArrayList<Element>(xbeansElementList.size());
        for (final XmlObject xo : xbeansElementList) {
            // Every XmlObject must map to an element node. A document-level object fails this cast
            // with ClassCastException.
            domElementList.add((Element) xo.getDomNode());
        }

        return domElementList;
    }

    /**
     * Error handler that fails on errors and ignores warnings.
     */
    private static class NonRecoverableErrorHandler
        implements ErrorHandler
    {
        /**
         * Recoverable errors such as validation errors are rethrown, so parsing stops at the first
         * one.
         */
        public void error(final SAXParseException exception)
            throws SAXException
        {
            throw exception;
        }

        public void fatalError(final SAXParseException exception)
            throws SAXException
        {
            throw exception;
        }

        /**
         * Warnings are dropped without being logged.
         */
        public void warning(final SAXParseException exception)
            throws SAXException
        {
            // SWALLOW!
        }
    }
}
