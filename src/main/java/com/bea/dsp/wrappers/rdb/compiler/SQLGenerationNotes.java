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

    /**
     * A note with its id and the text known for it.
     */
    public static SQLGenerationNote createNote(SQLGenerationNote.Kind kind, int id) {
        String text = id == 1001
            ? "The SQL query has no WHERE or GROUP BY clause: it reads every row of its tables."
            : "SQL generation note " + id;
        return new SQLGenerationNote(kind, String.valueOf(id), text);
    }
}
