package org.welvelix.services.cms.comments;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;

/**
 * The comments of the documents (mixin <code>exo:commentable</code>): the nodes of the document's
 * child <code>comments</code>, each with its commentor (the signed-in user where none is given),
 * email, site, text, date and language.
 */
public class CommentsService {

  public void addComment(Node document, String commentor, String email, String site, String comment, String language) throws Exception {
    if(!document.isNodeType("exo:commentable")) document.addMixin("exo:commentable") ;
    Node comments = document.hasNode("comments") ? document.getNode("comments") : document.addNode("comments", "nt:unstructured") ;
    Node node = comments.addNode("comment", "nt:unstructured") ;
    node.setProperty("exo:commentor", commentor == null || commentor.length() == 0 ? document.getSession().getUserID() : commentor) ;
    node.setProperty("exo:email", email) ;
    node.setProperty("exo:site", site) ;
    node.setProperty("exo:commentContent", comment) ;
    node.setProperty("exo:commentDate", Calendar.getInstance()) ;
    node.setProperty("exo:language", language) ;
    document.save() ;
  }

  /** The comments of the document in the language, oldest first. */
  public List<Node> getComments(Node document, String language) throws Exception {
    List<Node> list = new ArrayList<Node>() ;
    if(!document.hasNode("comments")) return list ;
    for(NodeIterator i = document.getNode("comments").getNodes(); i.hasNext();) {
      Node comment = i.nextNode() ;
      if(language.equals(comment.getProperty("exo:language").getString())) list.add(comment) ;
    }
    return list ;
  }
}
