package org.welvelix.applet;

/**
 * Parameter helper interface declaration.
 */
public interface ParamHelper {

   /**
    * Get a parameter value based on the key or name.
    * 
    * @param key the parameter key or name
    * @return a parameter value as String
    */
   public String getParameter(String key);

   /**
    * Get a meta-information regarding the parameters.
    * 
    * <p>It is a double arrays where the [N][0] is a key and the [N][1] is a value type description.</p>
    * <p>Example:<br>
    * { {"key-1", "parameter 1 description"},<br>
    * {"key-2", "parameter 2 description"}<br>
    * }</p>
    * 
    * @return a meta-information regarding the parameters as the double array of string
    */
   public String[][] getParameterInfo();
}
