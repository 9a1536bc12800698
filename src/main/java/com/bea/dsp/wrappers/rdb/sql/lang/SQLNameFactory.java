package com.bea.dsp.wrappers.rdb.sql.lang;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates the SQL names of one statement. The name counter may be shared by the factories of the
 * statements generated together, so that names generated from it stay unique among them.
 */
public final class SQLNameFactory {
    private final SQLStatementContext m_context;
    private final AtomicInteger m_nameCounter;

    public SQLNameFactory(SQLStatementContext context, AtomicInteger nameCounter) {
        m_context = context;
        m_nameCounter = nameCounter;
    }

    public static AtomicInteger newNameCounter() {
        return new AtomicInteger();
    }

    /**
     * Returns null when there is neither a base nor a final name, e.g. for an absent catalog.
     */
    public SQLName createName(String baseName, String finalName) {
        if (baseName == null && finalName == null)
            return null;
        return new SQLName(baseName, finalName);
    }
}
