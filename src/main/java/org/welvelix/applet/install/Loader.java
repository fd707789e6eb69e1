/*
 * Turns the launcher configuration's component list into a tree of class loaders, then creates the
 * applet and its plugins. load runs a fixed sequence. It builds a shared loader over every
 * "shared"-scope jar, then one child loader per "applet"-scope jar keyed by component id. Next it
 * loads the applet class from the loader of the configured applet dependency, then each
 * component's plugin classes, and finally wires plugins and trust access into the applet. Each
 * step reports progress through the dispatcher as install events, and its result is kept in a
 * field that the getters expose once load returns.
 */
package org.welvelix.applet.install;

import java.applet.Applet;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.welvelix.applet.deploy.Component;
import org.welvelix.applet.deploy.LauncherConfiguration;
import org.welvelix.applet.install.event.InstallDispatcher;
import org.welvelix.applet.install.event.InstallEvent;
import org.welvelix.applet.logging.Logger;
import org.welvelix.applet.logging.file.FileLoggerFactory;
import org.welvelix.applet.plugin.AppletPlugin;
import org.welvelix.applet.plugin.Pluggable;
import org.welvelix.applet.security.RestrictedActionFactory;
import org.welvelix.applet.security.RestrictedActor;

/**
 * Builds bootstrap classloaders for installed component libraries and loads
 * the real applet and its plugins.
 */
public class Loader {

    private static final String LOG_SOURCE_CLASS = "Loader";
    private static final Logger logger = FileLoggerFactory.getInstance().getLogger(Loader.class.getName());

    private LauncherConfiguration config;
    private ClassLoader sharedLoader;
    /**
     * The result fields stay null when load fails before their step, so callers of the getters
     * must handle null.
     */
    private Applet realApplet;
    private AppletPlugin[] plugins;

    /**
     * Protected, so instances come from subclasses or from classes in this package; the getters
     * return null until load has run.
     */
    protected Loader(LauncherConfiguration configuration) {
        this.config = configuration;
    }

    /**
     * Creates and bootstraps all needed classloaders and retrieve <b>real</b>
     * applet instance.
     */
    public void load(InstallDispatcher dispatcher) {
        final String logMethod = "load".intern();
        logger.entering(LOG_SOURCE_CLASS, logMethod);

        // The dispatcher starts a thread per listener, so listeners can see LOAD_START and the
        // later events in a different order than they are fired here.
        noteStartLoad(dispatcher);

        try {
            /* Create shared classloader. */
            ClassLoader shared = prepareSharedLoader();
            // Stored before the component loaders are built, so getSharedLoader still returns it
            // if a later step fails.
            sharedLoader = shared;
            noteLibrariesLoad(dispatcher, shared);
            logger.finest("Shared Classloader bootstrapped");

            /* Create components classLoaders. */
            Component[] comps = getDependenciesByScope("applet");
            // Every component loader has shared as its parent, so applet jars can reach shared
            // classes; with no applet-scope components the map is empty.
            Map compLoaders = prepareComponentsLoaders(comps, shared);
            logger.finest("Components classloaders bootstrapped");

            /* Load applet using associated classloader from mapped storage. */
            realApplet = loadApplet(compLoaders);
            // The event source is the applet instance, which is never null here because loadApplet
            // throws rather than return null.
            noteAppletLoad(dispatcher, realApplet);
            logger.finest("Real Applet bootstrapped");

            /* Load plugins from applet associated classloader. */
            plugins = loadPlugins(dispatcher, comps, compLoaders);

            /* Add plugins to applet. */
            addAccessoriesToApplet(realApplet);
            logger.finest("Accessories added to Real Applet");
        } catch (Exception e) {
            // Any exception from the steps above ends the run here, including a ClassCastException
            // from a class of the wrong type. Fields set so far keep their values, later ones stay
            // null, and LOAD_FAILURE is fired before the completion event, which is sent in both
            // outcomes.
            noteLoadFailure(dispatcher);
            logger.throwing(LOG_SOURCE_CLASS, logMethod, e);
        }

        noteCompleteLoad(dispatcher);

        logger.exiting(LOG_SOURCE_CLASS, logMethod);
    }

