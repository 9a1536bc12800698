package weblogic.xml.query.types;

import static org.junit.Assert.*;

import org.junit.Test;

public class XQueryTypeTest {

    @Test
    public void quantifiersMultiply() {
        XQueryType intOpt = XQueryType.of(XQueryType.INT, 2);
        assertEquals("xs:int?", intOpt.toString());
        assertSame(XQueryType.INT, intOpt.primeType());
        assertEquals(4, XQueryType.of(intOpt, 3).quantifier());
        assertEquals(2, XQueryType.of(intOpt, 1).quantifier());
        assertSame(XQueryType.INT, XQueryType.of(intOpt.primeType(), 1));
        assertEquals(XQueryType.ANYATOMICTYPE_STAR, XQueryType.of(XQueryType.ANYATOMICTYPE, 4));
    }

    @Test
    public void subtypesFollowHierarchyAndQuantifier() {
        assertTrue(XQueryType.BYTE.isSubtypeOf(XQueryType.DECIMAL));
        assertFalse(XQueryType.DECIMAL.isSubtypeOf(XQueryType.INTEGER));
        assertTrue(XQueryType.DAYTIMEDURATION.isSubtypeOf(XQueryType.DURATION));
        assertFalse(XQueryType.DURATION.isSubtypeOf(XQueryType.YEARMONTHDURATION));
        assertTrue(XQueryType.of(XQueryType.STRING, 3).isSubtypeOf(XQueryType.ANYATOMICTYPE_STAR));
        assertFalse(XQueryType.of(XQueryType.STRING, 2).isSubtypeOf(XQueryType.STRING));
        assertFalse(XQueryType.ANYELEMENT.isSubtypeOf(XQueryType.ANYATOMICTYPE_STAR));
        assertTrue(XQueryType.ANYELEMENT.isSubtypeOf(XQueryType.ITEM_STAR));
        assertTrue(XQueryType.EMPTY_SEQ.isSubtypeOf(XQueryType.QNAME_STAR));
        assertFalse(XQueryType.EMPTY_SEQ.isSubtypeOf(XQueryType.QNAME));
        assertTrue(XQueryType.NONE.isSubtypeOf(XQueryType.QNAME));
    }
}
