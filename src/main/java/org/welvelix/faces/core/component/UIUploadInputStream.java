package org.welvelix.faces.core.component;

/**
 * A file field whose upload is read as a stream.
 */
public class UIUploadInputStream extends UIUploadInput {

  public UIUploadInputStream(String name) {
    super(name) ;
  }
}
