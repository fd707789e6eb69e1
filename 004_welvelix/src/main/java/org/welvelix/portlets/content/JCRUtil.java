package org.welvelix.portlets.content;

import java.util.ResourceBundle;

import org.welvelix.faces.FacesUtil;

/**
 * Helpers of the content portlets.
 */
public class JCRUtil {

  /** The bundle of the content portlets: the program's bundle. */
  public static ResourceBundle getPortletBundle() {
    return FacesUtil.getApplicationResourceBundle() ;
  }
}
