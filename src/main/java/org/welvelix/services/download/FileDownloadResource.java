/*
 * Serves a file from disk. Each getInputStream call opens a new stream on the stored path, which
 * the caller must close.
 */
package org.welvelix.services.download;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file to download.
 */
public class FileDownloadResource extends DownloadResource {

  private String path_ ;

  public FileDownloadResource(String path, String mimeType) {
    super(mimeType) ;
    path_ = path ;
  }

  public InputStream getInputStream() throws IOException {
    // A missing or unreadable file shows up here as FileNotFoundException, not at construction.
    return new FileInputStream(path_) ;
  }
}
