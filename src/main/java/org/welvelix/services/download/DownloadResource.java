package org.welvelix.services.download;

import java.io.IOException;
import java.io.InputStream;

/**
 * Data that the user downloads by a link: its bytes, type and file name.
 */
public abstract class DownloadResource {

  private String mimeType_ ;
  private String downloadName_ ;

  public DownloadResource(String mimeType) {
    mimeType_ = mimeType ;
  }

  public String getMimeType() { return mimeType_ ; }

  public String getDownloadName() { return downloadName_ ; }
  public void setDownloadName(String downloadName) { downloadName_ = downloadName ; }

  public abstract InputStream getInputStream() throws IOException ;
}
