/*
 * Holds the explorer's display settings, with defaults. Only sort, order and property can be
 * changed through setters.
 */
package org.welvelix.portlets.content.jcr.component.model;

/**
 * How the explorer shows a node's children: page size, which children, their order.
 */
public class Preference {

  /**
   * The number of children shown on one page.
   */
  private int nodesPerPage_ = 20 ;
  private boolean jcrEnable_ = false ;
  private boolean showNonDocumentType_ = true ;
  private boolean showPreferenceDocuments_ = false ;
  /**
   * The sort, order and property defaults are plain strings that the views compare against;
   * jcr:created is the property used when sorting by a property.
   */
  private String sort_ = "Alphabetic" ;
  private String order_ = "Ascending" ;
  private String property_ = "jcr:created" ;

  public int getNodesPerPage() { return nodesPerPage_ ; }
  public boolean isJcrEnable() { return jcrEnable_ ; }
  public boolean isShowNonDocumentType() { return showNonDocumentType_ ; }
  public boolean isShowPreferenceDocuments() { return showPreferenceDocuments_ ; }
  public String getSort() { return sort_ ; }
  public void setSort(String sort) { sort_ = sort ; }
  public String getOrder() { return order_ ; }
  public void setOrder(String order) { order_ = order ; }
  public String getProperty() { return property_ ; }
  public void setProperty(String property) { property_ = property ; }
}
