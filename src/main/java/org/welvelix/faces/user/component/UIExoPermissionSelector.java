package org.welvelix.faces.user.component;

/**
 * The permissions of an item: user and group names separated by commas.
 */
public class UIExoPermissionSelector extends org.welvelix.faces.core.component.UIStringInput {

  public UIExoPermissionSelector(String name, String value) {
    super(name, value) ;
  }

  /** Adds a permission entry, unless the value holds it already. */
  public void setPermission(String permission) {
    String value = getValue().trim() ;
    for(String entry : value.split(",")) {
      if(entry.trim().equals(permission)) return ;
    }
    setValue(value.length() == 0 ? permission : value + "," + permission) ;
  }
}
