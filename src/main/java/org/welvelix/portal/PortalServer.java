package org.welvelix.portal;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.realm.MemoryRealm;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.welvelix.container.PortalContainer;

/**
 * Starts the portal: its services, then one embedded web server on this machine that serves the
 * faces portlets at <code>/portal/faces/&lt;name&gt;</code>, the Pluto portal at <code>/pluto</code>
 * and the web applications of the standard portlets that Pluto's page shows.
 * System properties: <code>welvelix.port</code> (8080), <code>welvelix.data</code> (the data
 * folder, <code>data</code>) and <code>welvelix.home</code> (the project's folder, the working one).
 */
public class PortalServer {

  private static Tomcat tomcat_ ;

  public static void main(String[] args) throws Exception {
    start(Integer.getInteger("welvelix.port", 8080), new File(System.getProperty("welvelix.data", "data"))) ;
    System.out.println("Portal started: http://localhost:" + tomcat_.getConnector().getLocalPort() + "/portal/faces/cms-admin") ;
    tomcat_.getServer().await() ;
  }

  public static synchronized Tomcat start(int port, File dataDirectory) throws Exception {
    System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true") ;
    PortalContainer.start(dataDirectory) ;
    Tomcat tomcat = new Tomcat() ;
    File base = new File(PortalContainer.getInstance().getDataDirectory(), "server") ;
    new File(base, "webapps").mkdirs() ;
    tomcat.setBaseDir(base.getAbsolutePath()) ;
    tomcat.setPort(port) ;
    tomcat.getConnector() ;
    tomcat.getServer().setParentClassLoader(PortalServer.class.getClassLoader()) ;
    MemoryRealm realm = new MemoryRealm() ;
    realm.setPathname(getUsersFile().getAbsolutePath()) ;
    tomcat.getEngine().setRealm(realm) ;
    Context portal = addWebapp(tomcat, "/portal", "src/main/webapps/portal") ;
    ((StandardJarScanner) portal.getJarScanner()).setScanClassPath(false) ;
    portal.setAllowCasualMultipartParsing(true) ;
    addWebapp(tomcat, "/pluto", "target/pluto") ;
    tomcat.start() ;
    // the portlet applications register with Pluto's portal as they start: they come after it
    addWebapp(tomcat, "/whiteboard", "src/main/webapps/whiteboard") ;
    addWebapp(tomcat, "/activity-composer", "src/main/webapps/activity-composer") ;
    tomcat_ = tomcat ;
    return tomcat ;
  }

  public static synchronized void stop() throws Exception {
    if(tomcat_ != null) {
      tomcat_.stop() ;
      tomcat_.destroy() ;
      tomcat_ = null ;
    }
    PortalContainer.stop() ;
  }

  /** The port the server listens on. */
  public static int getPort() { return tomcat_.getConnector().getLocalPort() ; }

  /** The users file that the sign-in reads (users with their roles). */
  public static File getUsersFile() { return home("stubs/users.xml") ; }

  static Context addWebapp(Tomcat tomcat, String path, String folder) {
    Context context = tomcat.addWebapp(path, home(folder).getAbsolutePath()) ;
    context.setCrossContext(true) ;
    ((StandardJarScanner) context.getJarScanner()).setScanManifest(false) ;
    return context ;
  }

  static File home(String path) {
    return new File(System.getProperty("welvelix.home", "."), path) ;
  }
}
