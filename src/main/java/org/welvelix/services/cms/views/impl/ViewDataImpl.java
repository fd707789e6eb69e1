package org.welvelix.services.cms.views.impl;

/**
 * A view that a drive may use.
 */
public class ViewDataImpl {

  private String name_ ;

  public ViewDataImpl(String name) {
    name_ = name ;
  }

  public String getName() { return name_ ; }
}
