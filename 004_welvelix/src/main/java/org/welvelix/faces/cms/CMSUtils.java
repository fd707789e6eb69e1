package org.welvelix.faces.cms;

import javax.jcr.Node;

/**
 * Helpers of the content views: node type icons (CSS classes named after the type, marked when
 * the node shown is a reference) and text written as HTML.
 */
public class CMSUtils {

  private static ThreadLocal<Boolean> reference_ = new ThreadLocal<Boolean>() ;

  /** Marks the icon written next, in this request, as the one of a referenced node. */
  public static void setReference(boolean reference) { reference_.set(reference) ; }

  public static String getSmallNodeTypeIcon(Node node) throws Exception {
    return icon("Small", node.getPrimaryNodeType().getName()) ;
  }

  public static String getLargeNodeTypeIcon(Node node) {
    try {
      return icon("Large", node.getPrimaryNodeType().getName()) ;
    } catch(Exception ex) {
      return icon("Large", "nt:base") ;
    }
  }

  private static String icon(String size, String type) {
    String css = size + "Icon " + type.replace(':', '_') + (Boolean.TRUE.equals(reference_.get()) ? " Reference" : "") ;
    reference_.remove() ;
    return "<span class=\"" + css + "\" title=\"" + type + "\"></span>" ;
  }

  public static String toHTML(String text) {
    if(text == null) return "" ;
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "<br/>") ;
  }
}
