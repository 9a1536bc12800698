package com.bea.dsp.wrappers.rdb.compiler;

import com.bea.dsp.wrappers.rdb.sql.tree.SQLElement;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLNamedSource;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Searches of SQL trees.
 */
public final class SQLTreeSearch {
    private SQLTreeSearch() {}

    /** Where a search looks, from the element it starts at. */
    public static enum Scope { SELF_DESCENDANTS, DESCENDANTS }

    /**
     * The elements of the type in the scope, in preorder.
     */
    public static <T> Iterator<T> findAll(SQLElement element, Scope scope, Class<T> type) {
        List<T> result = new ArrayList<T>();
        if (scope == Scope.SELF_DESCENDANTS && type.isInstance(element))
            result.add(type.cast(element));
        for (SQLElement e : element.getChildren(true)) {
            if (type.isInstance(e))
                result.add(type.cast(e));
        }
        return result.iterator();
    }

    public static final class Queries {
        private Queries() {}

        /**
         * The parameters below the element, in the order their placeholders print.
         */
        public static Iterator<SQLParameter> findParameters(SQLElement element) {
            return findAll(element, Scope.DESCENDANTS, SQLParameter.class);
        }

        /**
         * The tables the element reads, in preorder.
         */
        public static Iterator<SQLNamedSource> findLeafSources(SQLElement element) {
            return findAll(element, Scope.DESCENDANTS, SQLNamedSource.class);
        }
    }
}
