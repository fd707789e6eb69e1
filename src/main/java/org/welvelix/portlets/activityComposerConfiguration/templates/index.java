/*
 * Binds the index.gtmpl Groovy template to a Template subclass whose constructor receives an
 * injected TemplateService, and offers a Builder typed to this template.
 */
package org.welvelix.portlets.activityComposerConfiguration.templates;

import javax.inject.Inject;

import juzu.impl.plugin.template.TemplateService;
import juzu.impl.plugin.template.metadata.TemplateDescriptor;
import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class index extends Template {

  @Inject()
  public index(TemplateService templatePlugin) {
    super(templatePlugin, "/org/welvelix/portlets/activityComposerConfiguration/templates/index.gtmpl");
  }

  /**
   * Repeats the template path given to the constructor and pairs it with this class and the Groovy
   * stub type.
   */
  public static final TemplateDescriptor DESCRIPTOR = new TemplateDescriptor("/org/welvelix/portlets/activityComposerConfiguration/templates/index.gtmpl", 4868141827985317829l, index.class, GroovyTemplateStub.class);

  public index.Builder builder() {
    return new index.Builder();
  }

  public index.Builder with() {
    return ((index.Builder)super.with());
  }

  public class Builder extends Template.Builder {

    public Builder() {
      // Passing index.this ties each Builder to its enclosing template instance, so one can only
      // be created from an index object.
      super(index.this);
    }
  }
}
