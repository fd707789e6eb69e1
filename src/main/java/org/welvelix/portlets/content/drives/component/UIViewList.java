/*
 * Lets the user pick a drive's views with one checkbox per view known to the view service. update
 * must run before the form is shown: it reloads the views, rebuilds the checkboxes and checks
 * those whose names are in the given list. Save reads the same stored list, joins the checked
 * names with ", " and writes them into the drive form's views field. Both save and cancel return
 * to UIDriveForm.
 */
package org.welvelix.portlets.content.drives.component;

import java.util.List;

import org.welvelix.faces.core.component.UICheckBox;
import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.cms.views.ManageViewService;
import org.welvelix.services.cms.views.impl.ViewDataImpl;

public class UIViewList extends UISimpleForm {

  private ManageViewService vservice_ ;
  /**
   * Null until update runs; the save listener walks this list, so it needs a prior update.
   */
  private List views_ ;

  public UIViewList(ManageViewService vservice) {
    super("uiViewList", "post", null) ;
    setRendererType("SimpleFormVelocityRenderer") ;
    vservice_ = vservice ;
    addActionListener(CancelActionListener.class, CANCEL_ACTION) ;
    addActionListener(SaveActionListener.class, "save") ;
  }

  public void update(List seletedList) throws Exception {
    views_ = vservice_.getAllViews() ;
    // Clearing first drops the previous call's checkboxes; each checkbox is keyed by its view
    // name, which save uses to find it.
    getChildren().clear() ;
    for(int i = 0; i < views_.size(); i++) {
      String viewName = ((ViewDataImpl)views_.get(i)).getName() ;
      UICheckBox checkbox = new UICheckBox(viewName, "") ;
      if(seletedList != null && seletedList.size() > 0) {
        for(int j = 0; j < seletedList.size(); j++) {
          // Matching is exact and case-sensitive, so "A" does not check view "a".
          if(seletedList.get(j).equals(viewName)) {
            checkbox.setSelect(true) ;
            break ;
          }
        }
      }
      add(checkbox) ;
    }
  }

  public List getViews() { return views_ ; }

  static  public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIViewList uiForm = (UIViewList)event.getSource() ;
      uiForm.setRenderedSibling(UIDriveForm.class) ;
    }
  }

  static  public class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIViewList uiForm = (UIViewList)event.getSource() ;
      StringBuffer selectedView = new StringBuffer() ;
      for(int i = 0; i < uiForm.views_.size(); i++) {
        String viewName = ((ViewDataImpl)uiForm.views_.get(i)).getName() ;
        boolean checked = uiForm.getUICheckBox(viewName).getSelect() ;
        if(checked) {
          // With views a, b and c and only a and c checked, the result is "a, c". With none
          // checked it is empty, which the drive form's save then rejects as invalid views.
          if(selectedView.length() > 0) selectedView.append(", ") ;
          selectedView.append(viewName) ;
        }
      }
      UIDriveForm driveForm = (UIDriveForm)uiForm.getSibling(UIDriveForm.class) ;
      driveForm.getUIStringInput("views").setValue(selectedView.toString()) ;
      uiForm.setRenderedSibling(UIDriveForm.class) ;
    }
  }
}
