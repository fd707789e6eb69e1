/* Stand-in for the Juzu web framework (not fetched): only what the activity-composer app calls. */
package juzu.impl.request;

import juzu.impl.common.Cardinality;

public class PhaseParameter extends ControlParameter {

  public PhaseParameter(String name, Class<?> type, Class<?> valueType, Cardinality cardinality, String alias) {
    super(name);
  }
}
