package org.welvelix.faces.core.component;

import org.welvelix.portal.Information;

/**
 * The component that shows the messages of the components below it.
 */
public interface InformationProvider extends Information {
}
