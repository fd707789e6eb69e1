/*
 * Builds a two-field form for registering a JCR namespace: a prefix checked by NameValidator and a
 * URI checked by EmptyFieldValidator. Saving reads both fields, gets the sibling
 * UINamespaceRegistry and calls registerNamespace on that sibling's namespaceRegistry_. On success
 * it posts an info message, clears the form, reloads the registry's prefix list and shows the
 * registry again. Cancelling only switches back, so the form must share a parent with
 * UINamespaceRegistry.
 */
package org.welvelix.portlets.content.namespace.component;

import javax.faces.application.FacesMessage;

import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.faces.core.validator.EmptyFieldValidator;
import org.welvelix.faces.core.validator.NameValidator;
import org.welvelix.portal.Information;
import org.welvelix.portlets.content.jcr.JCRExceptionManager;

public class UINamespaceRegisterForm extends UISimpleForm {
  
  /**
   * Ids of the two inputs; SaveActionListener reads the values back by these ids through
   * getUIInput rather than through the fields.
   */
  final static String PREFIX = "prefix".intern();
  final static String URI    = "uri".intern();
  
  protected UIStringInput prefix_;
  protected UIStringInput uri_;
  
  public UINamespaceRegisterForm() {
    super("namespaceRegistryForm", "POST", null);
    setRendererType("SimpleFormVelocityRenderer");
    
    prefix_ = new UIStringInput(PREFIX, "");
    prefix_.addValidator(NameValidator.class) ;
    add(prefix_);
    
    uri_ = new UIStringInput(URI, "");
    uri_.addValidator(EmptyFieldValidator.class) ;
    add(uri_) ;
    
    addActionListener(CancelActionListener.class, CANCEL_ACTION);
    addActionListener(SaveActionListener.class, "save");
  }
  
  /**
   * Sets the URI, then the prefix, with no validation; the values are checked only when the form
   * is next submitted.
   */
  public void setEditState(String uri, String prefix) {
    uri_.setText(uri) ;
    prefix_.setText(prefix) ;
  }
  
  static  public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UINamespaceRegisterForm uiform = (UINamespaceRegisterForm) event.getComponent() ;
      uiform.setRenderedSibling(UINamespaceRegistry.class) ;
    }
  }
  
  static  public class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UINamespaceRegisterForm uiform = (UINamespaceRegisterForm) event.getComponent() ;
      String prefix = uiform.getUIInput(PREFIX).getValue() ;
      String uri = uiform.getUIInput(URI).getValue() ;
      Information iprovider = findInformationProvider(uiform) ;
      java.util.ResourceBundle res = getApplicationResourceBundle() ;
      UINamespaceRegistry uiregistry = 
        (UINamespaceRegistry)uiform.getSibling(UINamespaceRegistry.class ) ;
      // Any failure, such as a prefix or URI the registry rejects, goes to JCRExceptionManager and
      // the method returns early, so the entered values stay in the form and the form stays shown.
      try {
        uiregistry.namespaceRegistry_.registerNamespace(prefix, uri) ;
        Object[] args = { prefix } ;
        iprovider.addMessage(
          new ExoFacesMessage(FacesMessage.SEVERITY_INFO, res.getString("UINamspaceRegistry.msg.register-successfull"), args));
      } catch(Exception e) {
        JCRExceptionManager.process(iprovider, e) ;
        return ;
      }
      // Reached only after a successful registration; refresh rebuilds the registry's page list so
      // that the new prefix appears in it.
      uiform.reset() ;
      uiregistry.refresh() ;
      uiform.setRenderedSibling(UINamespaceRegistry.class) ;
    }
  }
}
