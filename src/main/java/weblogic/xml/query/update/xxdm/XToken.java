package weblogic.xml.query.update.xxdm;

import weblogic.xml.query.tokens.Token;

/**
 * A token of the updatable data model (XXDM): an atomic value, attribute or element that carries
 * its update kind (0 unchanged, 1 inserted or new value, 2 updated, 3 deleted or old value).
 */
public interface XToken extends Token
{
    /** See {@link XKind}. */
    int getXKind();

    int getUpdateKind();

    final class XKind
    {
        public static final int ATOMIC = 0;
        public static final int ATTRIBUTE = 1;
        public static final int ELEMENT = 2;

        private XKind() { }

        public static String toString(int xkind) {
            switch (xkind) {
            case ATOMIC: return "atomic";
            case ATTRIBUTE: return "attribute";
            case ELEMENT: return "element";
            default: return "xkind_" + xkind;
            }
        }
    }
}
