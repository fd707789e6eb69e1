/*
 * Renders a component through a Velocity template found by walking from its class up toward Object
 * and taking the first class whose fully qualified name, dots turned to slashes, names an existing
 * .vm template. The template gets the component as uicomponent, the application bundle as res and
 * a VelocityUtils helper. One engine is shared by all instances, built on first use from
 * /conf/velocity.properties on the classpath.
 */
package org.welvelix.faces.core.renderer.html;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.render.Renderer;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.welvelix.faces.FacesUtil;
import org.welvelix.velocity.utils.VelocityUtils;

/**
 * Renders a component through the Velocity template named after its class,
 * <code>&lt;SimpleName&gt;.vm</code> in the class's package folder, or after its nearest superclass
 * that has one.
 */
public class VelocityRenderer extends Renderer {

  private static VelocityEngine engine_ ;

  /**
   * Synchronized so that concurrent first calls build only one engine; engine_ is set only after
   * init succeeds, so a failed init is tried again on the next call.
   */
  public static synchronized VelocityEngine getVelocityEngine() {
    if(engine_ == null) {
      try (InputStream in = VelocityRenderer.class.getResourceAsStream("/conf/velocity.properties")) {
        Properties settings = new Properties() ;
        settings.load(in) ;
        VelocityEngine engine = new VelocityEngine() ;
        engine.init(settings) ;
        engine_ = engine ;
      } catch(Exception ex) {
        throw new FacesException(ex) ;
      }
    }
    return engine_ ;
  }

  public boolean getRendersChildren() { return true ; }

  public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
    if(!component.isRendered()) return ;
    VelocityEngine engine = getVelocityEngine() ;
    try {
      for(Class type = component.getClass(); type != Object.class; type = type.getSuperclass()) {
        // For example org.welvelix.faces.core.component.UISimpleForm gives
        // org/welvelix/faces/core/component/UISimpleForm.vm.
        String name = type.getName().replace('.', '/') + ".vm" ;
        if(!engine.templateExists(name)) continue ;
        Template template = engine.getTemplate(name) ;
        VelocityContext vcontext = new VelocityContext() ;
        vcontext.put("uicomponent", component) ;
        vcontext.put("res", FacesUtil.getApplicationResourceBundle()) ;
        vcontext.put("VelocityUtils", new VelocityUtils()) ;
        template.merge(vcontext, context.getResponseWriter()) ;
        return ;
      }
    } catch(IOException ex) {
      // I/O errors keep their type; other failures are wrapped with the component's class name.
      throw ex ;
    } catch(Exception ex) {
      throw new FacesException("Cannot render " + component.getClass().getName(), ex) ;
    }
    // Reached only when no class in the chain has a template.
    throw new FacesException("No template for " + component.getClass().getName()) ;
  }

  public void encodeChildren(FacesContext context, UIComponent component) throws IOException {
  }
}
