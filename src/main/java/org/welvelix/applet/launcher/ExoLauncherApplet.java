/*
 * Launches a downloaded real applet inside this applet and forwards browser lifecycle calls to it.
 * The first init sets up file logging, checks that restricted actions are permitted, and decodes
 * the launcher configuration from an applet parameter. It then starts an Installer on its own
 * thread. Installer events show an error card, hand the restricted action to plugins, create the
 * plugin manager, or install and show the real applet. The realApplet and pluginMgr fields stay
 * null until those events arrive, so start, stop, destroy and invoke do nothing for that part
 * until then.
 */
package org.welvelix.applet.launcher;

import java.applet.Applet;
import java.applet.AppletStub;
import java.awt.CardLayout;
import java.awt.Label;
import java.util.ArrayList;

import org.welvelix.applet.ExoAppletException;
import org.welvelix.applet.Invokable;
import org.welvelix.applet.deploy.Component;
import org.welvelix.applet.deploy.LauncherConfiguration;
import org.welvelix.applet.install.DownloadItem;
import org.welvelix.applet.install.Installer;
import org.welvelix.applet.install.Loader;
import org.welvelix.applet.install.event.InstallEvent;
import org.welvelix.applet.install.event.InstallListener;
import org.welvelix.applet.logging.Level;
import org.welvelix.applet.logging.Logger;
import org.welvelix.applet.logging.file.FileLoggerFactory;
import org.welvelix.applet.plugin.AppletPlugin;
import org.welvelix.applet.plugin.PluginManager;
import org.welvelix.applet.scripting.JavaScriptBrowser;
import org.welvelix.applet.scripting.ScriptableBrowserSupport;
import org.welvelix.applet.security.RestrictedAction;
import org.welvelix.applet.security.RestrictedActionFactory;
import org.welvelix.applet.security.RestrictedActor;
import org.welvelix.applet.util.Base64Serializer;
import org.welvelix.applet.util.ExoAppletUtils;

/**
 * A proxy applet to facilitate automatic download of signed, real applet.
 * A user-supplied real applet must extend Applet class (AWT). Upon download
 * completes, the launcher applet will attempt to perform initialization by
 * calling Applet.init() method. On success, the launcher proxies - forward all
 * calls to - the following applet events: 
 * <ul>
 * <li>destroy() 
 * <li>start() 
 * <li>stop() 
 * <li>invoke(String methName, String methArgs) - if only real applet implements
 * {@link Invokable} interface <span style="font-style: italic">and</span> real applet is initialized successfully.
 * </ul>
 */
public class ExoLauncherApplet extends Applet implements Invokable
{
   private static final long serialVersionUID = 1L;

   /* Card for the error message. */
   private static final String ERROR_LAYOUT_CARD_NAME = "error".intern();

   /* Card for the real applet. */
   private static final String REAL_APPLET_LAYOUT_CARD_NAME = "real".intern();
   
   /* Name of the class where logging is usually performed at. */
   private static final String LOG_SOURCE_CLASS = "ExoLauncherApplet".intern();

   /** Card layout manager. */
   private CardLayout layoutMgr;

   /** Real applet instance. */
   private Applet realApplet;
   
   /**
    * Created lazily by getRestrictedAction and shared between the signature check and every plugin
    * that is a RestrictedActor.
    */
   private RestrictedAction ra;

   /**
    * Created lazily by getArguments; getCodeBaseUrl reads the field directly, so initLogging must
    * already have built it.
    */
   private AppletParamHelper arguments;

   private PluginManager pluginMgr;

   /**
    * Decoded in init and handed to the Installer; it is never null when doInstall runs, because
    * decoding failures throw instead.
    */
   private LauncherConfiguration configuration;

   /*
    * Flag to indicate the start() event.
    * This event can be fired between initialization.
    */
   private boolean realAppletStarted;
   
   /**
    * Assigned only by initLogging during the first init, so every method that logs assumes init
    * has already run.
    */
   private Logger logger;

   /**
    * The card layout lets the error label and the real applet occupy the same area, with only one
    * card visible at a time.
    */
   public ExoLauncherApplet()
   {
      layoutMgr = new CardLayout();
      setLayout(layoutMgr);
   }
   
