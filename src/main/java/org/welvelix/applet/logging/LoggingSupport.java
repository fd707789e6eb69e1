package org.welvelix.applet.logging;

public interface LoggingSupport
{
   /**
    * Factory method to get a Logger.
    * @param name the logger name
    * @return A Logger instance
    */
   Logger getLogger(String name);
   
   /**
    * Factory method to get a Logger.
    * @param name the logger name
    * @param resourceBundleName the resource bundle name
    * @return A Logger instance
    */
   Logger getLogger(String name, String resourceBundleName);
   
   /** Get all current Logger instances. */
   Logger[] getLoggers();
   
   void configureLevel(Level level);
}
