package org.welvelix.faces.cms;

import javax.jcr.Node;

/**
 * A form that shows the dialog of a document type: a new document, or the document it edits.
 */
public interface CMSDialogComponent {

  public boolean isEditing() ;

  /** The edited document; null for a new one. */
  public Node getNode() throws Exception ;
}
