package org.welvelix.applet.install;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.welvelix.applet.deploy.Component;
import org.welvelix.applet.deploy.LauncherConfiguration;
import org.welvelix.applet.install.event.InstallDispatcher;
import org.welvelix.applet.install.event.InstallEvent;
import org.welvelix.applet.install.event.InstallListener;
import org.welvelix.applet.logging.Logger;
import org.welvelix.applet.logging.file.FileLoggerFactory;
import org.welvelix.applet.security.RestrictedAction;
import org.welvelix.applet.security.RestrictedActionFactory;

/**
 * Worker class responsible for downloading all missing dependencies and launching the applet through a
 * {@code Loader}.
 */
public class Installer implements Runnable {

   private static final char DOT = '.';

   private static final char SLASH = '/';
   
   private static final char JOIN = '-';

   private static final String EXO_BASE_DIR_NAME = ".exo";
   
   private static final RestrictedAction access = RestrictedActionFactory.getInstance();
   
   /** The thread name for the service. */
   private static final String INSTALLER_THREAD_NAME = "InstallerThread";
   
   /** The name of this class used for logger. */
   private static final String LOG_SOURCE_CLASS = Installer.class.getSimpleName();
  
   /** The logger used by the class. */
   private static final Logger logger = FileLoggerFactory.getInstance().getLogger(
            Installer.class.getName());
   
   /**
    * Build the download URL of an artifact.
    * 
    * @param baseUrl
    *           a {@code String} base URL
    * @param repoBaseUrl
    *           a {@code String} artifacts base URL - relative to the baseUrl
    * @param groupId
    *           a {@code String} maven groupId
    * @param artifactId
    *           a {@code String} maven artifactId
    * @param version
    *           a {@code String} maven artifacts version
    * @param classifier
    *           a {@code String} maven artifacts classifier
    * @param type
    *           a {@code String} Maven artifacts type (extension)
    * @return URL a absolute url containing the relative repoBaseUrl, or null if the url is malformed
    */
   public static URL getDownloadUrl(String baseUrl, String repoBaseUrl, String groupId,
            String artifactId, String version, String classifier, String type) {
      URL url = null;
      String sSlash = "/".intern();
      StringBuffer location = new StringBuffer(baseUrl);
      if (baseUrl.endsWith(sSlash) && repoBaseUrl.startsWith(sSlash)) {
         location.append(repoBaseUrl.substring(1));
      } else if (baseUrl.endsWith(sSlash) || repoBaseUrl.startsWith(sSlash)) {
         location.append(repoBaseUrl);
      } else {
         location.append(SLASH).append(repoBaseUrl);
      }
      if (repoBaseUrl.endsWith(sSlash)) {
         location.deleteCharAt(location.length() - 1);
      }
      location.append(getRepositoryRelativePath(groupId, artifactId, version, classifier, type,
      SLASH));
      try {
         url = new URL(location.toString());
      } catch (MalformedURLException e) {
         // a null URL is returned
      }
      return url;
   }

   /**
    * Get the absolute installation path relative to installation base directory.
    *
    * @param installDirName
    *           a {@code String} the installation base directory name
    * @return a {@code String} representing the absolute path
    */
   public static String getInstallPath(String installDirName) {
      return new StringBuffer().append(access.getUserHome()).append(File.separator)
               .append(EXO_BASE_DIR_NAME).append(File.separator).append(installDirName).toString();
   }

   /**
    * Get the absolute installation path for specified artifact.
    * 
    * @param installBaseDirName
    *           a {@code String} the installation base directory name
    * @param scope
    *           a {@code String} dependency scope
    * @param groupId
    *           a {@code String} maven groupId
    * @param artifactId
    *           a {@code String} maven artifactId
    * @param version
    *           a {@code String} maven artifacts version
    * @param classifier
    *           a {@code String} maven artifacts classifier
    * @param type
    *           a {@code String} Maven artifacts type (extension)
    * @return a {@code String} representing the absolute path
    */
   public static String getInstallPath(String installBaseDirName, String scope, String groupId,
            String artifactId, String version, String classifier, String type) {
      return new StringBuffer().append(getInstallPath(installBaseDirName))
               .append(File.separator).append(scope)
               .append(getRepositoryRelativePath(groupId, artifactId, version, classifier, type,
               File.separatorChar)).toString();
   }

