package org.welvelix.portlets.content.contentbrowser.component;

import java.util.Iterator;

import javax.portlet.PortletPreferences;

import org.welvelix.faces.FacesUtil;
import org.welvelix.faces.core.component.UIPortlet;

/**
 * The content browser's settings portlet: the new-configuration wizard and one form per use case,
 * the form of the stored use case shown first (the wizard when none is stored). The settings are
 * the portlet's preferences.
 */
public class UIContentBrowserConfig extends UIPortlet {

  static final String[] USECASES = { CBUtils.FORM_PATH, CBUtils.USE_JCR_QUERY, CBUtils.USE_SCRIPT, CBUtils.USE_DOCUMENT } ;
  static final Class[] FORMS = { UIPathConfig.class, UIQueryConfig.class, UIScriptConfig.class, UIDocumentConfig.class } ;
  /** The settings in the order of saveBrowserConfig's arguments, the use case aside. */
  static final String[] KEYS = {
    CBUtils.WORKSPACE, CBUtils.JCR_PATH, CBUtils.QUERY_LANGUAGE, CBUtils.QUERY_STATEMENT, CBUtils.NB_PER_PAGE,
    CBUtils.TEMPLATE, CBUtils.BOX_TEMPLATE, CBUtils.TARGET_PAGE, CBUtils.TARGET_COMPONENT, CBUtils.REF_DOCUMENT,
    CBUtils.CHILD_DOCUMENT, CBUtils.VIEW_TOOLBAR, CBUtils.DETAIL_MAXIMIZED, CBUtils.DOCUMENT_NAME, CBUtils.SCRIPT_NAME } ;

  public UIContentBrowserConfig() throws Exception {
    setId("content-browser-config") ;
    setRendererType("ChildrenRenderer") ;
    setClazz("UIContentBrowserConfig") ;
    addChild(UINewConfigForm.class) ;
    Class shown = UINewConfigForm.class ;
    String usecase = FacesUtil.getPortletPreferences().getValue(CBUtils.USECASE, "") ;
    for(int i = 0; i < FORMS.length; i++) {
      addChild(FORMS[i]) ;
      if(USECASES[i].equals(usecase)) shown = FORMS[i] ;
    }
    for(Iterator i = getChildren().iterator(); i.hasNext();) {
      Object form = i.next() ;
      if(form instanceof UIConfigForm) ((UIConfigForm) form).setEditable(false) ;
      if(form instanceof UIDocumentConfig) ((UIDocumentConfig) form).setEditable(false) ;
    }
    // the document form starts with default boxes and no box template: show it as stored
    if(shown == UIDocumentConfig.class) ((UIDocumentConfig) getChildComponentOfType(shown)).updateFormValues() ;
    setRenderedComponent(shown) ;
  }

  /** Stores the settings of a use case in the portlet's preferences. */
  public void saveBrowserConfig(String workspace, String path, String queryLanguage, String queryStatement,
                                String nbPerPage, String template, String boxTemplate, String targetPage,
                                String targetComponent, String refDocument, String childDocument, String viewToolbar,
                                String detailMaximized, String usecase, String documentName, String scriptName) throws Exception {
    String[] values = { workspace, path, queryLanguage, queryStatement, nbPerPage, template, boxTemplate, targetPage,
                        targetComponent, refDocument, childDocument, viewToolbar, detailMaximized, documentName, scriptName } ;
    PortletPreferences prefs = FacesUtil.getPortletPreferences() ;
    for(int i = 0; i < KEYS.length; i++) prefs.setValue(KEYS[i], values[i] == null ? "" : values[i]) ;
    prefs.setValue(CBUtils.USECASE, usecase) ;
    prefs.store() ;
  }
}
