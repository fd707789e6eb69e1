package org.welvelix.faces.cms;

import java.util.HashMap;
import java.util.Map;

import javax.jcr.Node;

import org.welvelix.faces.core.component.UIInput;
import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.component.UITextArea;
import org.welvelix.services.cms.JcrInputProperty;

/**
 * Helpers of the content views: node type icons (CSS classes named after the type, marked when
 * the node shown is a reference), text written as HTML, and the fields of the document dialogs
 * (inputs bound by their property <code>jcrInfo</code> to a path of the document, <code>/node/exo:title</code>).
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

  public static String getIconByNodeTypeName(String type) { return icon("Large", type) ; }

  /**
   * The field of a dialog bound to a path of the document: a text area for the type "textarea",
   * else a line. It is made once, and filled from the document that the form edits.
   */
  public static UIInput addJcrInput(UISimpleForm form, String name, String jcrPath, String type) throws Exception {
    UIInput input = form.getUIInput(name) ;
    if(input != null) return input ;
    input = "textarea".equals(type) ? new UITextArea(name, "") : new UIStringInput(name, "") ;
    JcrInputProperty property = new JcrInputProperty() ;
    property.setJcrPath(jcrPath) ;
    input.setProperty("jcrInfo", property) ;
    if(form instanceof CMSDialogComponent && ((CMSDialogComponent) form).isEditing()) {
      Node node = ((CMSDialogComponent) form).getNode() ;
      String relPath = jcrPath.substring(jcrPath.indexOf('/', 1) + 1) ;
      if(node.hasProperty(relPath)) input.setValue(node.getProperty(relPath).getString()) ;
    }
    form.add(input) ;
    return input ;
  }

  /** The values of the dialog's fields, by the path each is bound to. */
  public static Map prepareMap(UISimpleForm form) {
    Map<String, JcrInputProperty> map = new HashMap<String, JcrInputProperty>() ;
    for(UIInput input : form.getUIInputs().values()) {
      JcrInputProperty property = (JcrInputProperty) input.getProperty("jcrInfo") ;
      if(property == null) continue ;
      property.setValue(input.getValue()) ;
      map.put(property.getJcrPath(), property) ;
    }
    return map ;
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