    /**
     * Add plugins and trust access tool to applet object.
     */
    private void addAccessoriesToApplet(Applet real) {
        // loadApplet throws instead of returning null, so load() never passes a null here.
        if (real == null) {
            return;
        }

        // Reads the field rather than taking a parameter, so it depends on load having assigned
        // plugins just before; an empty array adds nothing.
        AppletPlugin[] plugins = getPlugins();

        /* Add plugins to applet. */
        if (real instanceof Pluggable && plugins != null && plugins.length > 0) {
            // Plugins are added in the order loadPlugins built them: component order first, then
            // each component's plugin name order.
            for (int i = 0; i < plugins.length; i++) {
                AppletPlugin p = plugins[i];
                ((Pluggable) real).addPlugin(p);
            }
        }

        /* Provide applet with trust entry point. */
        if (real instanceof RestrictedActor) {
            ((RestrictedActor) real).setTrustAccess(RestrictedActionFactory.getInstance());
        }
    }

    /**
     * Returns launcher configuration.
     */
    public LauncherConfiguration getLauncherConfiguration() {
        return config;
    }

    /**
     * Returns plugins instances.
     */
    public AppletPlugin[] getPlugins() {
        return plugins;
    }

    /**
     * Returns shared classloader.
     */
    public ClassLoader getSharedLoader() {
        return sharedLoader;
    }

    /**
     * Returns <b>real</b> applet.
     */
    public Applet getRealApplet() {
        return realApplet;
    }

    private void noteAppletLoad(InstallDispatcher dispatcher, Applet targetApplet) {
        dispatcher.fire(new InstallEvent(targetApplet, InstallEvent.LOAD_APPLET));
    }

    /**
     * Builds one loader per component over the single jar at its install path, with shared as
     * parent, and maps each loader to its component id.
     */
    private Map prepareComponentsLoaders(Component[] components, ClassLoader shared) throws MalformedURLException {
        final String logMethod = "prepareComponentsLoaders".intern();
        // The component count is logged on entry and the map size on exit; the two differ only
        // when ids repeat.
        logger.entering(LOG_SOURCE_CLASS, logMethod, new StringBuffer().append("Count: ").append(components.length)
                                                                       .toString());

        Map loadersTable = new HashMap();

        for (int i = 0; i < components.length; i++) {
            Component c = components[i];

            /* Get jar component path. */
            String path = getDependencyInstallPath(config.getInstallBaseDirName(), c);
            // Exactly one URL, so each component loader holds only its own jar plus whatever its
            // shared parent provides.
            URL urls[] = pathToUrls(path);
            logger.finest(new StringBuffer().append("Bootstrapping classloader for lib: ").append(path).toString());

            /* Bootstrap child classloader for each component. */
            ClassLoader cl = createClassLoader(urls, shared);
            // Ids are HashMap keys. If two components share an id, the later loader replaces the
            // earlier one, and both components then resolve plugins through that surviving loader.
            loadersTable.put(c.getId(), cl);
        }

        logger.exiting(LOG_SOURCE_CLASS, logMethod, new StringBuffer().append("Map items: ")
                                                                      .append(loadersTable.size()).toString());
        return loadersTable;
    }

    private void noteLoadFailure(InstallDispatcher dispatcher) {
        // Failure and completion events use this Loader as their source, so a listener can call
        // its getters to see which results were set.
        dispatcher.fire(new InstallEvent(this, InstallEvent.LOAD_FAILURE));
    }

