/* Stand-in for the Juzu web framework (not fetched): only what the activity-composer app calls. */
package juzu.impl.plugin.controller.descriptor;

import java.util.List;

import juzu.impl.request.ControllerHandler;

/** The handlers of a controller class. */
public class ControllerDescriptor {

  private final Class<?> type;
  private final List<ControllerHandler> handlers;

  public ControllerDescriptor(Class<?> type, List<ControllerHandler> handlers) {
    this.type = type;
    this.handlers = handlers;
  }

  public Class<?> getType() { return type; }

  public ControllerHandler getHandler(String id) {
    for (ControllerHandler handler : handlers) {
      if (handler.getId().equals(id)) return handler;
    }
    return null;
  }
}