   /**
    * Initialize real applet. If all steps are completed, the real applet will be
    * shown up. Otherwise, an error card is shown up.
    */
   public void init()
   {
      final String log_method = "init".intern();
      
      // Once the real applet exists, a later init from the browser is forwarded to it instead of
      // running logging setup and installation again.
      if (realApplet != null)
      {
         logger.finest("Initing Real Applet.");
         realApplet.init();
         return;
      }
      
      // Must come first, because every logger call below depends on the logger this creates.
      initLogging();
      logger.entering(LOG_SOURCE_CLASS, log_method, realApplet);
      try
      {
         // The check is to call a privileged operation and see whether it succeeds.
         if (!isSignedApplet())
         {
            throw new ExoAppletException("Unable to execute. This is not a signed applet.");
         }
         configuration = getLauncherConfiguration();
         if (configuration != null)
         {
            doInstall();
         }
      }
      catch (ExoAppletException e)
      {
         // Both the signature check and configuration decoding end here, which replaces the empty
         // applet area with a label holding the exception message.
         doFailure(e);
      }
      logger.exiting(LOG_SOURCE_CLASS, log_method);
   }

   /**
    * Synchronized with start and doRealAppletInit, so the real applet cannot be installed while it
    * is being torn down. Because realApplet is cleared, a later invoke returns null and a later
    * init runs the whole install again.
    */
   public synchronized void destroy()
   {
      if (realApplet != null)
      {
         realApplet.destroy();
         realApplet = null;
      }
      if (pluginMgr != null)
      {
         pluginMgr.shutdownLifeCyclePlugins();
      }
   }
   
   public Object invoke(String methodName, String args)
   {
      logger.entering(LOG_SOURCE_CLASS, "invoke", methodName  + " :: " + args);
      // Splits on commas with String.split, so "a,b" gives ["a","b"], "a,," gives ["a"] (trailing
      // empties are dropped), and null gives an empty array.
      String[] params = (args == null) ? new String[0] : args.split(",");
      Object result = invoke(methodName, params);
      logger.exiting(LOG_SOURCE_CLASS, "invoke", result);
      return  result;
   }
   
   /**
    * Returns null when no real applet is loaded, when it does not implement Invokable, or when its
    * invoke throws; any Throwable is logged and swallowed.
    */
   public Object invoke(String methodName, String[] args)
   {
      Object result = null;
      try
      {
         if (realApplet != null 
                 && realApplet instanceof Invokable)
         {
            result = ((Invokable) realApplet).invoke(methodName, args);
         }
      }
      catch (Throwable t)
      {
         logger.throwing(LOG_SOURCE_CLASS, "invoke", t);
      }
      
      return result;
   }
   
   private void doFailure(ExoAppletException e)
   {
      doFailure(e.getMessage());
   }
   
   /**
    * Adds and shows the error message card.
    *  
    * @param error error message to show
    */
   private void doFailure(String error)
   {
      final String log_method = "doFailure".intern();
      logger.entering(LOG_SOURCE_CLASS, log_method, error);
      
      Label label = new Label(error);
      add(label, ERROR_LAYOUT_CARD_NAME);
      layoutMgr.show(this, ERROR_LAYOUT_CARD_NAME);
      // The card may be the only one, already visible: show() then lays nothing out.
      validate();
      
      logger.exiting(LOG_SOURCE_CLASS, log_method);
   }

