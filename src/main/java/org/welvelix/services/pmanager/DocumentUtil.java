package org.welvelix.services.pmanager;

import java.io.InputStream;
import java.util.Calendar;

import javax.jcr.Node;

/**
 * Adds a document (its mime type, creator, date and bytes) under a node; the caller saves it.
 */
public class DocumentUtil {

  public static Node createDocument(Node parent, String owner, String name, String mimeType, InputStream data) throws Exception {
    Node document = parent.addNode(name, "nt:unstructured") ;
    document.setProperty("exo:mimeType", mimeType) ;
    document.setProperty("exo:creator", owner) ;
    document.setProperty("exo:createdDate", Calendar.getInstance()) ;
    document.setProperty("exo:data", parent.getSession().getValueFactory().createBinary(data)) ;
    return document ;
  }
}
