package org.welvelix.faces.core.component.model;

import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;

import org.welvelix.faces.FacesUtil;

/**
 * A cell of a form's row: a text (a <code>#{key}</code> of the bundle, or plain) and its layout.
 */
public class Cell {

  private String text_ ;
  private StringBuilder attributes_ = new StringBuilder() ;

  public Cell(String text) {
    text_ = text ;
  }

  public Cell addColspan(String colspan) { return addAttribute("colspan", colspan) ; }

  public Cell addValign(String valign) { return addAttribute("valign", valign) ; }

  public Cell addAlign(String align) { return addAttribute("align", align) ; }

  private Cell addAttribute(String name, String value) {
    attributes_.append(' ').append(name).append("=\"").append(value).append('"') ;
    return this ;
  }

  public String getAttributes() { return attributes_.toString() ; }

  public String getText() { return text_ == null ? "" : FacesUtil.localize(text_) ; }

  /** The input of the cell, if any. */
  public UIComponent getComponent() { return null ; }

  /** The buttons of the cell, if any. */
  public List<FormButton> getButtons() { return Collections.emptyList() ; }
}
