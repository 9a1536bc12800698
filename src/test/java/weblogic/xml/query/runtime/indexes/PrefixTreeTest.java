/*
 * Checks that a PrefixTree, used through the ListMap interface, stores several values per key and
 * answers prefix lookups. Values under one key stay in insertion order, and a prefix lookup
 * gathers the values of every key starting with that prefix. A prefix that matches no key gives
 * null rather than an empty list.
 */
package weblogic.xml.query.runtime.indexes;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class PrefixTreeTest {

    @Test
    public void lookupsGiveValuesOfKeysWithThePrefixInPreorder() {
        ListMap<String, Integer> pt = new PrefixTree<Integer>();
        assertTrue(pt.isEmpty());
        // The inserts of PrefixTree.main.
        pt.addValue("elephant", 1);
        pt.addValue("element", 2);
        pt.addValue("elbow", 3);
        // A repeated key appends, so elephant holds [1, 4].
        pt.addValue("elephant", 4);
        pt.addValue("elbows", 5);
        assertFalse(pt.isEmpty());

        assertEquals(Arrays.asList(1, 4), pt.getValues("elephant"));
        // Preorder under el: elbow (3) comes before its extension elbows (5), then element (2),
        // then elephant (1, 4); the b branch sorts before the e branch.
        assertEquals(Arrays.asList(3, 5, 2, 1, 4), pt.getValues("el"));
        // ele drops the elb branch, leaving element then elephant.
        assertEquals(Arrays.asList(2, 1, 4), pt.getValues("ele"));
        assertEquals(Arrays.asList(5), pt.getValues("elbows"));
    }

    @Test
    public void prefixNoKeyStartsWithGivesNull() {
        PrefixTree<Integer> pt = new PrefixTree<Integer>();
        pt.addValue("elephant", 1);
        pt.addValue("element", 2);
        // null, not an empty list, is the answer when nothing matches.
        assertNull(pt.getValues("x"));
        assertNull(pt.getValues("elx"));       // diverges inside a node's key
        assertNull(pt.getValues("elephants")); // longer than every key
    }
}
