package weblogic.xml.query.xdbc;

import weblogic.xml.query.exceptions.XQueryPragmaException;
import weblogic.xml.query.exceptions.XQuerySourceLocation;

/**
 * Receives the pragmas met while a query is compiled.
 */
public interface XQueryPragmaListener {
  /**
   * @param kind the pragma kind; 2 marks a pragma the listener ignores
   * @param qName the pragma name
   * @param contents the pragma text
   * @param location where the pragma is
   */
  void pragma(int kind, String qName, String contents, XQuerySourceLocation location)
    throws XQueryPragmaException;
}
