package com.bea.dsp.wrappers.rdb.compiler;

import com.bea.dsp.wrappers.rdb.sql.generation.SQLGenerationNote;

/**
 * Journals for SQL generation notes.
 */
public final class SQLGenerationNotes {
    private SQLGenerationNotes() {}

    /**
     * A journal in quiet mode that keeps no note.
     */
    public static final SQLGenerationNote.Ref QUIET_REF = new SQLGenerationNote.Ref() {
        public void set(SQLGenerationNote note) {}

        public boolean isQuietMode() {
            return true;
        }
    };
}