   /**
    * Get the name of the file name as used in the Maven repository (relative path to base artifacts repository URL).
    * 
    * @param groupId
    *           a {@code String} maven artifact groupId
    * @param artifactId
    *           a {@code String} maven artifact artifactId
    * @param version
    *           a {@code String} maven artifact version
    * @param classifier
    *           a {@code String} maven artifact classifier
    * @param type
    *           a {@code String} maven artifact extension
    * @param sep
    *           the path separator
    * @return a {@code String} representing the path to artifact
    */
   public static String getRepositoryRelativePath(String groupId, String artifactId,
            String version, String classifier, String type, char sep) {
      String pkg = groupId.replace(DOT, sep);
      StringBuffer path = new StringBuffer(new StringBuffer().append(sep)
               .append(pkg)
               .append(sep)
               .append(artifactId)
               .append(sep)
               .append(version)
               .append(sep)
               .append(artifactId)
               .append(JOIN)
               .append(version)
               .toString());
      if (classifier != null) {
         path.append(new StringBuffer().append(JOIN).append(classifier).toString());
      }
      path.append(new StringBuffer().append(DOT).append(type.toString()).toString());
      return path.toString();
   }
   
   /**
    * Checks whether the specified component is already installed.
    * 
    * @param installBaseDirName
    *           a {@code String} installation base directory name
    * @param scope
    *           a {@code String} dependency scope
    * @param groupId
    *           a {@code String} maven groupId
    * @param artifactId
    *           a {@code String} maven artifactId
    * @param version
    *           a {@code String} maven artifacts version
    * @param classifier
    *           a {@code String} maven artifacts classifier
    * @param type
    *           a {@code String} Maven artifacts type (extension)
    * @return a true whether the component is installed already
    */
   public static boolean isInstalled(String installBaseDirName, String scope, String groupId,
            String artifactId, String version, String classifier, String type) {
      String installPath = getInstallPath(installBaseDirName, scope, groupId, artifactId, version,
               classifier, type);
      return access.exists(new File(installPath));
   }
   
   /** base URL from which the artifact can be downloaded. */
   private String baseUrl;

   /** launcher configuration. */
   private LauncherConfiguration config;

   /** URLs to be downloaded before the application can start. */
   private Collection itemsToDownload;

   /** event dispatcher. */
   private InstallDispatcher dispatcher;
   
   /**
    * Creates a new <code>Installer</code> instance.
    * 
    * @param baseUrl
    *           a {@code String} base URL onto which relative URls for downloading the dependencies will be added
    * @param cfg
    *           a {@code LauncherConfiguration} configuration
    */
   public Installer(String baseUrl, LauncherConfiguration cfg) {
      this.baseUrl = baseUrl;
      this.config = cfg;
   }
   
   /**
    * Add install listener.
    * 
    * @param listener
    *           the listener to add
    */
   public void addInstallListener(InstallListener listener) {
      getDispatcher().add(listener);
   }
   
   /**
    * Create the installer thread.
    * 
    * @return the {@code Thread} instance
    */
   public Thread createThread() {
      return new Thread(this, INSTALLER_THREAD_NAME);
   }

   /**
    * Gets the event dispatcher.
    * 
    * @return a {@code InstallDispatcher} dispatcher
    */
   private InstallDispatcher getDispatcher() {
      if (dispatcher == null) {
         dispatcher = new InstallDispatcher();
      }
      return dispatcher;
   }
   
   /**
    * Determines which dependencies need to be downloaded before the application can launch. This list is calculated
    * only once, the first time this method is invoked.
    * 
    * @return a {@code Collection} a collection of dependencies as {@code DownloadItem}s
    */
   public Collection getDownloadableItems() {
      if (itemsToDownload == null) {
         itemsToDownload = prepareNotInstalledComponents();
      }
      return itemsToDownload;
   }
   
