/* Stand-in for the Juzu web framework (not fetched): only what the activity-composer app calls. */
package juzu.impl.request;

/** A parameter of a controller method, taken from the request parameter of the same name. */
public class ControlParameter {

  private final String name;

  public ControlParameter(String name) {
    this.name = name;
  }

  public String getName() { return name; }
}
