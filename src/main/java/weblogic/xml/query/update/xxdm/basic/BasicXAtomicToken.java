/*
 * Wraps an atomic token together with an update kind. Kind, type and serialization all come from
 * the wrapped value, so it stands where the plain value would, while getXKind reports ATOMIC.
 */
package weblogic.xml.query.update.xxdm.basic;

import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.update.xxdm.XAtomicToken;

/** An atomic value with its update kind. */
public class BasicXAtomicToken implements XAtomicToken
{
    private final AtomicToken m_value;
    private final int m_updateKind;

    public BasicXAtomicToken(AtomicToken value, int updateKind) {
        m_value = value;
        m_updateKind = updateKind;
    }

    public short getKind() { return m_value.getKind(); }

    public QNameToken getTypeQName() { return m_value.getTypeQName(); }

    public int getXKind() { return XKind.ATOMIC; }

    public int getUpdateKind() { return m_updateKind; }

    public AtomicToken getValue() { return m_value; }

    public String serialize() { return m_value.serialize(); }

    /**
     * All fields are final, so materializing returns this same instance.
     */
    public XAtomicToken materialize() { return this; }
}
