/* Stand-in for the Juzu web framework (not fetched): only what the activity-composer app calls. */
package juzu.impl.template.spi.juzu.dialect.gtmpl;

/** Marks a template written in the Groovy template dialect. */
public class GroovyTemplateStub {
}