   /**
    * Download real applet and all depends objects.
    */
   private void doInstall() throws ExoAppletException
   {
      final String log_method = "doInstall".intern();
      logger.entering(LOG_SOURCE_CLASS, log_method);
      
      // Uses the codebase parameter if one is given, otherwise the applet's actual codebase.
      String baseUrl = getCodeBaseUrl();
      Installer installer = new Installer(baseUrl, configuration);
      // Only the completed size is ever recorded here; the total comes from the installer's sum of
      // download sizes.
      final Counter counter = new Counter(installer.getTotalDownloadSize());
      installer.addInstallListener(new InstallListener()
      {
         public void onAction(InstallEvent event)
         {
            DownloadItem dl;
            // The type of event.getSource() depends on the action: DownloadItem for download
            // events, AppletPlugin, Applet or Loader for load events.
            switch (event.getAction())
            {
               // download failure
               case InstallEvent.DOWNLOAD_FAILURE:
                  dl = (DownloadItem) event.getSource();
                  doFailure(new StringBuffer().append("Failed to download ")
                     .append(dl.getDownloadUrl())
                     .append(".")
                     .toString());
                  break;
               // download complete
               case InstallEvent.DOWNLOAD_COMPLETE:
                  dl = (DownloadItem) event.getSource();
                  counter.setCompletedDownloadSize(dl.getDownloadCount());
                  break;
               // plugin loaded
               case InstallEvent.LOAD_PLUGIN:
                  AppletPlugin plugin = (AppletPlugin) event.getSource();
                  onPluginLoad(plugin);
                  break;
               // real applet ready for initialization
               case InstallEvent.LOAD_APPLET:
                  Applet target = (Applet) event.getSource();
                  doRealAppletInit(target);
                  break;
               // bootstrap failure
               case InstallEvent.LOAD_FAILURE:
                  doFailure("Applet loading failed. Cannot bootstrap components from real applet package.");
                  break;
               // extension loaded
               case InstallEvent.LOAD_COMPLETE:
                  Loader extension = (Loader) event.getSource();
                  initPluginManager(extension);
                  break;
            }
         }
      });
      // Installation runs on its own thread, so init returns without waiting, and all results
      // arrive through the listener above.
      Thread t = installer.createThread();
      t.start();
      
      logger.exiting(LOG_SOURCE_CLASS, log_method);
   }

   private void onPluginLoad(AppletPlugin plugin)
   {
      // Gives plugins that perform privileged work the same RestrictedAction instance that the
      // launcher itself uses.
      if (plugin instanceof RestrictedActor)
      {
         ((RestrictedActor) plugin).setTrustAccess(getRestrictedAction());
      }
   }

   /**
    * Installs an applet stub to the real applet. Registers 
    * a {@link JavaScriptBrowser} to the {@link ScriptableBrowserSupport} real 
    * applet. Shows the real applet.
    * 
    * @param real the real applet instance to initialize from
    */
   private synchronized void doRealAppletInit(Applet real)
   {
      // Synchronized with start and destroy, so realApplet cannot change while one of them is
      // using it.
      final String log_method = "doRealAppletInit".intern();
      logger.entering(LOG_SOURCE_CLASS, log_method, real);
      
      this.realApplet = real;
      AppletStub stub = new DelegationAppletStub(this);
      // The stub is set before showRealApplet calls init, because the real applet's parameter and
      // codebase lookups go through its stub.
      realApplet.setStub(stub);
      if (realApplet instanceof ScriptableBrowserSupport)
      {
         ((ScriptableBrowserSupport) realApplet).setBrowser(new JavaScriptBrowser(this));
      }

      showRealApplet();
      
      logger.exiting(LOG_SOURCE_CLASS, log_method);
   }

   protected AppletParamHelper getArguments()
   {
      if (arguments == null)
      {
         arguments = new AppletParamHelper(this);
      }
      return  arguments;
   }

   /** (deploy root url) */
   private String getCodeBaseUrl()
   {
      // Relies on the arguments field that initLogging's call to getArguments has already set.
      final String log_method = "getCodeBaseUrl".intern();
      logger.entering(LOG_SOURCE_CLASS, log_method);
      
      String baseUrl = this.arguments.getCodeBaseUrlParam();
      if (baseUrl == null)
      {
         baseUrl = ExoAppletUtils.getCodeBase(this);
      }
      
      logger.exiting(LOG_SOURCE_CLASS, log_method, baseUrl);
      return  baseUrl;
   }

   /** 
    * Read launcher configuration from applet properties.
    * 
    * @return initialized launcher configuration
    * @throws ExoAppletException if reading configuration failed
    */
   private LauncherConfiguration getLauncherConfiguration() throws ExoAppletException
   {
      final String log_method = "getLauncherConfig";
      logger.entering(LOG_SOURCE_CLASS, log_method);
      
      LauncherConfiguration cfg = null;
      String encodedConfig = getArguments().getLauncherConfigurationParam();
      if (encodedConfig != null)
      {
         try
         {            
            // Any decoding or cast failure is wrapped in ExoAppletException, so init shows
            // "Invalid launcher applet configuration parameter." on the error card.
            cfg = (LauncherConfiguration) Base64Serializer.deserialize(encodedConfig.getBytes(),
               new Class[] {LauncherConfiguration.class, Component.class, ArrayList.class});
         }
         catch (Exception e)
         {
            throw new ExoAppletException("Invalid launcher applet configuration parameter.", e);
         }
      }
      else
      {
         // A missing parameter is treated as fatal in the same way: init catches it and shows the
         // error card.
         throw new ExoAppletException("Init failed. Launcher Applet configuration parameter not found.");
      }
      
      logger.exiting(LOG_SOURCE_CLASS, log_method, cfg);
      
      return cfg;
   }

