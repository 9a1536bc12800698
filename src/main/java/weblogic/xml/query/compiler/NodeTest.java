package weblogic.xml.query.compiler;

/**
 * The test of a path step: a node kind test and a name test, either may be null.
 */
public class NodeTest {
    private final NodeTypeTest m_typeTest;
    private final NameTest m_nameTest;

    public NodeTest(NodeTypeTest typeTest, NameTest nameTest) {
        m_typeTest = typeTest;
        m_nameTest = nameTest;
    }

    public NodeTypeTest getTypeTest() {
        return m_typeTest;
    }

    public NameTest getNameTest() {
        return m_nameTest;
    }
}
