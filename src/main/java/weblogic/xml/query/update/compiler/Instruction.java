package weblogic.xml.query.update.compiler;

import java.util.List;

/**
 * An instruction of an update routine.
 */
public abstract class Instruction {
  /** The expressions this instruction evaluates. */
  public abstract List<ExpressionHandle> getExpressionHandles();

  /** A copy of this instruction over copies of its expressions. */
  public abstract Instruction copy();
}
