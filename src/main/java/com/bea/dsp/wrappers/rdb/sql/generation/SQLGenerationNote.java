package com.bea.dsp.wrappers.rdb.sql.generation;

/**
 * Holds info about some circumstance encountered during SQL generation that
 * either prevents complete SQL generation ({@link Kind#STOP_NODE} and
 * {@link Kind#ERROR}) or is a side effect of it
 * ({@link Kind#WARNING}).
 */
public final class SQLGenerationNote
{
    /**
     * Severity of a note. toString returns the display text, so a note prints as "Error", not as
     * the constant name ERROR.
     */
    public static enum Kind {
        ERROR("Error"),
        WARNING("Warning"),

        // This is a secondary note, entry in an "expression stack dump" printed
        // when stopping the translation due to an error somewhere further in
        // the expression, e.g. inside a subquery.
        STOP_NODE("StopNode");

        private String m_text;

        private Kind(final String text) { m_text = text; }

        @Override
        public String toString() { return this.m_text; }
    }

    /**
     * Interface implemented by the "journal" into which the notes are written.
     */
    public static interface Ref
    {
        /**
         * Writes the given note.
         * @param note A note.
         */
        public void set(SQLGenerationNote note);

        /**
         * Returns a boolean indicating quiet mode. In quiet mode, the journal
         * will not log notes unless they are real errors.
         * @return The quiet mode status.
         */
        public boolean isQuietMode();
    }

    /**
     * Creates a note with no cause; getCause returns null for it.
     */
    public SQLGenerationNote(final Kind kind, final String id,
                             final String text)
    {
        this(kind, id, text, null);
    }

    /**
     * The cause links notes into a chain. It is stored as given: null is allowed, and cycles are
     * not checked.
     */
    public SQLGenerationNote(final Kind kind, final String id,
                             final String text, final SQLGenerationNote cause)
    {
        m_kind = kind;
        m_id = id;
        m_text = text;
        m_cause = cause;
    }

    public Kind getKind() { return m_kind; }
    public String getId() { return m_id; }
    public String getText() { return m_text; }

    /**
     * Returns the severity and the flat text of this note.
     * @return A human-readable explanation.
     */
    @Override
    public String toString()
    {
        // Example: kind WARNING, id "X1", text "t" gives "Warning(X1): t". The cause is never
        // included.
        return m_kind + "(" + m_id + "): " + getText();
    }

    /**
     * Returns the note that caused this note.
     * @return The causing note, or <code>null</code> if there is none.
     */
    public SQLGenerationNote getCause() { return m_cause; }


    private final Kind m_kind;
    private final String m_id;
    private final String m_text;
    private final SQLGenerationNote m_cause;
}
