/*
 * Reads the offered languages once, at construction, and keeps them in file order.
 */
package org.welvelix.services.resources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * The languages the portal offers, from <code>conf/locales.properties</code> (<code>locales</code>: language tags).
 */
public class LocaleConfigService {

  private List<LocaleConfig> configs_ = new ArrayList<LocaleConfig>() ;

  public LocaleConfigService() throws Exception {
    Properties settings = new Properties() ;
    try (InputStream in = getClass().getResourceAsStream("/conf/locales.properties")) { settings.load(in) ; }
    // Each comma-separated tag is trimmed and parsed, e.g. "en, fr-FR" gives en and fr_FR. A
    // missing file or a missing locales key makes construction throw.
    for(String tag : settings.getProperty("locales").split(",")) configs_.add(new LocaleConfig(Locale.forLanguageTag(tag.trim()))) ;
  }

  /**
   * Returns the live list, not a copy.
   */
  public Collection getLocalConfigs() { return configs_ ; }
}
