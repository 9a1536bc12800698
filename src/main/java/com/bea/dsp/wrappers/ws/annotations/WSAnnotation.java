package com.bea.dsp.wrappers.ws.annotations;

/**
 * The annotation of a function calling a web service operation.
 */
public interface WSAnnotation {
  String getTargetNamespace();
  String getWsdl();
  String getALSBProxyName();
  String getSBTransportProtocol();
  String getServiceLocalName();
  String getPortLocalName();
  String getNativeName();
  String extractInterceptorFileName();
  String extractInterceptorAliasName();
  boolean isRPC();
}
