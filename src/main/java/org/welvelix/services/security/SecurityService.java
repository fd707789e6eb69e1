package org.welvelix.services.security;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.welvelix.portal.PortalServer;

/**
 * The users and their groups: a group is a role of the portal's sign-in users file
 * (<code>stubs/users.xml</code>), written with or without a leading '/'.
 */
public class SecurityService {

  public boolean hasMembershipInGroup(String userId, String groupId) throws Exception {
    List<String> groups = getUsers().get(userId) ;
    return groups != null && groups.contains(groupId.startsWith("/") ? groupId.substring(1) : groupId) ;
  }

  /** The users of the users file, by name, each with its groups. */
  public static Map<String, List<String>> getUsers() throws Exception {
    Map<String, List<String>> users = new TreeMap<String, List<String>>() ;
    NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(PortalServer.getUsersFile()).getElementsByTagName("user") ;
    for(int i = 0; i < nodes.getLength(); i++) {
      Element user = (Element) nodes.item(i) ;
      List<String> groups = new ArrayList<String>() ;
      for(String role : Arrays.asList(user.getAttribute("roles").split(","))) if(role.trim().length() > 0) groups.add(role.trim()) ;
      users.put(user.getAttribute("username"), groups) ;
    }
    return users ;
  }
}
