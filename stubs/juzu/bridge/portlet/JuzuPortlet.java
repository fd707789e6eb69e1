/* Stand-in for the Juzu web framework (not fetched): only what the activity-composer app calls. */
package juzu.bridge.portlet;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.List;

import javax.inject.Inject;
import javax.portlet.GenericPortlet;
import javax.portlet.MimeResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;

import juzu.Response;
import juzu.impl.plugin.controller.descriptor.ControllerDescriptor;
import juzu.impl.plugin.template.TemplateService;
import juzu.impl.request.ControllerHandler;
import juzu.impl.request.Request;

/**
 * The portlet that serves an application: view requests go to its "index" handler, resource
 * requests to the handler they name. Init parameter "juzu.controller": the controller's generated
 * class, whose DESCRIPTOR lists the handlers.
 */
public class JuzuPortlet extends GenericPortlet {

  private ControllerDescriptor descriptor;
  private final TemplateService templates = new TemplateService();

  public void init() throws PortletException {
    try {
      Class<?> generated = Class.forName(getInitParameter("juzu.controller"));
      descriptor = (ControllerDescriptor) generated.getField("DESCRIPTOR").get(null);
    } catch (Exception e) {
      throw new PortletException(e);
    }
  }

  protected void doView(RenderRequest request, RenderResponse response) throws PortletException, IOException {
    // Every view request runs the "index" handler, and view URLs name no handler, unlike Juzu,
    // which sends a render request to the view method its URL targets.
    serve(descriptor.getType().getSimpleName() + ".index", request, response);
  }

  public void serveResource(ResourceRequest request, ResourceResponse response) throws PortletException, IOException {
    serve(request.getResourceID(), request, response);
  }

  private void serve(String id, PortletRequest request, MimeResponse response) throws PortletException, IOException {
    ControllerHandler<?> handler = descriptor.getHandler(id);
    if (handler == null) throw new PortletException("No handler " + id);
    List<?> parameters = handler.getParameters();
    String[] values = new String[parameters.size()];
    for (int i = 0; i < values.length; i++) values[i] = request.getParameter(handler.getParameters().get(i).getName());
    Request.setCurrent(new Request(request, response));
    try {
      Response.Content content = (Response.Content) handler.invoke(create(handler.getType()), values);
      response.setContentType(content.getMimeType() + "; charset=UTF-8");
      response.getWriter().write(content.getBody());
    } catch (Exception e) {
      throw new PortletException(e);
    } finally {
      Request.setCurrent(null);
    }
  }

  /** An object of the class, its injected constructor's arguments created the same way. */
  private Object create(Class<?> type) throws Exception {
    if (type == TemplateService.class) return templates;
    // Controllers and their constructor arguments are built here by reflection, one new object per
    // request apart from the shared TemplateService, unlike Juzu, which takes them from its
    // dependency injection container.
    Constructor<?> constructor = type.getConstructors()[0];
    for (Constructor<?> c : type.getConstructors()) {
      if (c.isAnnotationPresent(Inject.class)) constructor = c;
    }
    Class<?>[] types = constructor.getParameterTypes();
    Object[] args = new Object[types.length];
    for (int i = 0; i < types.length; i++) args[i] = create(types[i]);
    return constructor.newInstance(args);
  }
}
