/* Stand-in for the Juzu web framework (not fetched): only what the activity-composer app calls. */
package juzu.impl.plugin.template;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import groovy.text.GStringTemplateEngine;

/** Renders .gtmpl templates of the classpath with Groovy's template engine. */
public class TemplateService {

  private final GStringTemplateEngine engine = new GStringTemplateEngine(TemplateService.class.getClassLoader());

  public String render(String path) throws Exception {
    try (Reader reader = new InputStreamReader(TemplateService.class.getResourceAsStream(path), StandardCharsets.UTF_8)) {
      return engine.createTemplate(reader).make(new HashMap<String, Object>()).toString();
    }
  }
}
