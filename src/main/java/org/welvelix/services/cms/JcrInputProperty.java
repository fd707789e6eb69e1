package org.welvelix.services.cms;

/**
 * The value of a dialog field and the path of the document it goes to (<code>/node/exo:title</code>;
 * <code>/node</code> holds the document's name).
 */
public class JcrInputProperty {

  private String jcrPath_ ;
  private Object value_ ;

  public String getJcrPath() { return jcrPath_ ; }
  public void setJcrPath(String jcrPath) { jcrPath_ = jcrPath ; }

  /** A String, or an InputStream for binary data. */
  public Object getValue() { return value_ ; }
  public void setValue(Object value) { value_ = value ; }
}
