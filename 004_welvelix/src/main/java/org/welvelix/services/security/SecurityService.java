package org.welvelix.services.security;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The users' groups: a group is a role of the portal's users file (<code>stubs/users.xml</code>,
 * under the <code>welvelix.home</code> folder), written with or without a leading '/'.
 */
public class SecurityService {

  public boolean hasMembershipInGroup(String userId, String groupId) throws Exception {
    File file = new File(System.getProperty("welvelix.home", "."), "stubs/users.xml") ;
    NodeList users = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("user") ;
    String group = groupId.startsWith("/") ? groupId.substring(1) : groupId ;
    for(int i = 0; i < users.getLength(); i++) {
      Element user = (Element) users.item(i) ;
      if(user.getAttribute("username").equals(userId)) return Arrays.asList(user.getAttribute("roles").split("\\s*,\\s*")).contains(group) ;
    }
    return false ;
  }
}
