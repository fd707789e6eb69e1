package org.welvelix.applet;

/**
 * Invokable interface declaration.
 */
public interface Invokable {

   /**
    * Invoke a specific method over an object.
    * 
    * @param methodCommand the method name to invoke
    * @param args a set of the arguments
    * @return the result of the invocation as the object
    */
   public Object invoke(String methodCommand, String[] args);
}
