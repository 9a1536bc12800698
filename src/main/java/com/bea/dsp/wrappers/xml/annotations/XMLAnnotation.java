package com.bea.dsp.wrappers.xml.annotations;

/**
 * The annotation of a function reading an XML file.
 */
public interface XMLAnnotation {
  String getXmlContentFileLocator();
  String getXmlSchemaFileLocator();
}
