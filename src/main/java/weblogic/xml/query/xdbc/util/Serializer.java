package weblogic.xml.query.xdbc.util;

import com.bea.sdo.SDOContext;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySystemException;
import weblogic.xml.query.tokens.ArrayTupleToken;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.BeginAttributeToken;
import weblogic.xml.query.tokens.BeginElementToken;
import weblogic.xml.query.tokens.FullNodeToken;
import weblogic.xml.query.tokens.NamespaceToken;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.StringToken;
import weblogic.xml.query.tokens.TextToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.tokens.common.BEA_NodeToken;
import weblogic.xml.query.types.XQueryTypeManager;
import weblogic.xml.query.update.xxdm.XToken;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * Writes a token stream as XML text: elements with their namespaces and attributes, text,
 * comments and processing instructions; a document as its content; atomic values as text,
 * adjacent ones separated by a space. A namespace that has no prefix in scope where a name needs
 * it is declared with a new prefix (ns0, ns1, ...). Full-node tokens are written as their nodes.
 * Updatable (XXDM) tokens and tuples are written only when enabled; a tuple as its values.
 */
public class Serializer
{
    private final Writer m_out;
    private boolean m_xtokens;
    private boolean m_tuples;

    /** In-scope bindings as prefix, URI pairs, innermost last. */
    private final List<String> m_bindings = new ArrayList<String>();
    /** For each open element, its tag name and the size of m_bindings before it. */
    private final List<String> m_tags = new ArrayList<String>();
    private final List<Integer> m_marks = new ArrayList<Integer>();
    private int m_generated;

    /** The start tag not yet written, open for namespaces and attributes, or null. */
    private QName m_start;
    private final List<String> m_startNamespaces = new ArrayList<String>();
    private final List<Object> m_startAttributes = new ArrayList<Object>();
    /** The attribute being read and its value, or null. */
    private QName m_attribute;
    private StringBuilder m_attributeValue;
    private boolean m_afterAtomic;

    public Serializer(Writer out) {
        m_out = out;
        m_bindings.add("xml");
        m_bindings.add(XMLConstants.XML_NS_URI);
    }

    /**
     * Whether updatable tokens may occur; they are written as the nodes and values they hold.
     * The SDO context and type manager are taken for the caller's sake; writing needs neither.
     */
    public void enableXTokens(boolean enable, SDOContext sdoContext, XQueryTypeManager types) {
        m_xtokens = enable;
    }

    public void enableTuples(boolean enable) {
        m_tuples = enable;
    }

    /** Writes the tokens of an open iterator up to its end, then flushes the writer. */
    public void process(TokenIterator tokens) throws XQueryException {
        try {
            for (Token t = tokens.next(); t != null; t = tokens.next()) {
                write(t);
            }
            flushStart(false);
            m_out.flush();
        }
        catch (IOException e) {
            throw XQuerySystemException.UNEXPECTED.create(e);
        }
    }

    private void write(Token token) throws XQueryException, IOException {
        if (token instanceof XToken && !m_xtokens) {
            throw XQuerySystemException.UNEXPECTED.create("updatable tokens are not enabled");
        }
        short kind = token.getKind();
        if (Token.Kind.isSimple(kind)) {
            String value = ((AtomicToken) token).serialize();
            if (m_attributeValue != null) {
                if (m_attributeValue.length() > 0) m_attributeValue.append(' ');
                m_attributeValue.append(value);
                return;
            }
            flushStart(false);
            if (m_afterAtomic) m_out.write(' ');
            m_out.write(escaped(value, false));
            m_afterAtomic = true;
            return;
        }
        m_afterAtomic = false;
        switch (kind) {
        case Token.Kind.BEGIN_DOCUMENT:
        case Token.Kind.END_DOCUMENT:
            break;
        case Token.Kind.BEGIN_ELEMENT:
            flushStart(false);
            m_start = ((BeginElementToken) token).getQName().asQName();
            break;
        case Token.Kind.NAMESPACE: {
            QNameToken name = ((NamespaceToken) token).getQName();
            m_startNamespaces.add(name.getName().getStringValue());
            m_startNamespaces.add(name.getURI() == null ? "" : name.getURI().getURIValue());
            break;
        }
        case Token.Kind.BEGIN_ATTRIBUTE:
            m_attribute = ((BeginAttributeToken) token).getQName().asQName();
            m_attributeValue = new StringBuilder();
            break;
        case Token.Kind.END_ATTRIBUTE:
            m_startAttributes.add(m_attribute);
            m_startAttributes.add(m_attributeValue.toString());
            m_attributeValue = null;
            if (m_start == null) writeAttributes();
            break;
        case Token.Kind.END_ELEMENT:
            if (m_start != null) {
                flushStart(true);
            }
            else {
                m_out.write("</" + m_tags.get(m_tags.size() - 1) + ">");
            }
            m_tags.remove(m_tags.size() - 1);
            m_bindings.subList(m_marks.remove(m_marks.size() - 1), m_bindings.size()).clear();
            break;
        case Token.Kind.TEXT:
            flushStart(false);
            m_out.write(escaped(((TextToken) token).getContent().getStringValue(), false));
            break;
        case Token.Kind.COMMENT:
            flushStart(false);
            m_out.write("<!--" + part(token, 0) + "-->");
            break;
        case Token.Kind.PI:
            flushStart(false);
            m_out.write("<?" + ((QNameToken) ((BEA_NodeToken) token).getPart(0)).getName()
                        .getStringValue() + " " + part(token, 1) + "?>");
            break;
        case Token.Kind.FULL_NODE: {
            TokenIterator source = ((FullNodeToken) token).getSource();
            source.open();
            for (Token t = source.next(); t != null; t = source.next()) {
                write(t);
            }
            source.close();
            break;
        }
        case Token.Kind.ARRAY_TUPLE:
            if (!m_tuples) {
                throw XQuerySystemException.UNEXPECTED.create("tuples are not enabled");
            }
            for (Token t : ((ArrayTupleToken) token).getValues()) {
                if (t != null) write(t);
            }
            break;
        default:
            throw XQuerySystemException.UNEXPECTED.create("cannot write " + token);
        }
    }