   protected RestrictedAction getRestrictedAction()
   {
      if (ra == null)
      {
         ra = RestrictedActionFactory.getInstance();
      }
      return  ra;
   }

   /**
    * Returns null before the LOAD_APPLET event and after destroy.
    */
   public Object getRealApplet()
   {
      final String log_method = "getRealApplet".intern();
      logger.exiting(LOG_SOURCE_CLASS, log_method, realApplet);
      return realApplet;
   }

   private void initLogging()
   {
      //Set log level
      String slevel = getArguments().getLoggingLevelParam();
      Level loggingLevel;
      // A missing or blank parameter means WARNING. Any other value is matched to a level name
      // ignoring case, so "finest" gives FINEST, and an unknown name gives null.
      if (slevel == null || "".equals(slevel.trim()))
      {
         loggingLevel = Level.WARNING;
      }
      else
      {
         loggingLevel = Level.parse(slevel);
      }
      
      FileLoggerFactory factory =  FileLoggerFactory.getInstance();
      factory.configureLevel(loggingLevel);
      this.logger = factory.getLogger(ExoLauncherApplet.class.getName());
   }

   /**
    * Does nothing unless the loader supplies both the real applet and its plugins; otherwise it
    * creates the manager and initializes the plugins' lifecycle.
    */
   private void initPluginManager(Loader extension)
   {
      Applet target = extension.getRealApplet();
      AppletPlugin[] plugins = extension.getPlugins();
      if (target == null || plugins == null)
      {
         return;
      }
      
      pluginMgr = new PluginManager(target, plugins);
      pluginMgr.initLifeCyclePlugins();
   }

   private boolean isSignedApplet()
   {
      try
      {
         getRestrictedAction().getUserHome();
         return true;
      }
      catch (SecurityException se)
      {
         // Only a SecurityException counts as unsigned; any other exception reaches init uncaught.
         return false;
      }
   }

   private void showRealApplet()
   {
      // The real applet is added as a card before it is initialized, and shown only after init
      // returns.
      add(realApplet, REAL_APPLET_LAYOUT_CARD_NAME);
      realApplet.init();
      layoutMgr.show(this, REAL_APPLET_LAYOUT_CARD_NAME);
      validate();
      // A browser start() that arrived before the real applet existed left the flag false, so the
      // real applet is started here once it is installed.
      if (!realAppletStarted)
      {
         start();
      }
   }

   public synchronized void start()
   {
      if (realApplet != null)
      {
         // The flag is set only when a real applet is present, which is how showRealApplet can
         // tell that an earlier start was not forwarded.
         this.realAppletStarted = true;
         realApplet.start();
      }
      if (pluginMgr != null)
      {
         pluginMgr.startLifeCyclePlugins();
      }
   }

   public void stop()
   {
      if (realApplet != null)
      {
         realApplet.stop();
      }
      if (pluginMgr != null)
      {
         pluginMgr.stopLifeCyclePlugins();
      }
   }
   
   /**
    * Tracks download progress as a percentage of the installer's total download size.
    */
   private class Counter
   {
      private long completedDownload;
      private long totalDownloadSize;
      
      public Counter(long totalDownloadSize)
      {
         this.totalDownloadSize = totalDownloadSize;
         this.completedDownload = 0;
      }
      
      public int getProgressLevel(int downloadCount)
      {
         long count = this.completedDownload + downloadCount;
         // Adds the bytes of the item in progress to the completed bytes. Example: completed 300,
         // downloadCount 200, total 1000 gives (500*100)/1000 = 50.
         return (int) ((count * 100) / totalDownloadSize);
      }
      
      public void setCompletedDownloadSize(int downloadCount)
      {
         // Replaces the stored count rather than adding to it, so it holds whatever the latest
         // DOWNLOAD_COMPLETE event reports.
         this.completedDownload = downloadCount;
      }
   }
}
