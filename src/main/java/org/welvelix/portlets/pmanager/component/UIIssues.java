/*
 * Shows the issues of one project as a list and handles the commands the list sends. The project
 * and a return view are set through setData, and the Velocity template reads the issues through
 * getIssueIterator and the per-node getters. Each command arrives with an "op" parameter naming
 * its action. The action can go back, open the issue form inside the enclosing UIIssueSearcher,
 * show a single issue through the portlet's UIIssue child, or remove an issue and save the
 * project.
 */
package org.welvelix.portlets.pmanager.component;

import javax.jcr.Node;
import javax.jcr.NodeIterator;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.pmanager.Project;
import org.welvelix.services.pmanager.ProjectACL;

  public class UIIssues extends UIExoCommand {
  static public String CREATE_ISSUE = "createIssue".intern() ;
  static public String VIEW_ISSUE = "viewDocument".intern() ;
  static public String REMOVE_ISSUE = "removeDocument".intern() ;

  /**
   * Each array pairs the "op" parameter with one action key registered in the constructor, so a
   * command built from, for example, VIEW_ISSUE_PARAMS reaches ViewIssueActionListener. The
   * getters hand every caller the same static array.
   */
  static Parameter[] BACK_PARAMS = { new Parameter("op", CANCEL_ACTION) } ;
  static Parameter[] CREATE_ISSUE_PARAMS = { new Parameter("op", CREATE_ISSUE) } ;
  static Parameter[] VIEW_ISSUE_PARAMS = { new Parameter("op", VIEW_ISSUE) } ;
  static Parameter[] REMOVE_ISSUE_PARAMS = { new Parameter("op", REMOVE_ISSUE) } ;

  /**
   * Both fields stay null until setData runs. getProjectACL, getIssueIterator and the create, view
   * and remove listeners all dereference project_, so they throw NullPointerException if called
   * before it.
   */
  Project project_ ;
  Class backComponent_ ;
  
  public UIIssues() throws Exception { 
    setId("UIIssues") ;
    setRendererType("VelocityRenderer");    
    addActionListener(BackActionListener.class, CANCEL_ACTION) ;
    addActionListener(CreateIssueActionListener.class, CREATE_ISSUE) ;
    addActionListener(ViewIssueActionListener.class, VIEW_ISSUE) ;
    addActionListener(RemoveIssueActionListener.class, REMOVE_ISSUE) ;    
  }
  
  public Parameter[] getBackParams() { return BACK_PARAMS ; }
  public Parameter[] getViewIssueParams() { return VIEW_ISSUE_PARAMS ; }
  public Parameter[] getCreateIssueParams() { return CREATE_ISSUE_PARAMS ; }
  public Parameter[] getRemoveIssueParams() { return REMOVE_ISSUE_PARAMS ; }

  public ProjectACL getProjectACL() { return project_.getProjectACL() ;}

    
  public void setData(Project project, Class backComponent)
      throws Exception {
    project_ = project ;
    backComponent_ = backComponent ;
  }

  public NodeIterator getIssueIterator() throws Exception  {  
    return project_.getIssueIterator() ;
  }
  
  /**
   * Each getter reads one string property from an issue node. Under JCR, getProperty throws
   * PathNotFoundException when the node lacks that property, so a missing value fails the render
   * instead of yielding null.
   */
  public String getCreator(Node node) throws Exception {
    return node.getProperty("exo:creator").getString() ;
  }
  
  public String getType(Node node) throws Exception {
    return node.getProperty("exo:type").getString() ;
  }

  public String getSummary(Node node) throws Exception {
    return node.getProperty("exo:summary").getString();
  }  
  
  public String getStatus(Node node) throws Exception {
    return node.getProperty("exo:status").getString();
  }  

  public String getAssignee(Node node) throws Exception {
    return node.getProperty("exo:assignee").getString();
  }  

  static public class BackActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      // The return view is whatever class setData stored. The switch is made on the enclosing
      // UIIssueSearcher, so this component must sit inside one or the cast fails.
      UIIssues uicomp = (UIIssues) event.getComponent() ;      
      UIIssueSearcher uiSearcher = (UIIssueSearcher)uicomp.getAncestorOfType(UIIssueSearcher.class) ;
      uiSearcher.setRenderedSibling(uicomp.backComponent_) ;
    }
  }
  
  static public class CreateIssueActionListener extends ExoActionListener  {
    public void execute(ExoActionEvent event) throws Exception {
      UIIssues uicomp = (UIIssues) event.getComponent() ;      
      UIIssueSearcher uiSearcher = (UIIssueSearcher)uicomp.getAncestorOfType(UIIssueSearcher.class) ;
      UIIssueForm uiForm = (UIIssueForm)uiSearcher.getSibling(UIIssueForm.class) ;
      // The form is primed with this project and handed UIIssueSearcher.class as its back
      // component, and only then is it made the rendered sibling.
      uiForm.addNewIssue(uicomp.project_, UIIssueSearcher.class) ;
      uiSearcher.setRenderedSibling(UIIssueForm.class) ;      
    }
  }
  
  static public class ViewIssueActionListener extends ExoActionListener  {
    public void execute(ExoActionEvent event) throws Exception {
      UIIssues uicomp = (UIIssues) event.getComponent() ;      
      UIProjectManagerPortlet uiPortlet = 
        (UIProjectManagerPortlet) uicomp.getAncestorOfType(UIProjectManagerPortlet.class) ;
      UIIssue uiIssue = (UIIssue)uiPortlet.getChildComponentOfType(UIIssue.class) ;
      // The objectId parameter names the issue within the project, and the node is looked up fresh
      // from the project each time before UIIssue receives it.
      String name = event.getParameter("objectId") ;
      Node issue = uicomp.project_.getIssue(name) ;
      uiIssue.setData(uicomp.project_, issue, UIIssueSearcher.class) ;
      // Back and create switch siblings under the searcher, but this switches the whole portlet
      // over to UIIssue.
      uiPortlet.setRenderedComponent(UIIssue.class) ;
    }
  }
  
  static public class RemoveIssueActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIIssues uicomp = (UIIssues) event.getComponent() ;      
      String name = event.getParameter("objectId") ;
      // No view switch follows, so after the issue is removed and the project saved, this same
      // list is rendered again.
      uicomp.project_.removeIssue(name) ;
      uicomp.project_.save() ;
    }
  }
}
