package weblogic.xml.query.compiler;

import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.StringToken;
import weblogic.xml.query.tokens.URIToken;

/**
 * The name test of a path step. Kinds: 0 a name in a namespace, 1 any name in a namespace,
 * 2 a name in no namespace, 3 a local name in any namespace, 4 any name.
 */
public class NameTest {
    private final char m_kind;
    private final QNameToken m_name;

    /**
     * A test for exactly this name (kind 0, or 2 when it has no namespace).
     */
    public NameTest(QNameToken name) {
        String uri = name.getURI() == null ? "" : name.getURI().getURIValue();
        m_kind = uri.length() > 0 ? '\0' : '\2';
        m_name = name;
    }

    public char getKind() {
        return m_kind;
    }

    public URIToken getURI() {
        return m_name.getURI();
    }

    public StringToken getLocalNCName() {
        return m_name.getName();
    }

    /** The name tested for. */
    public QNameToken asQName() {
        return m_name;
    }
}