   /**
    * Sends an INSTALL_BEGIN event.
    */
   private void noteBeginInstall() {
      getDispatcher().fire(new InstallEvent(this, InstallEvent.INSTALL_BEGIN));
   }

   /**
    * Sends an INSTALL_END event.
    */
   private void noteEndInstall() {
      getDispatcher().fire(new InstallEvent(this, InstallEvent.INSTALL_END));
   }

   /**
    * Iterates through the list of required dependencies and checks their status. Missing dependencies and ready to be
    * downloaded collection of dependencies are created.
    * 
    * @return a {@code Collection} a collection which contains all missing components to be downloaded
    */
   private synchronized Collection prepareNotInstalledComponents() {
      Collection pendingComponents = new Vector();
      List dependencies = config.getComponents();
      String tempDir = getTempDir(config.getInstallBaseDirName());
      // asks the launcher configuration for all dependencies
      for (Iterator it = dependencies.iterator(); it.hasNext();) {
         Component dep = (Component) it.next();
         boolean isInstalled = isInstalled(config.getInstallBaseDirName(), dep.getScope(),
                  dep.getGroupId(), dep.getArtifactId(), dep.getVersion(), dep.getClassifier(),
                  dep.getType());
         if (!isInstalled) {
            URL downloadUrl = getDownloadUrl(this.baseUrl, config.getRepoBaseUrl(), dep.getGroupId(), dep.getArtifactId(),
                     dep.getVersion(), dep.getClassifier(), dep.getType());
            String installLocation = getInstallPath(config.getInstallBaseDirName(), dep.getScope(), dep.getGroupId(),
                     dep.getArtifactId(), dep.getVersion(), dep.getClassifier(), dep.getType());
            // creating the item also starts checking its url in the background
            DownloadItem d = DownloadItem.create(dep, downloadUrl, installLocation, tempDir);
            pendingComponents.add(d);
         }
      }
      return pendingComponents;
   }
   
   /**
    * Get temporary directory for specified installation directory name.
    * 
    * @param installBaseDirName
    *           a {@code String} installation base directory name
    * @return a {@code String} representing the absolute path of temporary directory
    */
   private static String getTempDir(String installBaseDirName) {
      String appDir = Installer.getInstallPath(installBaseDirName);
      return new StringBuffer().append(appDir).append(File.separator).append("temp").toString();
   }

   /**
    * The entry method of this class.
    */
   public void run() {
      String log_method = "run".intern();
      logger.entering(LOG_SOURCE_CLASS, log_method);
      boolean upToDate = true;
      noteBeginInstall();
      for (Iterator it = getDownloadableItems().iterator(); it.hasNext();) {
         DownloadItem di = (DownloadItem) it.next();
         if (!di.download(getDispatcher())) {
            upToDate = false;
            break;
         }
      }
      // creates the 'Loader', which loads the classes and starts the
      // application
      if (upToDate) {
         Loader loader = new Loader(config);
         loader.load(getDispatcher());
      } else {
         logger.severe("Download failed. Components are not up to date.");
      }
      noteEndInstall();
      logger.exiting(LOG_SOURCE_CLASS, log_method);
   }

   /**
    * Method which is used to estimate the total size in bytes which will be downloaded before the applet can start.
    * 
    * @return long the total download size needed by the application.
    */
   public long getTotalDownloadSize() {
      String log_method = "getTotalDownloadSize".intern();
      logger.entering(LOG_SOURCE_CLASS, log_method);
      Collection items = getDownloadableItems();
      long totalSize = 0;
      for (Iterator it = items.iterator(); it.hasNext();) {
         DownloadItem d = (DownloadItem) it.next();
         totalSize += d.getDownloadSize();
      }
      logger.exiting(LOG_SOURCE_CLASS, log_method, String.valueOf(totalSize));
      return totalSize;
   }
}
