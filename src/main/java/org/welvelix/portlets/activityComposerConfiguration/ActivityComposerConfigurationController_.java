/*
 * Builds one handler per controller method of ActivityComposerConfigurationController, binding the
 * method (looked up by name and parameter types) to a request phase and its declared parameters.
 * Each public static method turns its handler into a dispatch through Request. Six handlers use
 * the resource phase and index uses the view phase. Static fields initialise in textual order, so
 * every handler exists before DESCRIPTOR gathers all seven into one ControllerDescriptor.
 */
package org.welvelix.portlets.activityComposerConfiguration;

import static juzu.impl.common.Tools.safeGetMethod;

import java.util.Arrays;

import juzu.impl.common.Cardinality;
import juzu.impl.plugin.controller.descriptor.ControllerDescriptor;
import juzu.impl.request.ControlParameter;
import juzu.impl.request.ControllerHandler;
import juzu.impl.request.PhaseParameter;
import juzu.impl.request.Request;
import juzu.request.Phase;

public class ActivityComposerConfigurationController_ {

  /**
   * TYPE must stay above the handler fields because each of their initializers reads it.
   */
  private static final Class<ActivityComposerConfigurationController> TYPE = ActivityComposerConfigurationController.class;

  /**
   * The empty parameter-type array matches only a no-argument getUserActivityComposerState, and
   * the empty control-parameter list means the dispatch carries no request values.
   */
  private static final ControllerHandler<Phase.Resource> getUserActivityComposerStateHandler = new ControllerHandler("ActivityComposerConfigurationController.getUserActivityComposerState",  Phase.RESOURCE, TYPE,  safeGetMethod(TYPE, "getUserActivityComposerState", new Class[]{}),  Arrays.<ControlParameter>asList());

  public static Phase.Resource.Dispatch getUserActivityComposerState() {
    // Produces a resource dispatch from the shared static handler rather than invoking the
    // controller method directly.
    return Request.createResourceDispatch(getUserActivityComposerStateHandler);
  }

  /**
   * The single String phase parameter must line up with the one String argument in the method
   * lookup; its name is the request key that carries the value.
   */
  private static final ControllerHandler<Phase.Resource> showHideUserActivityComposerHandler = new ControllerHandler("ActivityComposerConfigurationController.showHideUserActivityComposer",  Phase.RESOURCE, TYPE,  safeGetMethod(TYPE, "showHideUserActivityComposer", new Class[]{String.class}),  Arrays.<ControlParameter>asList(new PhaseParameter("hideUserActivityComposer", String.class, String.class, Cardinality.SINGLE, null)));

  public static Phase.Resource.Dispatch showHideUserActivityComposer(String hideUserActivityComposer) {
    // The argument fills the handler's only phase parameter by position.
    return Request.createResourceDispatch(showHideUserActivityComposerHandler, hideUserActivityComposer);
  }

  /**
   * Uses the same "spaces" key as showSpaceActivityComposerHandler, but each handler keeps its own
   * parameter list.
   */
  private static final ControllerHandler<Phase.Resource> hideSpaceActivityComposerHandler = new ControllerHandler("ActivityComposerConfigurationController.hideSpaceActivityComposer",  Phase.RESOURCE, TYPE,  safeGetMethod(TYPE, "hideSpaceActivityComposer", new Class[]{String.class}),  Arrays.<ControlParameter>asList(new PhaseParameter("spaces", String.class, String.class, Cardinality.SINGLE, null)));

  public static Phase.Resource.Dispatch hideSpaceActivityComposer(String spaces) {
    return Request.createResourceDispatch(hideSpaceActivityComposerHandler, spaces);
  }

  /**
   * This is the only view-phase handler, which is why index() below returns a View dispatch
   * instead of a Resource one.
   */
  private static final ControllerHandler<Phase.View> indexHandler = new ControllerHandler("ActivityComposerConfigurationController.index",  Phase.VIEW, TYPE,  safeGetMethod(TYPE, "index", new Class[]{}),  Arrays.<ControlParameter>asList());

  public static Phase.View.Dispatch index() {
    return Request.createViewDispatch(indexHandler);
  }

  /**
   * Like the other no-argument handlers, this matches only a method with no parameters.
   */
  private static final ControllerHandler<Phase.Resource> getSpacesWithActivityComposerHandler = new ControllerHandler("ActivityComposerConfigurationController.getSpacesWithActivityComposer",  Phase.RESOURCE, TYPE,  safeGetMethod(TYPE, "getSpacesWithActivityComposer", new Class[]{}),  Arrays.<ControlParameter>asList());

  public static Phase.Resource.Dispatch getSpacesWithActivityComposer() {
    return Request.createResourceDispatch(getSpacesWithActivityComposerHandler);
  }

  private static final ControllerHandler<Phase.Resource> getSpacesWithoutActivityComposerHandler = new ControllerHandler("ActivityComposerConfigurationController.getSpacesWithoutActivityComposer",  Phase.RESOURCE, TYPE,  safeGetMethod(TYPE, "getSpacesWithoutActivityComposer", new Class[]{}),  Arrays.<ControlParameter>asList());

  public static Phase.Resource.Dispatch getSpacesWithoutActivityComposer() {
    return Request.createResourceDispatch(getSpacesWithoutActivityComposerHandler);
  }

  /**
   * Pairs with hideSpaceActivityComposerHandler, using the same single "spaces" String parameter.
   */
  private static final ControllerHandler<Phase.Resource> showSpaceActivityComposerHandler = new ControllerHandler("ActivityComposerConfigurationController.showSpaceActivityComposer",  Phase.RESOURCE, TYPE,  safeGetMethod(TYPE, "showSpaceActivityComposer", new Class[]{String.class}),  Arrays.<ControlParameter>asList(new PhaseParameter("spaces", String.class, String.class, Cardinality.SINGLE, null)));

  public static Phase.Resource.Dispatch showSpaceActivityComposer(String spaces) {
    return Request.createResourceDispatch(showSpaceActivityComposerHandler, spaces);
  }

  /**
   * This list has to name every handler above; a handler left out is not part of the descriptor
   * for TYPE.
   */
  public static final ControllerDescriptor DESCRIPTOR = new ControllerDescriptor(TYPE, Arrays.<ControllerHandler>asList(getUserActivityComposerStateHandler, showHideUserActivityComposerHandler, hideSpaceActivityComposerHandler, indexHandler, getSpacesWithActivityComposerHandler, getSpacesWithoutActivityComposerHandler, showSpaceActivityComposerHandler));
}
