/* Stand-in for the Juzu web framework (not fetched): only what the activity-composer app calls. */
package juzu.impl.plugin.template.metadata;

public class TemplateDescriptor {

  private final String path;

  public TemplateDescriptor(String path, long version, Class<?> type, Class<?> stubType) {
    this.path = path;
  }

  public String getPath() { return path; }
}
