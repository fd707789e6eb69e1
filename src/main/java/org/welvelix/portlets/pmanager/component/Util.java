/*
 * Builds the assignee choices for a project. The list starts with an unassigned entry whose value
 * is the empty string. After it comes one entry per participant node, in iteration order, with the
 * username as both label and value.
 */
package org.welvelix.portlets.pmanager.component;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;

import org.welvelix.faces.core.component.model.SelectItem;
import org.welvelix.services.pmanager.Project;

public class Util {
  
  static List createParticipantOptions(Project project) throws Exception {
    NodeIterator i = project.getParticipants() ;
    List list = new ArrayList();
    list.add(new SelectItem("#{label.unassigned}", "")) ;
    while(i.hasNext()) {
      Node node = i.nextNode();
      String username = node.getProperty("username").getString() ;
      list.add(new SelectItem(username, username)) ;
    }
    return list;
  }
}
