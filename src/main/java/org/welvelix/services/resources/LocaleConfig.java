/*
 * Holds one Locale, set at construction, as an entry of LocaleConfigService's list.
 */
package org.welvelix.services.resources;

import java.util.Locale;

/**
 * A language the portal offers.
 */
public class LocaleConfig {

  private Locale locale_ ;

  public LocaleConfig(Locale locale) { locale_ = locale ; }

  public Locale getLocale() { return locale_ ; }
}
