package com.bea.dsp.wrappers.df.annotations;

/**
 * The annotation of a function reading a delimited file.
 */
public interface DFAnnotation {
  String getDelimitedContentFileLocator();
  String getDelimitedSchemaFileLocator();
  String getDelimiter();
  Long getFixedLength();
  boolean hasHeader();
}
