/* Stand-in for the Juzu web framework (not fetched): only what the activity-composer app calls. */
package juzu.impl.request;

import java.lang.reflect.Method;
import java.util.List;

import juzu.request.Phase;

/** One controller method: it is invoked with the request's parameters as its arguments. */
public class ControllerHandler<P extends Phase> {

  private final String id;
  private final Class<?> type;
  private final Method method;
  private final List<ControlParameter> parameters;

  public ControllerHandler(String id, P phase, Class<?> type, Method method, List<ControlParameter> parameters) {
    this.id = id;
    this.type = type;
    this.method = method;
    this.parameters = parameters;
  }

  public String getId() { return id; }

  public Class<?> getType() { return type; }

  public List<ControlParameter> getParameters() { return parameters; }

  /** Calls the method on the controller with the values of the parameters, in order. */
  public Object invoke(Object controller, String[] values) throws Exception {
    return method.invoke(controller, (Object[]) values);
  }
}
