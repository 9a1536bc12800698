package com.bea.dsp.wrappers.rdb.sql.lang;

import com.bea.dsp.wrappers.rdb.sql.tree.SQLElement;

import java.util.List;

/**
 * Collects the SQL text of an SQL tree. The configuration chooses which names are printed: the
 * base names of the data service or the final names used at run time.
 */
public final class SQLPrinter {
    public static enum Config {
        BASE_SQL,
        FINAL_SQL
    }

    private final StringBuilder m_buffer = new StringBuilder();
    private final Config m_config;

    public SQLPrinter(Config config) {
        m_config = config;
    }

    public Config getConfig() {
        return m_config;
    }

    public SQLPrinter print(String text) {
        m_buffer.append(text);
        return this;
    }

    public SQLPrinter print(SQLElement element) {
        element.print(this);
        return this;
    }

    /**
     * Prints the elements with the separator between them.
     */
    public SQLPrinter print(List<? extends SQLElement> elements, String separator) {
        for (int i = 0; i < elements.size(); i++) {
            if (i > 0)
                m_buffer.append(separator);
            elements.get(i).print(this);
        }
        return this;
    }

    public String toString() {
        return m_buffer.toString();
    }
}
