package org.welvelix.portal;

import java.io.File;
import java.nio.file.Files;

/**
 * The program started once for the tests of a run, on a free port with a temporary data folder.
 */
public class PortalTestServer {

  private static File data_ ;

  public static synchronized String url(String path) throws Exception {
    if(data_ == null) {
      data_ = Files.createTempDirectory("welvelix-test").toFile() ;
      PortalServer.start(0, data_) ;
    }
    return "http://localhost:" + PortalServer.getPort() + path ;
  }

  /** Stops the program and starts it again on the same data folder. */
  public static synchronized void restart() throws Exception {
    url("/") ;
    PortalServer.stop() ;
    PortalServer.start(0, data_) ;
  }
}
