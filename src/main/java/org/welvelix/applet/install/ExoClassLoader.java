package org.welvelix.applet.install;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Class to be used for loading classes dynamically from within the applet.
 */
public class ExoClassLoader extends URLClassLoader {

   private static final String JAVA_PACKAGE = "java.";
   private static final String JAVAX_PACKAGE = "javax.";
   
   /** classLoader parent-first model or parent-later model. */
   private boolean parentFirst;
   
   /** Whether to ignore the parent or not. */
   private boolean ignoreParent;
   
   /** Whether tries to guess if a package is locally known. */
   private boolean usePackageIntelligence;
   
   /** Set of locally known packages. */
   private Set packagesLocallyKnown;
   
   /** parent class loader. */
   private ClassLoader parent;
   
   /**
    * Constructor.
    * 
    * @param urls
    *           where the classes/libraries can be found.
    * @param parent
    *           the parent class loader.
    */
   public ExoClassLoader(URL[] urls, ClassLoader parent) {
      super(urls, parent);
      this.parent = parent;
      initialize();
   }
   
   /**
    * Constructor.
    * 
    * @param urls
    *            where the classes/libraries can be found.
    */
   public ExoClassLoader(URL[] urls) {
      super(urls);
      initialize();
   }
   
   /**
    * Constructor.
    * 
    * @param urls
    *            where the classes/libraries can be found.
    * @param parent
    *            the parent class loader.
    * @param factory
    *            the stream handler factory.
    */
   public ExoClassLoader(URL[] urls, ClassLoader parent,
            URLStreamHandlerFactory factory) {
      super(urls, parent, factory);
      this.parent = parent;
      initialize();
   }
   
   /**
    * Check whether class loader should be useParentFirst.
    * 
    * @return true when the parent-first model is set, false otherwise.
    */
   public boolean isParentFirst() {
      return parentFirst;
   }
   
   /**
    * Set the model parent-first. When true, it will try to load the class from the parent
    * first. False will load the class from its own resources first.
    * 
    * @param use
    *           the value of parent-first model.
    */
   public void setParentFirst(boolean use) {
      parentFirst = use;
   }
   
   /***
    * Is ignore parent set to true.
    * 
    * @return true when the parent class loader is ignored.
    */
   public boolean isIsolated() {
      return ignoreParent;
   }

   /**
    * Ignore parent class loader.
    * 
    * @param isolated
    *           the value to ignore or not the parent class loader.
    */
   public void setIsolated(boolean isolated) {
      ignoreParent = isolated;
   }

   /**
    * Whether tries to guess if a package is locally known or not.
    * 
    * @return true if using package intelligence.
    */
   public boolean isUsingPackageIntelligence() {
      return usePackageIntelligence;
   }
   
   /**
    * Use local package intelligence.
    * 
    * @param use
    *           true for use package intelligence.
    */
   public void setUsingPackageIntelligence(boolean use) {
      packagesLocallyKnown = use ? new HashSet() : null;
      usePackageIntelligence = use;
   }
   
   /**
    * Loads the class with the specified binary name, asking the parent first or
    * searching locally first depending on the configured model.
    * 
    * @param className
    *           the binary name of the class
    * @param resolve
    *           if true then resolve the class
    * @return the resulting <code>Class</code> object
    * @exception ClassNotFoundException
    *               if the class was not found
    */
   protected synchronized Class loadClass(String className, boolean resolve)
            throws ClassNotFoundException {
      Class clazz = findLoadedClass(className);
      if (clazz == null) {
         // Load needed class
         if (useParentFirst(className, true)) {
            // Ask the parent first
            try {
               clazz = parent.loadClass(className);
            } catch (ClassNotFoundException cnfe) {
               clazz = findClass(className);
            }
         } else {
            // Load this class first, don't allow the parent to reinstantiate
            // it
            try {
               clazz = findClass(className);
            } catch (ClassNotFoundException cnfe) {
               if (isIsolated()) {
                  throw cnfe;
               }
               // Ask the parent to load the class
               clazz = parent.loadClass(className);
            }
         }
      }
      if (resolve) {
         // Load also asked Resolve class
         resolveClass(clazz);
      }
      // Return the class
      return (clazz);
   }
   
