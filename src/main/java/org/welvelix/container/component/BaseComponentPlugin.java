package org.welvelix.container.component;

/**
 * Base of the plugins a service creates and hands its work to.
 */
public class BaseComponentPlugin {
}
