package weblogic.xml.query.update.compiler;

import weblogic.xml.query.exceptions.XQueryException;

/**
 * A stream of update instructions, read one by one.
 */
public interface UVMIterator {
  /** The next instruction, or null at the end. */
  Instruction next() throws XQueryException;
}