    private static String part(Token token, int index) {
        return ((StringToken) ((BEA_NodeToken) token).getPart(index)).getStringValue();
    }

    /** Writes the pending start tag, if any; an empty element closes at once. */
    private void flushStart(boolean empty) throws IOException {
        if (m_start == null) return;
        m_marks.add(m_bindings.size());
        StringBuilder declarations = new StringBuilder();
        for (int i = 0; i < m_startNamespaces.size(); i += 2) {
            declare(m_startNamespaces.get(i), m_startNamespaces.get(i + 1), declarations);
        }
        String tag = qualified(m_start, true, declarations);
        m_tags.add(tag);
        m_out.write("<" + tag + declarations);
        m_startNamespaces.clear();
        m_start = null;
        writeAttributes();
        m_out.write(empty ? "/>" : ">");
    }

    private void writeAttributes() throws IOException {
        StringBuilder declarations = new StringBuilder();
        StringBuilder attributes = new StringBuilder();
        for (int i = 0; i < m_startAttributes.size(); i += 2) {
            attributes.append(' ')
                .append(qualified((QName) m_startAttributes.get(i), false, declarations))
                .append("=\"");
            attributes.append(escaped((String) m_startAttributes.get(i + 1), true)).append('"');
        }
        m_startAttributes.clear();
        m_out.write(declarations.toString() + attributes);
    }

    /** The name with a prefix bound to its namespace, declaring one when none is in scope. */
    private String qualified(QName name, boolean element, StringBuilder declarations) {
        String uri = name.getNamespaceURI();
        String local = name.getLocalPart();
        if (uri.length() == 0) {
            if (element && lookup("").length() > 0) declare("", "", declarations);
            return local;
        }
        for (int i = m_bindings.size() - 2; i >= 0; i -= 2) {
            String prefix = m_bindings.get(i);
            if (uri.equals(m_bindings.get(i + 1)) && uri.equals(lookup(prefix))
                && (element || prefix.length() > 0)) {
                return prefix.length() == 0 ? local : prefix + ":" + local;
            }
        }
        String prefix = "ns" + m_generated++;
        declare(prefix, uri, declarations);
        return prefix + ":" + local;
    }

    private String lookup(String prefix) {
        for (int i = m_bindings.size() - 2; i >= 0; i -= 2) {
            if (prefix.equals(m_bindings.get(i))) return m_bindings.get(i + 1);
        }
        return prefix.length() == 0 ? "" : null;
    }

    private void declare(String prefix, String uri, StringBuilder declarations) {
        m_bindings.add(prefix);
        m_bindings.add(uri);
        declarations.append(prefix.length() == 0 ? " xmlns" : " xmlns:" + prefix)
            .append("=\"").append(escaped(uri, true)).append('"');
    }

    private static String escaped(String s, boolean attribute) {
        StringBuilder buf = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': buf.append("&amp;"); break;
            case '<': buf.append("&lt;"); break;
            case '>': buf.append("&gt;"); break;
            case '"': buf.append(attribute ? "&quot;" : "\""); break;
            case '\n': buf.append(attribute ? "&#10;" : "\n"); break;
            case '\t': buf.append(attribute ? "&#9;" : "\t"); break;
            case '\r': buf.append("&#13;"); break;
            default: buf.append(c);
            }
        }
        return buf.toString();
    }
}
