/*
 * Drives the applet launcher end to end in an AWT window through AppletHost. Each test builds a
 * new Maven-layout repository whose jar holds RealApplet's class file, launches against it, and
 * then watches the loaded applet's life-cycle events or the text of the error card. The class
 * setup points user.home at a temporary directory so that installs land there, and the teardown
 * puts it back. Each test uses its own artifact name, so no test finds another's install. The last
 * two tests call DownloadItem and ExoClassLoader directly.
 */
package org.welvelix.applet.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javaplugin.AppletHost;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.welvelix.applet.Invokable;
import org.welvelix.applet.deploy.Component;
import org.welvelix.applet.install.DownloadItem;
import org.welvelix.applet.install.ExoClassLoader;

/**
 * The launcher run by the host's stand-in (javaplugin.AppletHost) in a window: needs a display
 * (.ci/run starts Xvfb), skipped when headless. Installs under a temporary user home.
 */
public class ExoLauncherAppletTest {

  /**
   * The resource path of RealApplet's class file,
   * org/welvelix/applet/launcher/ExoLauncherAppletTest$RealApplet.class; it is both the entry
   * written into each jar and the resource that the loader test lists.
   */
  private static final String CLASS_FILE = RealApplet.class.getName().replace('.', '/') + ".class" ;
  /**
   * The user.home in force before setUp, restored by tearDown; it stays null when the assumption
   * skips setUp first.
   */
  private static String home_ ;
  private static File dir_ ;
  private static int count_ ;

  /** The real applet: the tests put its class in a component jar; it tells its life cycle through invoke. */
  public static class RealApplet extends Applet implements Invokable {
    /**
     * Each life-cycle call appends its name and a comma, so a full run reads
     * "init,start,stop,destroy,".
     */
    public final StringBuffer events = new StringBuffer() ;
    public void init() { events.append("init,") ; }
    public void start() { events.append("start,") ; }
    public void stop() { events.append("stop,") ; }
    public void destroy() { events.append("destroy,") ; }
    public Object invoke(String method, String[] args) {
      // "events" returns the log; any other method echoes its name with its arguments joined by
      // '|', so greet with a and b gives "greet(a|b)".
      return "events".equals(method) ? events.toString() : method + "(" + String.join("|", args) + ")" ;
    }
  }

