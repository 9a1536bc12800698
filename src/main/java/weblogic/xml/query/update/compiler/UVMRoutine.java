package weblogic.xml.query.update.compiler;

import java.util.Iterator;
import java.util.List;

/**
 * The body of an update routine: its instructions in order.
 */
public class UVMRoutine {
  private final List<Instruction> m_instructions;

  public UVMRoutine(List<Instruction> instructions) {
    m_instructions = instructions;
  }

  public List<Instruction> getInstructions() {
    return m_instructions;
  }

  /** Reads the instructions from the first. */
  public UVMIterator createIterator() {
    final Iterator<Instruction> it = m_instructions.iterator();
    return new UVMIterator() {
      public Instruction next() {
        return it.hasNext() ? it.next() : null;
      }
    };
  }
}
