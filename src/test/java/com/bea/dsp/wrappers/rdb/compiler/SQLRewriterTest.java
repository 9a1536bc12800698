/*
 * Tests SQLRewriter.run with a rule over a tree of AND calls on leaves. It checks that children
 * are rewritten before their parents, that a node the rule refuses is skipped with its whole
 * subtree, and that rewritePost returning null keeps the node in place.
 */
package com.bea.dsp.wrappers.rdb.compiler;

import static org.junit.Assert.*;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLElement;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLExpression;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLOperatorCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SQLRewriterTest {
    /** A leaf printing its name. */
    private static final class Leaf extends SQLExpression {
        final String m_name;
        Leaf(String name) { super(null); m_name = name; }
        /**
         * Printing the name lets toString show the tree shape in the assertions.
         */
        public void print(SQLPrinter p) { p.print(m_name); }
    }

    private static SQLOperatorCall and(SQLExpression... args) {
        // Joins operands with " AND "; a nested call prints in parentheses, as the expected
        // strings show.
        return new SQLOperatorCall(null, " AND ", "", Arrays.asList(args));
    }

    @Test
    public void rewritesChildrenBeforeParentsAndSkipsUnvisitable() {
        final SQLOperatorCall skipped = and(new Leaf("c"), new Leaf("d"));
        SQLOperatorCall tree = and(and(new Leaf("a"), new Leaf("b")), skipped);
        final List<String> visits = new ArrayList<String>();

        SQLElement result = SQLRewriter.run(new SQLRewriter.SQLRule() {
            public boolean canVisit(SQLElement data, SQLElement parent) {
                // Refusing skipped keeps c, d and their call out of rewritePost.
                return data != skipped;
            }

            public SQLElement rewritePost(SQLElement data, SQLElement parent) {
                visits.add(data.toString());
                if (data instanceof Leaf)
                    return ((Leaf)data).m_name.equals("a") ? new Leaf("x") : data;
                // Returning null keeps the node, so the root stays the same object while its left
                // child now prints x AND b.
                return null;
            }
        }, tree);

        assertSame(tree, result);
        // "a" was replaced before its parent was visited; the skipped subtree was never visited.
        assertEquals(Arrays.asList("a", "b", "x AND b", "(x AND b) AND (c AND d)"), visits);
        assertEquals("(x AND b) AND (c AND d)", result.toString());
    }
}
