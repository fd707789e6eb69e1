/* Stand-in for the Juzu web framework (not fetched): only what the activity-composer app calls. */
package juzu.impl.common;

public enum Cardinality { SINGLE }
