package org.welvelix.faces;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.portlet.PortletPreferences;

import org.welvelix.container.PortalContainer;
import org.welvelix.portal.config.ExoPortletPreferences;
import org.welvelix.portal.config.ExoPortletPreferencesPersister;

/**
 * What the faces portlets ask of the portal: its resource bundle and the preferences of the
 * portlet being served.
 */
public class FacesUtil {

  private static ResourceBundle bundle_ ;

  /** The program's bundle: every <code>locale/*.properties</code> of the classpath. */
  public static synchronized ResourceBundle getApplicationResourceBundle() {
    if(bundle_ == null) {
      final Properties messages = new Properties() ;
      try {
        for(URL url : PortalContainer.getResources("locale", ".properties")) {
          try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            messages.load(reader) ;
          }
        }
      } catch(Exception ex) {
        throw new RuntimeException(ex) ;
      }
      bundle_ = new ResourceBundle() {
        protected Object handleGetObject(String key) { return messages.getProperty(key) ; }
        public Enumeration<String> getKeys() { return Collections.enumeration(messages.stringPropertyNames()) ; }
      } ;
    }
    return bundle_ ;
  }

  /** The text of a <code>#{key}</code> of the bundle (the key when the bundle has none); other text as is. */
  public static String localize(String text) {
    if(text == null || !text.startsWith("#{") || !text.endsWith("}")) return text ;
    String key = text.substring(2, text.length() - 1) ;
    ResourceBundle res = getApplicationResourceBundle() ;
    return res.containsKey(key) ? res.getString(key) : key ;
  }

  /** The preferences of the portlet being served. */
  public static PortletPreferences getPortletPreferences() throws Exception {
    FacesContext context = FacesContext.getCurrentInstance() ;
    String windowId = context.getViewRoot().getViewId().substring(1) ;
    ExoPortletPreferencesPersister persister =
      (ExoPortletPreferencesPersister) PortalContainer.getComponent(ExoPortletPreferencesPersister.class) ;
    return new ExoPortletPreferences(persister, persister.getPortletPreferencesData(windowId),
                                     context.getExternalContext().getRemoteUser()) ;
  }
}
