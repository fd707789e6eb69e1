package org.welvelix.portlets.content;

import java.util.ResourceBundle;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.PropertyType;

import org.welvelix.faces.FacesUtil;

/**
 * Helpers of the content portlets about nodes and properties.
 */
public class JCRUtil {

  /** The bundle of the content portlets: the program's bundle. */
  public static ResourceBundle getPortletBundle() {
    return FacesUtil.getApplicationResourceBundle() ;
  }

  /** The state marks of a node: "locked", "checked-in", or "" for neither. */
  public static String getNodeFlag(Node node) {
    try {
      String flag = node.isLocked() ? "locked" : "" ;
      if(node.isNodeType("mix:versionable") && !node.isCheckedOut()) flag += (flag.length() > 0 ? " " : "") + "checked-in" ;
      return flag ;
    } catch(Exception ex) {
      return "" ;
    }
  }

  /** The icon of a property: the name of its type. */
  public static String getPropertyTypeIcon(Property p) throws Exception {
    return PropertyType.nameFromValue(p.getType()) ;
  }
}
