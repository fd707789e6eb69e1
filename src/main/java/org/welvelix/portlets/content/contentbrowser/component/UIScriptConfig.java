package org.welvelix.portlets.content.contentbrowser.component;

/**
 * The settings of the script use case: the content a named script gives.
 */
public class UIScriptConfig extends UIConfigForm {

  public UIScriptConfig() throws Exception {
    super("ScriptConfig", CBUtils.USE_SCRIPT) ;
    add(text(CBUtils.SCRIPT_NAME)).add(text(CBUtils.NB_PER_PAGE)).add(boxTemplates()) ;
    add(box(CBUtils.VIEW_TOOLBAR)).add(box(CBUtils.DETAIL_MAXIMIZED)) ;
    updateSelectBoxes() ;
  }
}
