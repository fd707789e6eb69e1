package org.welvelix.portlets.content.contentbrowser.component;

/**
 * The settings of the path use case: the content under a path of a workspace; the path must exist.
 */
public class UIPathConfig extends UIConfigForm {

  public UIPathConfig() throws Exception {
    super("PathConfig", CBUtils.FORM_PATH) ;
    add(text(CBUtils.JCR_PATH)).add(text(CBUtils.NB_PER_PAGE)).add(boxTemplates()) ;
    add(box(CBUtils.REF_DOCUMENT)).add(box(CBUtils.CHILD_DOCUMENT)) ;
    add(box(CBUtils.VIEW_TOOLBAR)).add(box(CBUtils.DETAIL_MAXIMIZED)) ;
    updateSelectBoxes() ;
  }
}
