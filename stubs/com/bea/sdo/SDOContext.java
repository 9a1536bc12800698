package com.bea.sdo;

import commonj.sdo.helper.HelperContext;

/**
 * Stand-in for com.bea.sdo.SDOContext, the product's SDO context (outside code no registry
 * serves). It hands on to an SDO implementation's HelperContext, which builds the data objects.
 */
public class SDOContext
{
  private final HelperContext _helperContext;

  public SDOContext(HelperContext helperContext) {
    _helperContext = helperContext;
  }

  public HelperContext getHelperContext() {
    return _helperContext;
  }
}
