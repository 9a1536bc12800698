package com.bea.dsp.wrappers.jf.annotations;

import java.util.List;

/**
 * The annotation of a function implemented by a Java method.
 */
public interface JFAnnotation {
  String getClassName();
  String getNativeName();
  List getParameterNativeTypeNames();
}
