/* Stand-in for the Juzu web framework (not fetched): only what the activity-composer app calls. */
package juzu.request;

import java.util.List;

import javax.portlet.BaseURL;
import javax.portlet.MimeResponse;
import javax.portlet.ResourceURL;

import juzu.impl.request.ControlParameter;
import juzu.impl.request.ControllerHandler;
import juzu.impl.request.Request;

public abstract class Phase {

  public static final View VIEW = new View();
  public static final Resource RESOURCE = new Resource();

  /** A call of a handler with its arguments: its string is the URL of that call. */
  public abstract static class Dispatch {

    private final ControllerHandler<?> handler;
    private final Object[] args;

    protected Dispatch(ControllerHandler<?> handler, Object[] args) {
      this.handler = handler;
      this.args = args;
    }

    protected abstract BaseURL createURL(MimeResponse response);

    public String toString() {
      BaseURL url = createURL(Request.getCurrent().getResponse());
      List<ControlParameter> parameters = handler.getParameters();
      for (int i = 0; i < parameters.size() && i < args.length; i++) {
        if (args[i] != null) url.setParameter(parameters.get(i).getName(), args[i].toString());
      }
      if (url instanceof ResourceURL) ((ResourceURL) url).setResourceID(handler.getId());
      return url.toString();
    }
  }

  public static class View extends Phase {
    public static class Dispatch extends Phase.Dispatch {
      public Dispatch(ControllerHandler<?> handler, Object[] args) { super(handler, args); }
      /**
       * The render URL gets only the arguments as parameters and no handler id, unlike Juzu's view
       * dispatch, whose URL names the view method it calls.
       */
      protected BaseURL createURL(MimeResponse response) { return response.createRenderURL(); }
    }
  }

  public static class Resource extends Phase {
    public static class Dispatch extends Phase.Dispatch {
      public Dispatch(ControllerHandler<?> handler, Object[] args) { super(handler, args); }
      protected BaseURL createURL(MimeResponse response) { return response.createResourceURL(); }
    }
  }
}
