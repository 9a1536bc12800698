package com.bea.dsp;

import com.bea.sdo.SDOContext;

/**
 * The product extension a query Context carries (Context.getProductExtension): the data
 * services' own facilities, here the SDO context data objects are built through.
 */
public class DSPExtensionProvider
{
  private final SDOContext _sdoContext;

  public DSPExtensionProvider(SDOContext sdoContext) {
    _sdoContext = sdoContext;
  }

  /** The SDO context, or null when there is none. */
  public SDOContext getSDOContext() {
    return _sdoContext;
  }
}