   /**
    * Find the class from the specified name.
    * 
    * {@inheritDoc}
    */
   protected Class findClass(String className) throws ClassNotFoundException {
      Class clazz = super.findClass(className);
      // Add local package
      String packageName = getPackageName(className);
      addLocalKnownPackage(packageName);
      
      // Return the class
      return clazz;
   }
   
   /**
    * Find the resource with the given name.
    * 
    * <p>
    * When the parent-first model is used (the default) the parent is consulted first and the current class loader
    * afterwards. Otherwise the current class loader is consulted first, then the parent unless the loader is isolated.
    * 
    * {@inheritDoc}
    */
   public URL getResource(String resourceName) {
      URL resource = null;
      // (1) Delegate to parent if requested
      if (useParentFirst(resourceName, false)) {
         // (1.1) Ask the parent classloader
         resource = parent.getResource(resourceName);
         if (resource == null) {
            // (1.2) Try to locate in current class loader
            resource = findResource(resourceName);
         }
      } else {
         // (2) Search locally
         resource = findResource(resourceName);
         if (resource == null && !isIsolated()) {
            // (3) Ask the parent classloader
            resource = parent.getResource(resourceName);
         }
      }
      return (resource);
   }
   
   /**
    * {@inheritDoc}
    */
   public Enumeration getResources(String resourceName) throws IOException {
      Vector resources = new Vector();
      if (useParentFirst(resourceName, false)) {
         resources.addAll(Collections.list(parent.getResources(resourceName)));
         resources.addAll(Collections.list(findResources(resourceName)));
      } else {
         resources.addAll(Collections.list(findResources(resourceName)));
         if (!isIsolated()) {
            resources.addAll(Collections.list(parent.getResources(resourceName)));
         }
      }
      return (resources.elements());
   }

   /**
    * Initializes the object.
    */
   private void initialize() {
      parentFirst = true;
      ignoreParent = false;
      usePackageIntelligence = false;
      // Resolving parent
      if (parent == null) {
         parent = Thread.currentThread().getContextClassLoader();
      }
      if (parent == null) {
         parent = ExoClassLoader.class.getClassLoader();
      }
      if (parent == null) {
         parent = ClassLoader.getSystemClassLoader();
      }
   }
   
   /**
    * Check whether delegate or parent first-class loader model has to be used.
    * 
    * @param resourceName
    *           the resource name.
    * @param isClass
    *           true if the resourceName represent a class.
    * @return true if should be used parent model.
    */
   private boolean useParentFirst(String resourceName, boolean isClass) {
      // Package intelligence can optimize this
      boolean useParentFirst = isParentFirst() && !isIsolated();
      if (useParentFirst && isUsingPackageIntelligence() && isClass) {
         // Locally known packages are loaded locally first
         String packageName = getPackageName(resourceName);
         useParentFirst = !knowLocalPackage(packageName);
      }
      if (!useParentFirst) {
         // Check for java.* or javax.*
         useParentFirst = resourceName.startsWith(JAVA_PACKAGE) || resourceName.startsWith(JAVAX_PACKAGE);
      }
      return useParentFirst;
   }
   
   /**
    * Add package to locally known set.
    * 
    * @param packageName
    *           the package name.
    */
   private void addLocalKnownPackage(String packageName) {
      if (usePackageIntelligence) {
         packagesLocallyKnown.add(packageName);
      }
   }
   
   /**
    * Is package known locally set.
    * 
    * @param packageName
    *           the package name.
    * @return true if the package is known locally.
    */
   private boolean knowLocalPackage(String packageName) {
      boolean known = false;
      if (packagesLocallyKnown != null) {
         known = packagesLocallyKnown.contains(packageName);
      }
      return known;
   }
   
   /**
    * Extract package name from class name.
    * 
    * @param className
    *           the class name.
    * @return the package name relative to the class, empty for the default package.
    */
   private String getPackageName(String className) {
      int lastSeparator = className.lastIndexOf('.');
      if (lastSeparator < 0) {
         return "";
      }
      return className.substring(0, lastSeparator);
   }
}
