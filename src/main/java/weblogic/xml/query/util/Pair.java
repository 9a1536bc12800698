/*
 * Immutable holder of two values, either of which may be null. It defines no equals or hashCode of
 * its own.
 */
package weblogic.xml.query.util;

/**
 * Two values held together.
 */
public class Pair<A,B> {
    private final A m_first;
    private final B m_second;

    public Pair(A first, B second) {
        m_first = first;
        m_second = second;
    }

    public A first() {
        return m_first;
    }

    public B second() {
        return m_second;
    }
}
