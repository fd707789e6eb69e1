package org.welvelix.applet.logging;

public interface Logger
{
   /**
    * Get the currently active level for this Logger.
    * 
    * @return Current logging level
    */
   Level getCurrentLevel();
   
   /**
    * Get the currently active level in int
    * @return current active level in int
    */
   int getCurrentIntLevel();
   
   /**
    * Set the active level implementation.
    * @param level
    */
   void setLevel(Level level);
   
   /**
    * Log a method entry. 
    * @param sourceClass
    * @param sourceMethod
    */
   void entering(String sourceClass, String sourceMethod);
   
   /**
    * Log a method entry, with one parameter. 
    * @param sourceClass
    * @param sourceMethod
    * @param param
    */
   void entering(String sourceClass, String sourceMethod, Object param);
   
   /**
    * Log a method entry, with array of parameters. 
    * @param sourceClass
    * @param sourceMethod
    * @param params
    */
   void entering(String sourceClass, String sourceMethod, Object[] params);
   
   /**
    * Log a method return. 
    * @param sourceClass
    * @param sourceMethod
    */
   void exiting(String sourceClass, String sourceMethod);
   
   /**
    * Log a method return, with result object.
    * @param sourceClass
    * @param sourceMethod
    * @param result
    */
   void exiting(String sourceClass, String sourceMethod, Object result);
   
   /**
    * Log a FINE message.
    * @param msg
    */
   void fine(String msg);
   
   /**
    * Log a FINER message.
    * @param msg
    */
   void finer(String msg);
   
   /**
    * Log a FINEST message.
    * @param msg
    */
   void finest(String msg);
   
   /**
    * Log a CONFIG message.
    * @param msg
    */
   void config(String msg);
   
   /**
    * Log an INFO message.
    * @param msg
    */
   void info(String msg);
   
   /**
    * Log a WARNING message.
    * @param msg
    */
   void warning(String msg);
   
   /**
    * Log a SEVERE message.
    * @param msg
    */
   void severe(String msg);
   
   /**
    * Log a throwing a throwable.
    * @param sourceClass
    * @param sourceMethod
    * @param thrown
    */
   void throwing(String sourceClass, String sourceMethod, Throwable thrown);
   
   /**
    * Indicates whether this Logger is enabled for logging message.
    * @return True if this Logger is enabled for logging message.
    */
   boolean isLogging();
}
