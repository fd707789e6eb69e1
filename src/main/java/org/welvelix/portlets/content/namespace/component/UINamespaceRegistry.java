/*
 * Shows the repository's namespace prefixes as a paged list and routes the list's commands. The
 * constructor reads the NamespaceRegistry once and keeps it in namespaceRegistry_, which the
 * sibling UINamespaceRegisterForm uses directly when saving. The listed prefixes are a snapshot,
 * so refresh must be called after a registration before the new prefix is listed. Add switches to
 * the register form and back switches to UIECMAdminSummary. Remove and edit only post a message
 * from the resource bundle and leave the registry as it is.
 */
package org.welvelix.portlets.content.namespace.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.jcr.NamespaceRegistry;

import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.UIPageListIterator;
import org.welvelix.faces.core.component.model.PageListDataHandler;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portal.Information;
import org.welvelix.portlets.content.ContentPageList;
import org.welvelix.portlets.content.admin.component.UIECMAdminSummary;
import org.welvelix.services.jcr.RepositoryService;

public class UINamespaceRegistry extends UIExoCommand {

  final static public String ADD_NAMESPACE_ACTION    = "add".intern() ;
  final static public String REMOVE_NAMESPACE_ACTION = "remove".intern() ;
  final static public String EDIT_NAMESPACE_ACTION   = "edit".intern() ;
  /**
   * Prefixes treated as built in, including the empty default prefix; for example
   * isSystemPrefix("nt") is true and isSystemPrefix("myapp") is false.
   */
  final static public String[] SYSTEM_NAMESPACES_PREFIX = 
                                        {"jcr","exo", "dc", "nt", "mix", "xml", "sv", "xs", "fn", "" };
  
  /**
   * Each op value matches the action name that the constructor registers a listener under, so a
   * command sending op=add reaches AddNamespaceActionListener.
   */
  static Parameter[] ADD_NAMESPACE_PARAMS = { new Parameter("op", ADD_NAMESPACE_ACTION) } ;

  static Parameter[] REMOVE_NAMESPACE_PARAMS = { new Parameter("op", REMOVE_NAMESPACE_ACTION) } ;
  
  static Parameter[] EDIT_NAMESPACE_PARAMS = { new Parameter("op", EDIT_NAMESPACE_ACTION) } ;

  static Parameter[] BACK_PARAMS = { new Parameter("op", "back") } ;
  

  protected RepositoryService repositoryService_;
  protected NamespaceRegistry namespaceRegistry_ ;
  public UIPageListIterator uiPageIterator_;

  
  public UINamespaceRegistry(RepositoryService repositoryService) throws Exception {
    setId("NamespaceRegistry");
    setRendererType("VelocityRenderer");

    repositoryService_ = repositoryService;
    // Any exception from getRepository passes out of the constructor, so the component cannot be
    // built without a repository.
    namespaceRegistry_ = repositoryService_.getRepository().getNamespaceRegistry() ;
    uiPageIterator_ = new UIPageListIterator(new PageListDataHandler());
    getChildren().add(uiPageIterator_);

    addActionListener(AddNamespaceActionListener.class, ADD_NAMESPACE_ACTION);
    addActionListener(RemoveNamespaceActionListener.class, REMOVE_NAMESPACE_ACTION);
    addActionListener(EditNamespaceActionListener.class, EDIT_NAMESPACE_ACTION);
    addActionListener(BackActionListener.class, "back");
    // Loads the first snapshot of prefixes so that the iterator has a page list before any
    // refresh.
    uiPageIterator_.setPageList(new ContentPageList(getAllNamsepacePrefix()));
  }
  
  public Collection getPageListDataHandler() throws Exception {
    return uiPageIterator_.getPageListDataHandler().getDatas();
  }

  public Parameter[] getAddNamespaceParams() { return ADD_NAMESPACE_PARAMS; }
  
  public Parameter[] getRemoveNamespaceParams() { return REMOVE_NAMESPACE_PARAMS; }
  
  public Parameter[] getEditNamespaceParams() { return EDIT_NAMESPACE_PARAMS; }

  public Parameter[] getBackParams() { return BACK_PARAMS;  }
  
  /**
   * Copies the registry's prefixes into a new list in the order the registry returns them;
   * changing the list does not change the registry.
   */
  public List getAllNamsepacePrefix() throws Exception {
    List list = new ArrayList();
    String[] prefixs = namespaceRegistry_.getPrefixes() ;
    for(int i = 0;i < prefixs.length; i++) {
      list.add(prefixs[i]) ;
    }
    return list ;
  }
  
  /**
   * Replaces the page list with a new ContentPageList built from the current prefixes; the
   * register form calls this after a successful save.
   */
  public void refresh() throws Exception {
    uiPageIterator_.setPageList(new ContentPageList(getAllNamsepacePrefix()));
  }

  public String getNamespaceURI(String prefix) throws Exception {
    return namespaceRegistry_.getURI(prefix) ;
  }
  
  /**
   * Exact, case-sensitive match; a null prefix throws NullPointerException because equals is
   * called on it.
   */
  public boolean isSystemPrefix(String prefix) {
    for(String p : SYSTEM_NAMESPACES_PREFIX) {
      if(prefix.equals(p)){
        return true ;
      }
    }
    return false ;
  }
  
  static public class AddNamespaceActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UINamespaceRegistry uiRegistry = (UINamespaceRegistry) event.getComponent() ;
      uiRegistry.setRenderedSibling(UINamespaceRegisterForm.class) ;
    }
  }

  /**
   * Nothing is unregistered; the listener only adds the remove-not-supported message.
   */
  static public class RemoveNamespaceActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UINamespaceRegistry uiRegistry = (UINamespaceRegistry) event.getComponent() ;
      java.util.ResourceBundle res = getApplicationResourceBundle() ;
      Information iprovider = findInformationProvider(uiRegistry) ;
      iprovider.addMessage(new ExoFacesMessage(res.getString("UINamspaceRegistry.msg.remove-not-supported")));
    }
  }

  static public class EditNamespaceActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UINamespaceRegistry uiRegistry = (UINamespaceRegistry) event.getComponent() ;
      java.util.ResourceBundle res = getApplicationResourceBundle() ;
      Information iprovider = findInformationProvider(uiRegistry) ;
      iprovider.addMessage(new ExoFacesMessage(res.getString("UINamspaceRegistry.msg.edit-not-supported")));
    }
  }

  static public class BackActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UINamespaceRegistry uiRegistry = (UINamespaceRegistry) event.getComponent() ;
      uiRegistry.setRenderedSibling(UIECMAdminSummary.class) ;
    }
  }  
}
