/*
 * Holds one ImportData for its Velocity template to show, and answers the back action by making
 * its parent show UIBackupData in its place. The archive is set from outside through
 * setImportDataModel, and the back link carries op=back from getBackParams, which matches the
 * listener registered in the constructor.
 */
package org.welvelix.portlets.backup.component;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.UINode;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portlets.backup.component.model.ImportData;

/**
 * Shows one archive: its name and its metadata, with the way back to the lists.
 */
public class UIData extends UIExoCommand {

  static String BACK = "back" ;

  /**
   * The one parameter a back link needs; the same array is returned on every call.
   */
  static Parameter[] BACK_PARAMS = new Parameter[] { new Parameter("op", BACK) } ;

  private ImportData data_ ;

  public UIData() {
    setId("UIData") ;
    setRendererType("VelocityRenderer") ;
    addActionListener(BackActionListener.class, BACK) ;
  }

  public ImportData getImportDataModel() { return data_ ; }

  public void setImportDataModel(ImportData data) { data_ = data ; }

  public Parameter[] getBackParams() { return BACK_PARAMS ; }

  public static class BackActionListener extends ExoActionListener {

    public void execute(ExoActionEvent event) throws Exception {
      // The event's component is the UIData that got the click, so its parent is the node whose
      // shown child changes.
      UIData uiData = (UIData) event.getComponent() ;
      ((UINode) uiData.getParent()).setRenderedComponent(UIBackupData.class) ;
    }
  }
}