  @BeforeClass
  public static void setUp() throws Exception {
    // A failed assumption in the class setup skips every test of the class.
    Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless()) ;
    dir_ = Files.createTempDirectory("applet-launcher").toFile() ;
    home_ = System.getProperty("user.home") ;
    System.setProperty("user.home", new File(dir_, "home").getPath()) ;
  }

  @AfterClass
  public static void tearDown() {
    // After a skip, home_ is null, and setProperty would reject a null value.
    if (home_ != null) System.setProperty("user.home", home_) ;
  }

  /** A new Maven-layout repository holding org.example:artifact:1.0 with the real applet's class. */
  private static File repository(String artifact) throws Exception {
    File repo = new File(dir_, "repo-" + artifact) ;
    File jar = new File(repo, "org/example/" + artifact + "/1.0/" + artifact + "-1.0.jar") ;
    jar.getParentFile().mkdirs() ;
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath())) ;
        InputStream in = RealApplet.class.getClassLoader().getResourceAsStream(CLASS_FILE)) {
      out.putNextEntry(new JarEntry(CLASS_FILE)) ;
      in.transferTo(out) ;
    }
    return repo ;
  }

  private static File jar(String artifact) throws Exception {
    // Builds a fresh repository for the artifact and returns the path of its one jar.
    return new File(repository(artifact), "org/example/" + artifact + "/1.0/" + artifact + "-1.0.jar") ;
  }

  private static AppletHost launch(File repo, String artifact, String appletClass) throws Exception {
    // The last argument reappears as the install directory under home/.exo that the first test
    // checks.
    Map<String, String> params = AppletHost.parameters(repo.toURI().toString(), "org.example:" + artifact + ":1.0",
        appletClass, "base-" + artifact) ;
    return AppletHost.launch(params, repo.toURI().toURL()) ;
  }

  private static AppletHost launch(File repo, String artifact) throws Exception {
    return launch(repo, artifact, RealApplet.class.getName()) ;
  }

  /**
   * A counter and the clock together, for example "app3-<nanos>", keep names distinct across runs
   * in one temporary directory.
   */
  private static String unique() { return "app" + (++count_) + "-" + System.nanoTime() ; }

  private static <T> T waitFor(Callable<T> value) throws Exception {
    // Polls up to 200 times, 50 ms apart, about ten seconds in all, and returns the first value
    // that is not null.
    for (int i = 0 ; i < 200 ; i++) {
      T v = value.call() ;
      if (v != null) return v ;
      Thread.sleep(50) ;
    }
    throw new AssertionError("timed out") ;
  }

  /** The real applet once it is started. */
  private static Applet started(AppletHost host) throws Exception {
    return waitFor(() -> {
      Applet real = (Applet) host.getLauncher().getRealApplet() ;
      // The launcher may not hold the real applet yet, or may not have started it, so the value
      // stays null until "start," is logged.
      return real != null && events(real).contains("start,") ? real : null ;
    }) ;
  }

  /**
   * The applet's class comes from another loader and is not RealApplet here, so the log is read
   * through Invokable rather than by a cast.
   */
  private static String events(Applet real) { return (String) ((Invokable) real).invoke("events", null) ; }

  /** The text of the error card, once shown and laid out. */
  private static String errorCard(AppletHost host) throws Exception {
    return waitFor(() -> {
      for (java.awt.Component c : host.getLauncher().getComponents()) {
        // A Label counts only once it is visible and laid out with a width, so an error card that
        // is not yet shown is not taken for the answer.
        if (c instanceof Label && c.isVisible() && c.getWidth() > 0) return ((Label) c).getText() ;
      }
      return null ;
    }) ;
  }

  @Test
  public void installsLoadsShowsAndStartsTheApplet() throws Exception {
    String artifact = unique() ;
    AppletHost host = launch(repository(artifact), artifact) ;
    Applet real = started(host) ;
    // The jar is installed under the temporary home, at .exo/base-<artifact>/applet/ followed by
    // the Maven path.
    assertTrue(new File(dir_, "home/.exo/base-" + artifact + "/applet/org/example/" + artifact + "/1.0/"
        + artifact + "-1.0.jar").isFile()) ;
    assertTrue(real.getClass().getClassLoader() instanceof ExoClassLoader) ;
    // The same bytes, defined by ExoClassLoader, make a Class that is distinct from the test's
    // RealApplet.
    assertNotSame(RealApplet.class, real.getClass()) ;
    assertSame(host.getLauncher(), real.getParent()) ;
    assertTrue(real.isShowing() && real.getWidth() > 0 && real.getHeight() > 0) ;
    // Only init and start have run while the host is open.
    assertEquals("init,start,", events(real)) ;
    host.close() ;
  }

  @Test
  public void secondRunFindsTheComponentInstalled() throws Exception {
    String artifact = unique() ;
    File repo = repository(artifact) ;
    AppletHost first = launch(repo, artifact) ;
    started(first) ;
    first.close() ;
    File jar = new File(repo, "org/example/" + artifact + "/1.0/" + artifact + "-1.0.jar") ;
    // With the repository's jar gone, only the installed copy is left, so a second start shows it
    // was found installed.
    assertTrue(jar.delete()) ;
    AppletHost host = launch(repo, artifact) ;
    Applet real = started(host) ;
    assertTrue(real.isShowing() && real.getWidth() > 0 && real.getHeight() > 0) ;
    host.close() ;
  }

  @Test
  public void stopAndDestroyReachTheApplet() throws Exception {
    String artifact = unique() ;
    AppletHost host = launch(repository(artifact), artifact) ;
    Applet real = started(host) ;
    host.close() ;
    // Closing the host delivers stop and then destroy, after init and start.
    assertEquals("init,start,stop,destroy,", events(real)) ;
  }

  @Test
  public void invokeReachesAnInvokableApplet() throws Exception {
    String artifact = unique() ;
    AppletHost host = launch(repository(artifact), artifact) ;
    started(host) ;
    // The launcher's invoke takes the arguments as one comma-separated string; the applet received
    // a and b, as "greet(a|b)" shows.
    assertEquals("greet(a|b)", host.getLauncher().invoke("greet", "a,b")) ;
    host.close() ;
  }

  @Test
  public void missingOrGarbledConfigurationShowsTheErrorCard() throws Exception {
    String artifact = unique() ;
    File repo = repository(artifact) ;
    Map<String, String> params = AppletHost.parameters(repo.toURI().toString(), "org.example:" + artifact + ":1.0",
        RealApplet.class.getName(), "base-" + artifact) ;
    params.remove("launcherConfiguration") ;
    AppletHost host = AppletHost.launch(params, repo.toURI().toURL()) ;
    assertEquals("Init failed. Launcher Applet configuration parameter not found.", errorCard(host)) ;
    host.close() ;
    params.put("launcherConfiguration", "not a launcher configuration") ;
    // With a garbled configuration and a logging level of "Loudest", the card still names the
    // configuration.
    params.put("loggingLevel", "Loudest") ;
    host = AppletHost.launch(params, repo.toURI().toURL()) ;
    assertEquals("Invalid launcher applet configuration parameter.", errorCard(host)) ;
    host.close() ;
  }

  @Test
  public void downloadAndLoadFailuresShowTheErrorCard() throws Exception {
    String artifact = unique() ;
    File empty = new File(dir_, "empty-" + artifact) ;
    // The empty directory is never created, so the jar download fails and the message names the
    // jar's file.
    AppletHost host = launch(empty, artifact) ;
    String error = errorCard(host) ;
    assertTrue(error, error.startsWith("Failed to download ") && error.endsWith(artifact + "-1.0.jar.")) ;
    host.close() ;
    // The jar is present but holds no class of this name.
    host = launch(repository(artifact), artifact, "org.example.NoSuchApplet") ;
    assertEquals("Applet loading failed. Cannot bootstrap components from real applet package.", errorCard(host)) ;
    host.close() ;
  }

  @Test
  public void urlCheckTellsAPresentFromAMissingArtifact() throws Exception {
    File jar = jar(unique()), missing = new File(dir_, unique() + ".jar") ;
    DownloadItem item = DownloadItem.create(new Component(), jar.toURI().toURL(), missing.getPath(), dir_.getPath()) ;
    // For a present file, the download size is the jar's length in bytes.
    assertEquals(jar.length(), item.getDownloadSize()) ;
    assertTrue(item.isUrlValid()) ;
    item = DownloadItem.create(new Component(), missing.toURI().toURL(), missing.getPath(), dir_.getPath()) ;
    // As for the present file, the size is asked for before isUrlValid.
    item.getDownloadSize() ;
    assertFalse(item.isUrlValid()) ;
  }

  @Test
  public void resourcesOfTheParentAndTheLoaderAreListed() throws Exception {
    ExoClassLoader loader = new ExoClassLoader(new URL[] {jar(unique()).toURI().toURL()},
        new URLClassLoader(new URL[] {jar(unique()).toURI().toURL()}, null)) ;
    assertEquals(2, Collections.list(loader.getResources(CLASS_FILE)).size()) ;
    loader.setParentFirst(false) ;
    // Both copies are still listed when the loader looks in its own jars before its parent.
    assertEquals(2, Collections.list(loader.getResources(CLASS_FILE)).size()) ;
  }
}
