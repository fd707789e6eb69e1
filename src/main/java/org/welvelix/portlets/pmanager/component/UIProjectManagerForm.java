/*
 * Creates a project manager from three text inputs (uri, name, description) and records it in the
 * portlet preferences so the sibling UIProjectManagers list can show it. Save copies the inputs
 * into a ProjectManagerConfig, passes it to the ProjectManagerService from the portal container,
 * stores the combined path, refreshes the list and makes it the rendered sibling. Cancel only
 * switches rendering back to that list. Both listeners assume the form has a UIProjectManagers
 * sibling.
 */
package org.welvelix.portlets.pmanager.component;

import javax.portlet.PortletPreferences;

import org.welvelix.container.PortalContainer;
import org.welvelix.faces.FacesUtil;
import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.pmanager.ProjectManagerConfig;
import org.welvelix.services.pmanager.ProjectManagerService;

public class UIProjectManagerForm extends UISimpleForm {

   /**
    * These keys name the inputs added in the constructor and are reused by the save listener to
    * read them back.
    */
   static String NAME = "name" ;
   static String URI = "uri" ;
   static String DESCRIPTION = "description" ;

   public UIProjectManagerForm() {
      super ( "pmanagerForm", "post", null ) ;
      setId( "UIProjectManagerForm" ) ;
      setClazz( "UIExoForm" ) ;
      setRendererType( "SimpleFormVelocityRenderer" ) ;
      add( new UIStringInput( URI, "" )  ) ;
      add( new UIStringInput( NAME, "" )  ) ;
      add( new UIStringInput( DESCRIPTION, "" )  ) ;
      addActionListener( SaveActionListener.class, "save" ) ;
      addActionListener( CancelActionListener.class, CANCEL_ACTION ) ;
   }
   
   public static class SaveActionListener extends ExoActionListener {

      public void execute( ExoActionEvent event ) throws Exception {
         UIProjectManagerForm uiForm = ( UIProjectManagerForm )event.getComponent() ;
         ProjectManagerService service = (ProjectManagerService)PortalContainer.getComponent( ProjectManagerService.class ) ;
         ProjectManagerConfig config = new ProjectManagerConfig() ;
         config.setPath( uiForm.getUIStringInput( URI ).getValue() ) ;
         config.setName( uiForm.getUIStringInput( NAME ).getValue() ) ;
         config.setDescription( uiForm.getUIStringInput( DESCRIPTION ).getValue() ) ;
         service.createProjectManager( config ) ;
         //we have to save the manager Uri in order to list it.
         PortletPreferences prefs = FacesUtil.getPortletPreferences() ;
         // For path "/projects" and name "demo" this gives "/projects/demo", stored as both key
         // and value, so saving the same path and name again overwrites one entry.
         String uri = config.getPath() + "/" + config.getName() ;
         prefs.setValue( uri, uri ) ;
         // Values set on PortletPreferences are not persisted until store() is called.
         prefs.store();
         //refresh UIProjectManagers
         UIProjectManagers uicomp = (UIProjectManagers)uiForm.getSibling( UIProjectManagers.class ) ;
         // The list is refreshed before it is shown so the new entry appears.
         uicomp.update() ;
         uiForm.setRenderedSibling( UIProjectManagers.class ) ;
      }
   }

   public static class CancelActionListener extends ExoActionListener {
      public void execute( ExoActionEvent event ) throws Exception {
         UIProjectManagerForm uiForm = ( UIProjectManagerForm )event.getComponent() ;
         // Nothing is created or stored on cancel.
         uiForm.setRenderedSibling( UIProjectManagers.class ) ;
      }
   }
}
