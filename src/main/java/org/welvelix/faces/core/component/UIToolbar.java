/*
 * Writes a bar of link buttons in two groups, left then right, each group in its own span inside a
 * div that carries the toolbar's id. Each link is the parent component's base URL followed by the
 * button's parameters, so the toolbar must sit directly under a UIExoComponent.
 */
package org.welvelix.faces.core.component;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.welvelix.faces.FacesUtil;
import org.welvelix.faces.core.component.model.Button;
import org.welvelix.faces.core.component.model.Parameter;

/**
 * A bar of buttons: each is a link that the toolbar's parent answers.
 */
public class UIToolbar extends UIExoComponentBase {

  private List<Button> leftButtons_ = new ArrayList<Button>() ;
  private List<Button> rightButtons_ = new ArrayList<Button>() ;

  public UIToolbar(String id) {
    setId(id) ;
  }

  public UIToolbar addLeftButton(Button button) {
    leftButtons_.add(button) ;
    return this ;
  }

  public UIToolbar addRightButton(Button button) {
    rightButtons_.add(button) ;
    return this ;
  }

  public void encodeBegin(FacesContext context) throws IOException {
    if(!isRendered()) return ;
    ResponseWriter w = context.getResponseWriter() ;
    // A parent that is not a UIExoComponent makes this cast throw ClassCastException.
    String baseURL = ((UIExoComponent) getParent()).getBaseURL() ;
    w.write("<div class=\"UIToolbar\" id=\"" + getId() + "\">") ;
    encodeButtons(w, baseURL, leftButtons_, "left") ;
    encodeButtons(w, baseURL, rightButtons_, "right") ;
    w.write("</div>") ;
  }

  private void encodeButtons(ResponseWriter w, String baseURL, List<Button> buttons, String side) throws IOException {
    w.write("<span class=\"" + side + "\">") ;
    for(Button button : buttons) {
      StringBuilder href = new StringBuilder(baseURL) ;
      Parameter[] params = button.getParameters() ;
      for(int i = 0; i < params.length; i++) {
        // Each parameter adds an &amp;name=value pair; for example base URL u with parameters
        // op=save and id=3 gives u&amp;op=save&amp;id=3.
        href.append("&amp;").append(params[i].getName()).append('=').append(params[i].getValue()) ;
      }
      w.write(" <a href='" + href + "'>") ;
      // The label is localized, then escaped by writeText.
      w.writeText(FacesUtil.localize(button.getLabel()), null) ;
      w.write("</a>") ;
    }
    w.write("</span>") ;
  }
}
