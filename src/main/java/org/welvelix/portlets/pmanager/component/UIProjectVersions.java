/*
 * Lists a project's versions for a Velocity template and hands off to the version form when the
 * create command fires. setData must run before getVersions, which reads from the stored project
 * on each call. The create listener gives the sibling UIProjectVersionForm the project and this
 * class as its return target. It then makes that form the rendered sibling, so Save or Cancel
 * there comes back here.
 */
package org.welvelix.portlets.pmanager.component;

import javax.jcr.Node;
import javax.jcr.NodeIterator;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.pmanager.Project;

public class UIProjectVersions extends UIExoCommand {
  
  static String CREATE_VERSION = "createIssue".intern();
  
  /**
   * One shared, fixed parameter array used to build the create command. Its op value is the same
   * string the listener is registered under.
   */
  static Parameter[] CREATE_VERSION_PARAMS = new Parameter[] { new Parameter("op", CREATE_VERSION) };
  
  Project   project_;
  
  public UIProjectVersions() throws Exception {
    this.setRendererType("VelocityRenderer");
    this.addActionListener(CreateVersionActionListener.class, CREATE_VERSION);
  }
  
  public Parameter[] getCreateVersionParams() {
    return CREATE_VERSION_PARAMS;
  }
  
  public void setData(Project project, Class backComponent) throws Exception {
    this.project_ = project;
  }
  
  public NodeIterator getVersions() throws Exception {
    return project_.getVersions();
  }
  
  /**
   * Each of these getters reads one string property of a version node. Following JCR getProperty,
   * they throw if the node lacks that property.
   */
  public String getVersionNumber(Node version) throws Exception {
    return version.getProperty("versionNumber").getString();
  }
  
  public String getVersionName(Node version) throws Exception {
    return version.getProperty("name").getString();
  }
  
  public String getVersionDescription(Node version) throws Exception {
    return version.getProperty("description").getString();
  }
  
  static public class CreateVersionActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectVersions uicomp = (UIProjectVersions) event.getComponent();
      ((UIProjectVersionForm) uicomp.getSibling(UIProjectVersionForm.class)).setData(uicomp.project_, UIProjectVersions.class);
      uicomp.setRenderedSibling(UIProjectVersionForm.class);
    }
  }

}