    /**
     * A load, instantiation or cast failure for any plugin aborts the whole method. Plugins
     * already created are then discarded, although their LOAD_PLUGIN events have already been
     * fired.
     */
    private AppletPlugin[] loadPlugins(InstallDispatcher dispatcher, Component[] components, Map loaders)
                                                                                                         throws ClassNotFoundException,
                                                                                                         InstantiationException,
                                                                                                         IllegalAccessException {
        Collection plugins = new Vector();

        for (int i = 0; i < components.length; i++) {
            Component c = components[i];

            // Not null when called from load, because the map was built from the same component
            // array.
            ClassLoader pluginLoader = (ClassLoader) loaders.get(c.getId());

            List pluginClassNames = c.getPluginClassNames();
            Iterator it = pluginClassNames.iterator();
            while (it.hasNext()) {
                String className = (String) it.next();

                Class clazz = pluginLoader.loadClass(className);

                // newInstance needs an accessible no-argument constructor, and the cast throws
                // ClassCastException if the class does not implement AppletPlugin.
                AppletPlugin p = (AppletPlugin) clazz.newInstance();
                notePluginLoad(dispatcher, p);
                plugins.add(p);
            }
        }

        return (AppletPlugin[]) plugins.toArray(new AppletPlugin[plugins.size()]);
    }

    /**
     * Failure to load the class (any Throwable, including a missing loader for the dependency id)
     * is logged and rethrown as ClassNotFoundException. Instantiation failures are rethrown to the caller.
     */
    private Applet loadApplet(Map componentsLoaders) throws ClassNotFoundException, InstantiationException,
                                                    IllegalAccessException {
        final String logMethod = "loadApplet".intern();
        logger.entering(LOG_SOURCE_CLASS, logMethod);

        /* Get appletDependencyId and use it to get applet classloader. */
        ClassLoader appletLoader = (ClassLoader) componentsLoaders.get(config.getAppletDependencyId());

        logger.finest(new StringBuffer().append("Loading applet: ").append(config.getAppletClassName())
                                        .append(", with classloader : ").append(appletLoader).toString());

        Class clazz = null;
        try {
            clazz = appletLoader.loadClass(config.getAppletClassName());
        } catch (Throwable e) {
            logger.finest(new StringBuffer().append("ERROR: ").append(e.getMessage()).toString());
            logger.throwing(LOG_SOURCE_CLASS, logMethod, e);
            throw new ClassNotFoundException(config.getAppletClassName(), e);
        }

        Applet real;
        try {
            // A loaded class that is not an Applet fails this cast with ClassCastException. That
            // exception is not caught here and reaches the handler in load.
            real = (Applet) clazz.newInstance();
        } catch (InstantiationException e) {
            logger.finest(new StringBuffer().append("ERROR: ").append(e.getMessage()).toString());
            throw e;
        } catch (IllegalAccessException e) {
            logger.finest(new StringBuffer().append("ERROR: ").append(e.getMessage()).toString());
            throw e;
        }

        logger.exiting(LOG_SOURCE_CLASS, logMethod, real);
        return real;
    }

    /**
     * Returns shared classloader for libraries in local store.
     * <p>
     * Included libraries are retrieved as dependencies from
     * <tt>LauncherConfiguration</tt> object.
     *
     * @throws MalformedURLException
     */
    private ClassLoader prepareSharedLoader() throws MalformedURLException {
        final String logMethod = "prepareSharedLoader".intern();
        logger.entering(LOG_SOURCE_CLASS, logMethod);

        /* Get all 'shared' scope dependencies. */
        Component[] libs = getDependenciesByScope("shared");
        // Paths keep the filtered component order, which becomes the order of the URL array handed
        // to the shared loader.
        String[] paths = getDependenciesPath(libs);

        URL[] locations = pathsToUrls(paths);

        for (int i = 0; i < paths.length; i++) {
            logger.finest(new StringBuffer().append("Shared Classloader lib: ").append(paths[i]).toString());
        }

        // With no shared-scope components the loader is still created, with an empty URL array;
        // its parent comes from getParentClassLoader.
        ClassLoader cl = createClassLoader(locations, getParentClassLoader());
        logger.exiting(LOG_SOURCE_CLASS, logMethod, cl);
        return cl;
    }

