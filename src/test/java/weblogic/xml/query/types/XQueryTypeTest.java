/*
 * Checks how XQuery sequence types combine a prime type with a quantifier, and how the subtype
 * test treats both the type hierarchy and cardinality. XQueryType.of applies a quantifier to a
 * type that may already carry one, and with QUANT_ONE on a prime type it yields the shared
 * constant itself. isSubtypeOf requires both the prime type and the allowed occurrence range to
 * fit.
 */
package weblogic.xml.query.types;

import static org.junit.Assert.*;

import org.junit.Test;

public class XQueryTypeTest {

    @Test
    public void quantifiersMultiply() {
        XQueryType intOpt = XQueryType.of(XQueryType.INT, XQueryType.QUANT_OPTIONAL);
        assertEquals("xs:int?", intOpt.toString());
        assertSame(XQueryType.INT, intOpt.primeType());
        // Optional (0 or 1) applied with plus (1 or more) allows 0 or more, so the result is star.
        assertEquals(XQueryType.QUANT_STAR, XQueryType.of(intOpt, XQueryType.QUANT_PLUS).quantifier());
        // Applying exactly-one leaves the optional quantifier unchanged.
        assertEquals(XQueryType.QUANT_OPTIONAL, XQueryType.of(intOpt, XQueryType.QUANT_ONE).quantifier());
        // assertSame: the prime type with QUANT_ONE is the INT constant instance, not an equal
        // copy.
        assertSame(XQueryType.INT, XQueryType.of(intOpt.primeType(), XQueryType.QUANT_ONE));
        assertEquals(XQueryType.ANYATOMICTYPE_STAR, XQueryType.of(XQueryType.ANYATOMICTYPE, XQueryType.QUANT_STAR));
    }

    @Test
    public void subtypesFollowHierarchyAndQuantifier() {
        assertTrue(XQueryType.BYTE.isSubtypeOf(XQueryType.DECIMAL));
        assertFalse(XQueryType.DECIMAL.isSubtypeOf(XQueryType.INTEGER));
        assertTrue(XQueryType.DAYTIMEDURATION.isSubtypeOf(XQueryType.DURATION));
        assertFalse(XQueryType.DURATION.isSubtypeOf(XQueryType.YEARMONTHDURATION));
        // Holds on both counts: string is atomic, and one-or-more fits within zero-or-more.
        assertTrue(XQueryType.of(XQueryType.STRING, XQueryType.QUANT_PLUS).isSubtypeOf(XQueryType.ANYATOMICTYPE_STAR));
        // string? allows the empty sequence, which plain string does not.
        assertFalse(XQueryType.of(XQueryType.STRING, XQueryType.QUANT_OPTIONAL).isSubtypeOf(XQueryType.STRING));
        // An element is not atomic, though it is an item, as the next line checks.
        assertFalse(XQueryType.ANYELEMENT.isSubtypeOf(XQueryType.ANYATOMICTYPE_STAR));
        assertTrue(XQueryType.ANYELEMENT.isSubtypeOf(XQueryType.ITEM_STAR));
        assertTrue(XQueryType.EMPTY_SEQ.isSubtypeOf(XQueryType.QNAME_STAR));
        // The empty sequence fits a star type but not one requiring exactly one QName.
        assertFalse(XQueryType.EMPTY_SEQ.isSubtypeOf(XQueryType.QNAME));
        // NONE passes as a subtype even of a type with exactly-one cardinality.
        assertTrue(XQueryType.NONE.isSubtypeOf(XQueryType.QNAME));
    }
}
