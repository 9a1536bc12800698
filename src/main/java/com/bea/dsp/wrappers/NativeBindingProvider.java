package com.bea.dsp.wrappers;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.operators.Operator;

/**
 * Gives the native object that implements the operators of an external data source, e.g. the
 * relational data service of a table function.
 */
public interface NativeBindingProvider {
  Object getNativeBinding(Operator operator) throws XQueryException;
}