    private URL[] pathToUrls(String path) throws MalformedURLException {
        return pathsToUrls(new String[] { path });
    }

    /**
     * Transform paths into 'file' uris and create URL objects.
     *
     * @throws MalformedURLException
     */
    private URL[] pathsToUrls(String[] paths) throws MalformedURLException {

        Collection urls = new Vector();

        for (int i = 0; i < paths.length; i++) {

            String p = paths[i];

            File f = new File(p);
            URL u = f.toURL();
            urls.add(u);
        }

        // There is one URL per path, so the presized array is filled exactly. File.toURL resolves
        // a relative path against the current working directory.
        return (URL[]) urls.toArray(new URL[paths.length]);
    }

    /**
     * Returns paths to installed components in associated local storage.
     */
    private String[] getDependenciesPath(Component[] libs) {
        Collection paths = new Vector();
        for (int i = 0; i < libs.length; i++) {
            Component lib = libs[i];

            String fileInstallPath =
                                     getDependencyInstallPath(config.getInstallBaseDirName(),
                                                              lib);
            paths.add(fileInstallPath);
        }
        return (String[]) paths.toArray(new String[paths.size()]);
    }

    /**
     * Returns full path to jar file in local storage.
     */
    private static String getDependencyInstallPath(String installBaseDirName, Component component) {
        String path = Installer.getInstallPath(installBaseDirName,
                                               component.getScope(),
                                               component.getGroupId(),
                                               component.getArtifactId(),
                                               component.getVersion(),
                                               component.getClassifier(),
                                               component.getType());
        return path;
    }

    /**
     * Returns components with specific scope.
     */
    private Component[] getDependenciesByScope(String scope) {
        Collection filtered = new Vector();

        List deps = config.getComponents();
        Iterator it = deps.iterator();
        while (it.hasNext()) {
            Component d = (Component) it.next();
            // Calling equals on the argument side skips a component with a null scope instead of
            // throwing. Components whose scope is neither "shared" nor "applet" are ignored by
            // both loader passes.
            if (scope.equals(d.getScope())) {
                filtered.add(d);
            }
        }

        return (Component[]) filtered.toArray(new Component[filtered.size()]);
    }

    /**
     * Return context class loader if available. Otherwise return this class
     * classloader.
     */
    private ClassLoader getParentClassLoader() {
        // The context loader can be null; falling back to the loader of Loader's own class keeps
        // the shared loader's parent non-null.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = this.getClass().getClassLoader();
        }

        return cl;
    }

    /**
     * Creates dedicated classloader.
     */
    private static ClassLoader createClassLoader(URL[] urls, ClassLoader parent) {
        ExoClassLoader ecl = new ExoClassLoader(urls, parent);
        // Applied alike to the shared loader and to every component loader.
        ecl.setParentFirst(false);
        return ecl;
    }

    private void notePluginLoad(InstallDispatcher dispatcher, AppletPlugin plugin) {
        dispatcher.fire(new InstallEvent(plugin, InstallEvent.LOAD_PLUGIN));
    }

    private void noteLibrariesLoad(InstallDispatcher dispatcher, ClassLoader shared) {
        // The source of this event is the shared loader itself, so listeners receive that loader
        // rather than the Loader.
        dispatcher.fire(new InstallEvent(shared, InstallEvent.LOAD_LIBRARIES));
    }

    private void noteStartLoad(InstallDispatcher dispatcher) {
        dispatcher.fire(new InstallEvent(this, InstallEvent.LOAD_START));
    }

    private void noteCompleteLoad(InstallDispatcher dispatcher) {
        dispatcher.fire(new InstallEvent(this, InstallEvent.LOAD_COMPLETE));
    }
}
