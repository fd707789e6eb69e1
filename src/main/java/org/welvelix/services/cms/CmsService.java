package org.welvelix.services.cms;

import java.io.InputStream;
import java.util.Map;

import javax.jcr.ItemExistsException;
import javax.jcr.Node;

/**
 * Stores the documents that the dialogs fill.
 */
public class CmsService {

  public static final String NODE = "/node" ;

  /**
   * Writes the values of a dialog (JcrInputProperty by path) to a new child of the home, of the
   * type and the name of <code>/node</code>, or to that existing child; each path under
   * <code>/node/</code> names a property, through child nodes made where missing. The caller
   * saves. Returns <code>workspace:/path</code> of the document.
   */
  public String storeNode(String nodeType, Node storeHome, Map inputs, boolean isAddNew) throws Exception {
    String name = (String) ((JcrInputProperty) inputs.get(NODE)).getValue() ;
    Node node ;
    if(isAddNew) {
      if(storeHome.hasNode(name)) throw new ItemExistsException(name) ;
      node = storeHome.addNode(name, nodeType) ;
    } else {
      node = storeHome.getNode(name) ;
    }
    for(Object o : inputs.values()) {
      JcrInputProperty input = (JcrInputProperty) o ;
      if(!input.getJcrPath().startsWith(NODE + "/") || input.getValue() == null) continue ;
      String[] names = input.getJcrPath().substring(NODE.length() + 1).split("/") ;
      Node parent = node ;
      for(int i = 0; i < names.length - 1; i++) parent = parent.hasNode(names[i]) ? parent.getNode(names[i]) : parent.addNode(names[i]) ;
      String property = names[names.length - 1] ;
      if(input.getValue() instanceof InputStream) {
        parent.setProperty(property, node.getSession().getValueFactory().createBinary((InputStream) input.getValue())) ;
      } else {
        parent.setProperty(property, (String) input.getValue()) ;
      }
    }
    return storeHome.getSession().getWorkspace().getName() + ":" + node.getPath() ;
  }
}
