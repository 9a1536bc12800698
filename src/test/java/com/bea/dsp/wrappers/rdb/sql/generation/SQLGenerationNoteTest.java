/*
 * Checks how SQLGenerationNote prints: each Kind has a display name, and a note prints as its
 * kind, its id in parentheses, then its text.
 */
package com.bea.dsp.wrappers.rdb.sql.generation;

import static org.junit.Assert.*;

import org.junit.Test;

public class SQLGenerationNoteTest {

    @Test
    public void notesPrintKindDisplayTextIdAndText() {
        assertEquals("Error", SQLGenerationNote.Kind.ERROR.toString());
        assertEquals("StopNode", SQLGenerationNote.Kind.STOP_NODE.toString());

        // This cause note exists only to show that a nested note leaves the printed form
        // unchanged.
        SQLGenerationNote cause = new SQLGenerationNote(SQLGenerationNote.Kind.ERROR, "E2", "inner");
        SQLGenerationNote note =
            new SQLGenerationNote(SQLGenerationNote.Kind.WARNING, "X1", "t", cause);
        // The cause is never part of the text.
        assertEquals("Warning(X1): t", note.toString());
    }
}
