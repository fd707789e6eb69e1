package org.welvelix.container;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;

/**
 * Holds the portal's services: each one is registered at start by a settings file
 * <code>conf/services/*.properties</code> (type = implementation) and created once, its
 * constructor's arguments being other services.
 */
public class PortalContainer {

  private static PortalContainer instance_ ;

  private File dataDirectory_ ;
  private Map<Class, Class> registry_ = new LinkedHashMap<Class, Class>() ;
  private Map<Class, Object> components_ = new LinkedHashMap<Class, Object>() ;

  private PortalContainer(File dataDirectory) throws Exception {
    dataDirectory_ = dataDirectory.getAbsoluteFile() ;
    dataDirectory_.mkdirs() ;
    for(URL url : getResources("conf/services", ".properties")) {
      Properties services = new Properties() ;
      try (InputStream in = url.openStream()) { services.load(in) ; }
      for(String type : services.stringPropertyNames()) {
        registry_.put(Class.forName(type), Class.forName(services.getProperty(type).trim())) ;
      }
    }
  }

  /** Starts the container on a data folder and creates every registered service. */
  public static synchronized PortalContainer start(File dataDirectory) throws Exception {
    instance_ = new PortalContainer(dataDirectory) ;
    for(Class type : new ArrayList<Class>(instance_.registry_.keySet())) instance_.getComponentInstanceOfType(type) ;
    return instance_ ;
  }

  /** Stops the services, the last created first. */
  public static synchronized void stop() {
    if(instance_ == null) return ;
    List<Object> components = new ArrayList<Object>(new java.util.LinkedHashSet<Object>(instance_.components_.values())) ;
    Collections.reverse(components) ;
    for(Object component : components) {
      if(component instanceof AutoCloseable) {
        try { ((AutoCloseable) component).close() ; } catch(Exception ex) { ex.printStackTrace() ; }
      }
    }
    instance_ = null ;
  }

  public static PortalContainer getInstance() { return instance_ ; }

  public static Object getComponent(Class type) {
    return getInstance().getComponentInstanceOfType(type) ;
  }

  public File getDataDirectory() { return dataDirectory_ ; }

  /** The portal's name: the path of the web application that serves it. */
  public PortalContainerInfo getPortalContainerInfo() { return new PortalContainerInfo("portal") ; }

  /** The service of this type, created on first use; null when none is registered. */
  public synchronized Object getComponentInstanceOfType(Class type) {
    Object component = components_.get(type) ;
    if(component != null) return component ;
    for(Map.Entry<Class, Class> entry : registry_.entrySet()) {
      if(type.isAssignableFrom(entry.getKey()) || type.isAssignableFrom(entry.getValue())) {
        component = components_.get(entry.getKey()) ;
        if(component == null) {
          component = createComponent(entry.getValue()) ;
          components_.put(entry.getKey(), component) ;
        }
        components_.put(type, component) ;
        return component ;
      }
    }
    return null ;
  }

  /** A new object of the class, built by its widest public constructor with services as arguments. */
  public Object createComponent(Class type) {
    Constructor[] constructors = type.getConstructors() ;
    Constructor widest = constructors[0] ;
    for(Constructor c : constructors) {
      if(c.getParameterTypes().length > widest.getParameterTypes().length) widest = c ;
    }
    Class[] types = widest.getParameterTypes() ;
    Object[] args = new Object[types.length] ;
    for(int i = 0; i < types.length; i++) args[i] = getComponentInstanceOfType(types[i]) ;
    try {
      return widest.newInstance(args) ;
    } catch(java.lang.reflect.InvocationTargetException ex) {
      throw new RuntimeException("Cannot create " + type.getName(), ex.getCause()) ;
    } catch(Exception ex) {
      throw new RuntimeException("Cannot create " + type.getName(), ex) ;
    }
  }

  /** The resources of the classpath folder whose names end with the suffix, in name order. */
  public static List<URL> getResources(String folder, String suffix) throws Exception {
    Map<String, URL> found = new java.util.TreeMap<String, URL>() ;
    Enumeration<URL> roots = PortalContainer.class.getClassLoader().getResources(folder) ;
    while(roots.hasMoreElements()) {
      URL root = roots.nextElement() ;
      if("file".equals(root.getProtocol())) {
        File[] files = new File(root.toURI()).listFiles() ;
        for(int i = 0; files != null && i < files.length; i++) {
          if(files[i].getName().endsWith(suffix)) found.put(files[i].getName(), files[i].toURI().toURL()) ;
        }
      } else if("jar".equals(root.getProtocol())) {
        JarURLConnection connection = (JarURLConnection) root.openConnection() ;
        for(Enumeration<JarEntry> e = connection.getJarFile().entries(); e.hasMoreElements();) {
          String name = e.nextElement().getName() ;
          if(name.startsWith(folder + "/") && name.endsWith(suffix)) {
            found.put(name.substring(folder.length() + 1), PortalContainer.class.getClassLoader().getResource(name)) ;
          }
        }
      }
    }
    return new ArrayList<URL>(found.values()) ;
  }
}
