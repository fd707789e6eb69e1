package org.welvelix.applet;

/**
 * Generic exception for the base API.
 * Can match any application specific error.
 */
public class ExoAppletException extends Exception {

   /** Default serial version UID. */
   private final static long serialVersionUID = 1L;

   /**
    * Empty constructor.
    */
   public ExoAppletException() {
      super();      
   }

   /**
    * Message constructor.
    * 
    * @param msg the detail message
    */
   public ExoAppletException(String msg) {
      super(msg);
   }

   /**
    * Root cause constructor.
    * 
    * @param cause the root cause 
    */
   public ExoAppletException(Throwable cause) {
      super(cause);      
   }

   /**
    * Message and root cause constructor.
    * 
    * @param msg the detail message
    * @param cause the root cause 
    */
   public ExoAppletException(String msg, Throwable cause) {
      super(msg, cause);
   }
}
