package weblogic.xml.query.constraints;

/**
 * Holds the constraints declared over data services. The relational adapter only keeps it for
 * the data services it creates; this library declares no constraints.
 */
public class ConstraintManager {
}
