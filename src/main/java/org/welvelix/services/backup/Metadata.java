package org.welvelix.services.backup;

/**
 * What a backup archive holds, written into it as <code>metadata.xml</code>.
 */
public class Metadata {

  private String name_ ;
  private String description_ ;
  private String type_ ;

  public Metadata(String name, String description, String type) {
    name_ = name ;
    description_ = description ;
    type_ = type ;
  }

  public String getName() { return name_ ; }

  public String getDescription() { return description_ ; }

  public String getType() { return type_ ; }
}
