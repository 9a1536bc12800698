package com.bea.dsp.wrappers.rdb.sql.lang;

/**
 * An SQL identifier with its base text (as the data service names it) and its final text (as the
 * run-time data source names it).
 */
public final class SQLName {
    private final String m_baseName;
    private final String m_finalName;

    public SQLName(String baseName, String finalName) {
        m_baseName = baseName;
        m_finalName = finalName;
    }

    public String getName(SQLPrinter.Config config) {
        return config == SQLPrinter.Config.FINAL_SQL ? m_finalName : m_baseName;
    }

    public void print(SQLPrinter p) {
        p.print(getName(p.getConfig()));
    }

    public String toString() {
        return m_baseName;
    }
}
