package weblogic.xml.query.compiler.normalizer;

import weblogic.xml.query.compiler.Expression;

/**
 * Marks expressions that the normalizer leaves as they are, such as those the compiler builds
 * already in normal form.
 */
public final class NormalizeAnnotation {
    /** The annotation key of the mark; its value is Boolean.TRUE. */
    public static final String DISABLED = "normalizeDisabled";

    private NormalizeAnnotation() {
    }

    public static void disable(Expression expr) {
        expr.replaceAnnotation(DISABLED, Boolean.TRUE);
    }
}
