/*
 * Builds dynamic proxies around the repository's sessions, items and iterators. invoke runs each
 * call on the real object and passes the result back through wrapObject, so whatever is reached
 * from a wrapped session stays wrapped. Arguments that are such proxies are first swapped for
 * their targets, so the repository gets its own objects back.
 */
package org.welvelix.services.jcr.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.jcr.Item;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PropertyIterator;
import javax.jcr.Session;
import javax.jcr.ValueFactory;

import org.welvelix.services.jcr.impl.core.value.ValueFactoryImpl;

/**
 * Wraps a repository session so that the nodes it hands out, and the nodes reached from them,
 * are {@link ExtendedNode}s, and its value factory a {@link ValueFactoryImpl}; every other call goes
 * to the repository's own objects.
 */
public class ExtendedItems implements InvocationHandler {

  /**
   * The real repository object that each call is forwarded to.
   */
  private Object target_ ;

  private ExtendedItems(Object target) {
    target_ = target ;
  }

  public static Session wrap(Session session) {
    return (Session) wrapObject(session) ;
  }

  static Object wrapObject(Object o) {
    // Null values and existing proxies are returned as they are, so wrapping never nests.
    if(o == null || Proxy.isProxyClass(o.getClass())) return o ;
    if(o instanceof ValueFactory && !(o instanceof ValueFactoryImpl)) return new ValueFactoryImpl((ValueFactory) o) ;
    // Other results, such as strings or Values, pass through unwrapped.
    if(!(o instanceof Item || o instanceof Session || o instanceof NodeIterator || o instanceof PropertyIterator)) return o ;
    Set<Class> types = new LinkedHashSet<Class>() ;
    // Collects the public interfaces of the class and of its superclasses; the LinkedHashSet drops
    // duplicates, which Proxy rejects.
    for(Class c = o.getClass(); c != null; c = c.getSuperclass()) addInterfaces(c, types) ;
    if(o instanceof Node) types.add(ExtendedNode.class) ;
    return Proxy.newProxyInstance(ExtendedNode.class.getClassLoader(), types.toArray(new Class[types.size()]), new ExtendedItems(o)) ;
  }

  private static void addInterfaces(Class c, Set<Class> types) {
    for(Class i : c.getInterfaces()) {
      if(Modifier.isPublic(i.getModifiers())) types.add(i) ;
      addInterfaces(i, types) ;
    }
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    // Only the methods that ExtendedNode itself declares are handled here. getACL takes the owner
    // from jcr:createdBy, or an empty owner when the node lacks it. checkPermission passes its
    // actions to the session and returns null for the void method.
    if(method.getDeclaringClass() == ExtendedNode.class) {
      Node node = (Node) target_ ;
      if("getACL".equals(method.getName())) {
        return new ExtendedNode.ACL(node.hasProperty("jcr:createdBy") ? node.getProperty("jcr:createdBy").getString() : "") ;
      }
      node.getSession().checkPermission(node.getPath(), (String) args[0]) ;
      return null ;
    }
    for(int i = 0; args != null && i < args.length; i++) {
      if(args[i] != null && Proxy.isProxyClass(args[i].getClass()) && Proxy.getInvocationHandler(args[i]) instanceof ExtendedItems) {
        args[i] = ((ExtendedItems) Proxy.getInvocationHandler(args[i])).target_ ;
      }
    }
    try {
      return wrapObject(method.invoke(target_, args)) ;
    } catch(InvocationTargetException ex) {
      // Rethrows the repository's own exception, e.g. PathNotFoundException, instead of the
      // reflection wrapper.
      throw ex.getCause() ;
    }
  }
}
