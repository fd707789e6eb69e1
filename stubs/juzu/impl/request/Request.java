/* Stand-in for the Juzu web framework (not fetched): only what the activity-composer app calls. */
package juzu.impl.request;

import javax.portlet.MimeResponse;
import javax.portlet.PortletRequest;

import juzu.request.Phase;

/** The request being served by the portlet bridge, and the dispatches (URLs) of handlers. */
public class Request {

  private static final ThreadLocal<Request> current = new ThreadLocal<Request>();

  private final PortletRequest request;
  private final MimeResponse response;

  public Request(PortletRequest request, MimeResponse response) {
    this.request = request;
    this.response = response;
  }

  public static Request getCurrent() { return current.get(); }

  public static void setCurrent(Request request) {
    if (request == null) current.remove(); else current.set(request);
  }

  public String getRemoteUser() { return request.getRemoteUser(); }

  public MimeResponse getResponse() { return response; }

  public static Phase.Resource.Dispatch createResourceDispatch(ControllerHandler<?> handler, Object... args) {
    return new Phase.Resource.Dispatch(handler, args);
  }

  public static Phase.View.Dispatch createViewDispatch(ControllerHandler<?> handler, Object... args) {
    return new Phase.View.Dispatch(handler, args);
  }
}
