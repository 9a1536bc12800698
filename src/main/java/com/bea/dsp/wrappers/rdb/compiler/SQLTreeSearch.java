package com.bea.dsp.wrappers.rdb.compiler;

import com.bea.dsp.wrappers.rdb.sql.tree.SQLElement;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Searches of SQL trees.
 */
public final class SQLTreeSearch {
    private SQLTreeSearch() {}

    public static final class Queries {
        private Queries() {}

        /**
         * The parameters below the element, in the order their placeholders print.
         */
        public static Iterator<SQLParameter> findParameters(SQLElement element) {
            List<SQLParameter> result = new ArrayList<SQLParameter>();
            for (SQLElement e : element.getChildren(true)) {
                if (e instanceof SQLParameter)
                    result.add((SQLParameter)e);
            }
            return result.iterator();
        }
    }
}
