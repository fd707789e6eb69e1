/*
 * Lists the components of one project for the Velocity template and opens the sibling
 * UIProjectComponentForm to add a new one. setData stores only the project. The node getters read
 * the "name" and "description" string properties the template shows for each component.
 */
package org.welvelix.portlets.pmanager.component;

import javax.jcr.Node;
import javax.jcr.NodeIterator;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.pmanager.Project;

public class UIProjectComponents extends UIExoCommand {
  static String CREATE_COMPONENT = "createComponent".intern() ;
  
  static Parameter[] CREATE_COMPONENT_PARAMS = { new Parameter("op", CREATE_COMPONENT) } ;
  
  Project project_ ;
  public UIProjectComponents() throws Exception {
    setRendererType("VelocityRenderer");
    addActionListener(CreateComponentActionListener.class, CREATE_COMPONENT) ;
  }

  public Parameter[] getCreateComponentParams() { return CREATE_COMPONENT_PARAMS ; }

  public void setData(Project project, Class backComponent) 
  throws Exception {
    // The backComponent argument is not kept; only the project is stored, and getComponents and
    // the create listener rely on it.
    project_ = project ;
  }

  public NodeIterator getComponents() throws Exception {
    return project_.getComponents() ;
  }
  
  public String getComponentName(Node node) throws Exception {
    return node.getProperty("name").getString() ;
  }  

  public String getComponentDescription(Node node) throws Exception {
    return node.getProperty("description").getString() ;
  }  

  static public class CreateComponentActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIProjectComponents uicomp = (UIProjectComponents) event.getComponent() ; 
      ((UIProjectComponentForm) uicomp.getSibling(UIProjectComponentForm.class)).setData(uicomp.project_, UIProjectComponents.class) ;
      uicomp.setRenderedSibling(UIProjectComponentForm.class) ;
    }
  } 
}
