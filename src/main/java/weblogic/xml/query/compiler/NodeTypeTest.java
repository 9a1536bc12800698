package weblogic.xml.query.compiler;

/**
 * A node kind test such as element().
 */
public class NodeTypeTest {
    public static final NodeTypeTest ELEMENT_TEST = new NodeTypeTest("element()");

    private final String m_text;

    private NodeTypeTest(String text) {
        m_text = text;
    }

    public String toString() {
        return m_text;
    }
}
