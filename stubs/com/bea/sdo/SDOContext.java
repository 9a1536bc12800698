package com.bea.sdo;

import commonj.sdo.helper.HelperContext;
import commonj.sdo.impl.HelperProvider;

/**
 * Stand-in for com.bea.sdo.SDOContext, the product's SDO context (outside code no registry
 * serves). It hands on to an SDO implementation's HelperContext, which builds the data objects.
 */
public class SDOContext
{
  private final HelperContext _helperContext;

  /** An SDO context over the SDO implementation's default helper context. */
  public SDOContext() {
    this(HelperProvider.getDefaultContext());
  }

  public SDOContext(HelperContext helperContext) {
    _helperContext = helperContext;
  }

  public HelperContext getHelperContext() {
    return _helperContext;
  }
}
