package org.welvelix.faces.core.component;

import java.io.IOException;
import java.util.List;

import javax.faces.context.FacesContext;

/**
 * A component of the portal's faces portlets, as the Velocity directives see it.
 */
public interface UIExoComponent {

  public String getId() ;

  public List getChildren() ;

  /** The URL of the portlet, with this component named as the target of the request. */
  public String getBaseURL() ;

  public UIExoComponent findComponentById(String id) ;

  public void encodeBegin(FacesContext context) throws IOException ;

  public void encodeChildren(FacesContext context) throws IOException ;

  public void encodeEnd(FacesContext context) throws IOException ;
}
