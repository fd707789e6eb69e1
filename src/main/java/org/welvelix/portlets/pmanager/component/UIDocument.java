package org.welvelix.portlets.pmanager.component;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.jcr.Node;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;

/**
 * One document: its name, mime type and size, and its text when it is a text.
 */
public class UIDocument extends UIExoCommand {

  static Parameter[] BACK_PARAMS = { new Parameter("op", CANCEL_ACTION) } ;

  Node document_ ;
  /**
   * The sibling class to show on back; setData must set it first.
   */
  Class backComponent_ ;

  public UIDocument() {
    setId("UIDocument") ;
    setRendererType("VelocityRenderer") ;
    addActionListener(BackActionListener.class, CANCEL_ACTION) ;
  }

  public Parameter[] getBackParams() { return BACK_PARAMS ; }

  public void setData(Node document, Class backComponent) throws Exception {
    document_ = document ;
    backComponent_ = backComponent ;
  }

  public String getName() throws Exception { return document_.getName() ; }

  public String getMimeType() throws Exception { return document_.getProperty("exo:mimeType").getString() ; }

  /**
   * The length of the exo:data binary value, in bytes.
   */
  public long getSize() throws Exception { return document_.getProperty("exo:data").getLength() ; }

  /** The document's text; null when it is not a text. */
  public String getText() throws Exception {
    // The check is a plain prefix match, so "text/html" and "text/xml" also return text.
    if(!getMimeType().startsWith("text/")) return null ;
    // try-with-resources closes the binary stream even when reading fails.
    try (InputStream in = document_.getProperty("exo:data").getBinary().getStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8) ;
    }
  }

  static public class BackActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDocument uicomp = (UIDocument) event.getComponent() ;
      uicomp.setRenderedSibling(uicomp.backComponent_) ;
    }
  }
}
