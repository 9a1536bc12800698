package weblogic.xml.query.util;

/**
 * Collects the nodes and edges of a graph drawing and prints them in the dot language.
 */
public class Grapher {
    private final StringBuilder m_body = new StringBuilder();

    public void node(String name) {
        m_body.append("  \"").append(name).append("\";\n");
    }

    public void edge(String from, String to, String label, String color) {
        m_body.append("  \"").append(from).append("\" -> \"").append(to).append("\" [label=\"")
            .append(label).append('"');
        if (color.length() > 0) {
            m_body.append(", color=\"").append(color).append('"');
        }
        m_body.append("];\n");
    }

    public String toString() {
        return "digraph {\n" + m_body + "}\n";
    }
}
