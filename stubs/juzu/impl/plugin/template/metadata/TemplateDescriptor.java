/* Stand-in for the Juzu web framework (not fetched): only what the activity-composer app calls. */
package juzu.impl.plugin.template.metadata;

/** Describes a template class; nothing reads it here. */
public class TemplateDescriptor {

  public TemplateDescriptor(String path, long version, Class<?> type, Class<?> stubType) {
  }
}
