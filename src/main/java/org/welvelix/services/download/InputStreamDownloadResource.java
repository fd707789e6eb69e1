/*
 * Serves a stream given at construction, which can be read only once.
 */
package org.welvelix.services.download;

import java.io.InputStream;

/**
 * Data read from a stream, downloaded once.
 */
public class InputStreamDownloadResource extends DownloadResource {

  private InputStream input_ ;

  public InputStreamDownloadResource(InputStream input, String mimeType) {
    super(mimeType) ;
    input_ = input ;
  }

  /**
   * Every call returns that same stream, not a fresh one.
   */
  public InputStream getInputStream() { return input_ ; }
}
