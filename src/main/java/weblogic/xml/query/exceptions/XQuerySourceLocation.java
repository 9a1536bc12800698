package weblogic.xml.query.exceptions;

/**
 * A place in a query text: its URI, line and column, and the range of parser token indexes it
 * covers.
 */
public class XQuerySourceLocation
{
    private final String m_uri;
    private final int m_line;
    private final int m_column;
    private final int m_startTokenIndex;
    private final int m_endTokenIndex;

    public XQuerySourceLocation(String uri, int line, int column,
                                int startTokenIndex, int endTokenIndex) {
        m_uri = uri;
        m_line = line;
        m_column = column;
        m_startTokenIndex = startTokenIndex;
        m_endTokenIndex = endTokenIndex;
    }

    public String uri() { return m_uri; }

    public int line() { return m_line; }

    public int column() { return m_column; }

    public int startTokenIndex() { return m_startTokenIndex; }

    public int endTokenIndex() { return m_endTokenIndex; }

    public String toString() {
        return m_uri + ":" + m_line + ":" + m_column;
    }
}
