package org.welvelix.portlets.content.jcr.component.model;

/**
 * A node put in the explorer's clipboard: its path, and whether it was copied or cut.
 */
public class ClipboardCommand {

  private String type_ ;
  private String srcPath_ ;

  public String getType() { return type_ ; }
  public void setType(String type) { type_ = type ; }
  public String getSrcPath() { return srcPath_ ; }
  public void setSrcPath(String srcPath) { srcPath_ = srcPath ; }
}
