/*
 * Defines a fixed set of nine named logging levels, each with a byte value. parse finds a level by
 * name (ignoring case) or by value, scanning the cached array of defined levels, and returns null
 * when nothing matches.
 */
package org.welvelix.applet.logging;

import java.io.Serializable;

/**
 * A simple logging level, similar to java.util.logging.Level.
 */
public final class Level implements Serializable
{
   private static final long serialVersionUID = 1L;

   private static final String ALL_LEVEL_NAME = "All";
   private static final String CONFIG_LEVEL_NAME = "Config";
   private static final String FINE_LEVEL_NAME = "Fine";
   private static final String FINER_LEVEL_NAME = "Finer";
   private static final String FINEST_LEVEL_NAME = "Finest";
   private static final String INFO_LEVEL_NAME = "Info";
   private static final String OFF_LEVEL_NAME = "Off";
   private static final String SEVERE_LEVEL_NAME = "Severe";
   private static final String WARNING_LEVEL_NAME = "Warning";
   
   /**
    * Values rise with severity: OFF 0, FINEST 1, FINER 2, FINE 3, CONFIG 4, INFO 5, WARNING 6,
    * SEVERE 7, with ALL at 127. Every name and every value is distinct, so a lookup can match at
    * most one level.
    */
   private static final byte ALL_LEVEL_VALUE = Byte.MAX_VALUE;
   private static final byte CONFIG_LEVEL_VALUE = 4;
   private static final byte FINE_LEVEL_VALUE = 3;
   private static final byte FINER_LEVEL_VALUE = 2;
   private static final byte FINEST_LEVEL_VALUE = 1;
   private static final byte INFO_LEVEL_VALUE = 5;
   private static final byte OFF_LEVEL_VALUE = 0;
   private static final byte SEVERE_LEVEL_VALUE = 7;
   private static final byte WARNING_LEVEL_VALUE = 6;

   public static final Level ALL = new Level(ALL_LEVEL_NAME, ALL_LEVEL_VALUE);
   public static final Level CONFIG = new Level(CONFIG_LEVEL_NAME, CONFIG_LEVEL_VALUE);
   public static final Level FINE = new Level(FINE_LEVEL_NAME, FINE_LEVEL_VALUE);
   public static final Level FINER = new Level(FINER_LEVEL_NAME, FINER_LEVEL_VALUE);
   public static final Level FINEST = new Level(FINEST_LEVEL_NAME, FINEST_LEVEL_VALUE);
   public static final Level INFO = new Level(INFO_LEVEL_NAME, INFO_LEVEL_VALUE);
   public static final Level OFF = new Level(OFF_LEVEL_NAME, OFF_LEVEL_VALUE);
   public static final Level SEVERE = new Level(SEVERE_LEVEL_NAME, SEVERE_LEVEL_VALUE);
   public static final Level WARNING = new Level(WARNING_LEVEL_NAME, WARNING_LEVEL_VALUE);
   
   /**
    * Built on first use from the public constants; the array order only decides which element the
    * scan checks first.
    */
   private static Level[] definedLevels;

   private String name;

   private byte value;

   protected Level(String name, byte value)
   {
      this.name = name;
      this.value = value;
   }
   
   protected static Level[] getDefinedLevels()
   {
      if (definedLevels == null)
      {
         definedLevels = new Level[]{
            Level.ALL, Level.CONFIG, Level.FINE, Level.FINER, Level.FINEST,
            Level.INFO, Level.OFF, Level.SEVERE, Level.WARNING};
      }
      return definedLevels;
   }

   public String getName()
   {
      return name;
   }

   public int intValue()
   {
      return value;
   }

   /**
    * Example: "WARNING" or "warning" returns WARNING, "verbose" returns null, and a null name
    * throws NullPointerException on the equalsIgnoreCase call.
    */
   public static Level parse(String name)
   {
      Level found = null;
      Level[] ls = getDefinedLevels();
      for (int i = 0; i < ls.length; i++)
      {
         if (name.equalsIgnoreCase(ls[i].getName()))
         {
            found = ls[i];
            break;
         }
      }
      return found;
   }

   /**
    * Example: parse((byte) 6) returns WARNING, parse((byte) 127) returns ALL, and parse((byte) 8)
    * returns null.
    */
   public static Level parse(byte value)
   {
      Level found = null;
      Level[] ls = getDefinedLevels();
      for (int i = 0; i < ls.length; i++)
      {
         if (value == ls[i].intValue())
         {
            found = ls[i];
            break;
         }
      }
      return found;
   }

   /**
    * Returns the mixed-case name, such as "Warning", so log output shows the name and not the
    * number.
    */
   public String toString()
   {
      return getName();
   }
}
