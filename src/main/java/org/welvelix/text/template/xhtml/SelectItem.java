package org.welvelix.text.template.xhtml;

/**
 * An option of a {@link SelectBoxBindingInput}: the label shown and the value posted.
 */
public class SelectItem extends org.welvelix.faces.core.component.model.SelectItem {

  public SelectItem(String label, String value) {
    super(label, value) ;
  }
}
