/*
 * Checks that ProtectedIdentityMap compares keys by identity, refuses a second put for a key
 * object already present, and lets replace overwrite. The refusal is an IllegalStateException, and
 * it applies even when the stored value is null.
 */
package weblogic.xml.query.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ProtectedIdentityMapTest {

    @Test
    public void putRejectsMappedKeyByIdentityAndReplaceOverwrites() {
        ProtectedIdentityMap<String, String> m = new ProtectedIdentityMap<String, String>();
        // new String makes a key object distinct from the equalKey created later, though equal to
        // it.
        String key = new String("k");
        assertNull(m.put(key, "a"));
        try {
            m.put(key, "b");
            fail("second put of the same key object");
        } catch (IllegalStateException expected) {
        }
        // A rejected put leaves the old value.
        assertEquals("a", m.get(key));

        String equalKey = new String("k");
        // An equal but distinct key object is a separate entry, so the size becomes 2.
        m.put(equalKey, "c");
        assertEquals(2, m.size());

        // replace returns the old value a and overwrites it.
        assertEquals("a", m.replace(key, "d"));
        assertEquals("d", m.get(key));
    }

    @Test(expected = IllegalStateException.class)
    public void keyMappedToNullIsStillMapped() {
        ProtectedIdentityMap<String, String> m = new ProtectedIdentityMap<String, String>();
        String key = "k";
        // A null value still marks the key as present, so the next put throws.
        m.put(key, null);
        m.put(key, "x");
    }
}
