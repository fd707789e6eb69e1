/*
 * STAND-IN for the host's part, not part of the product. A browser's Java plug-in runs the applet
 * launcher in a page; none runs here, so this example does that part and no more: it builds the
 * launcher configuration (one applet component of a Maven-layout repository), serialises it with
 * Base64Serializer and runs ExoLauncherApplet in a window, giving it the page's parameters
 * (launcherConfiguration, codeBaseUrl, loggingLevel) through an AppletStub and an AppletContext.
 *
 * Run it under a display (or Xvfb), after `mvn -q compile`:
 *   java -cp target/classes javaplugin.AppletHost <repository URL> <groupId:artifactId:version> <applet class> [logging level]
 */
package javaplugin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.welvelix.applet.deploy.Component;
import org.welvelix.applet.deploy.LauncherConfiguration;
import org.welvelix.applet.launcher.ExoLauncherApplet;
import org.welvelix.applet.util.Base64Serializer;

public class AppletHost implements AppletStub, AppletContext {

  private Map<String, String> params_ ;
  private URL codeBase_ ;
  private Applet applet_ = new ExoLauncherApplet() ;
  private Frame frame_ = new Frame("Applet host") ;
  private boolean active_ ;
  private Map<String, InputStream> streams_ = new HashMap<String, InputStream>() ;

  /** The page's parameters: one "applet" component, installed under ~/.exo/installBaseDirName. */
  public static Map<String, String> parameters(String repositoryUrl, String gav, String appletClass,
      String installBaseDirName) throws IOException {
    String[] coords = gav.split(":") ;
    Component component = new Component() ;
    component.setId(coords[1]) ;
    component.setGroupId(coords[0]) ;
    component.setArtifactId(coords[1]) ;
    component.setVersion(coords[2]) ;
    component.setScope("applet") ;
    LauncherConfiguration cfg = new LauncherConfiguration() ;
    cfg.setAppletClassName(appletClass) ;
    cfg.setAppletDependencyId(coords[1]) ;
    cfg.setInstallBaseDirName(installBaseDirName) ;
    cfg.setRepoBaseUrl("/") ;
    cfg.getComponents().add(component) ;
    Map<String, String> params = new HashMap<String, String>() ;
    params.put("launcherConfiguration", new String(Base64Serializer.serialize(cfg), "US-ASCII")) ;
    params.put("codeBaseUrl", repositoryUrl) ;
    return params ;
  }

  /** Shows the launcher in a window, then init() and start() as the plug-in does. */
  public static AppletHost launch(Map<String, String> params, URL codeBase) {
    AppletHost host = new AppletHost() ;
    host.params_ = params ;
    host.codeBase_ = codeBase ;
    host.applet_.setStub(host) ;
    host.frame_.add(host.applet_) ;
    host.frame_.setSize(480, 320) ;
    host.frame_.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { host.close() ; }
    }) ;
    host.frame_.setVisible(true) ;
    host.applet_.init() ;
    host.active_ = true ;
    host.applet_.start() ;
    return host ;
  }

  public static void main(String[] args) throws IOException {
    Map<String, String> params = parameters(args[0], args[1], args[2], "applets") ;
    if (args.length > 3) params.put("loggingLevel", args[3]) ;
    launch(params, new URL(args[0])) ;
  }

  public ExoLauncherApplet getLauncher() { return (ExoLauncherApplet) applet_ ; }

  /** Leaving the page: stop(), destroy(), and the window goes. */
  public void close() {
    active_ = false ;
    applet_.stop() ;
    applet_.destroy() ;
    frame_.dispose() ;
  }

  public boolean isActive() { return active_ ; }
  public URL getDocumentBase() { return codeBase_ ; }
  public URL getCodeBase() { return codeBase_ ; }
  public String getParameter(String name) { return params_.get(name) ; }
  public AppletContext getAppletContext() { return this ; }
  public void appletResize(int width, int height) { applet_.setSize(width, height) ; }

  public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url) ; }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url) ; }
  public Applet getApplet(String name) { return name.equals(params_.get("name")) ? applet_ : null ; }
  public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet_)) ; }
  public void showDocument(URL url) { System.out.println("Open " + url) ; }
  public void showDocument(URL url, String target) { System.out.println("Open " + url + " in " + target) ; }
  public void showStatus(String status) { frame_.setTitle(status) ; }
  public void setStream(String key, InputStream stream) { streams_.put(key, stream) ; }
  public InputStream getStream(String key) { return streams_.get(key) ; }
  public Iterator<String> getStreamKeys() { return streams_.keySet().iterator() ; }
}
