/* Stand-in for the Juzu web framework (not fetched): only what the activity-composer app calls. */
package juzu.template;

import juzu.Response;
import juzu.impl.plugin.template.TemplateService;

/** A template of the application, rendered into a response. */
public abstract class Template {

  private final TemplateService service;
  private final String path;

  public Template(TemplateService service, String path) {
    this.service = service;
    this.path = path;
  }

  public Builder builder() {
    return new Builder(this);
  }

  public Builder with() {
    return builder();
  }

  public Response.Content ok() throws Exception {
    return new Response.Content(service.render(path), "text/html");
  }

  public class Builder {
    public Builder(Template template) {
    }
  }
}
