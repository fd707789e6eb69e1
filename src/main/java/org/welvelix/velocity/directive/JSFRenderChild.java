/*
 * Renders one named child of the current "uicomponent" in place; the child id is the directive's
 * single argument. The child is found with findComponentById and encoded through the JSF begin,
 * children and end sequence using the current FacesContext. Its markup therefore goes wherever
 * that context writes, not to the directive's writer. An unknown id writes a visible marker into
 * the template output instead.
 */
package org.welvelix.velocity.directive;

import java.io.IOException;
import java.io.Writer;

import javax.faces.context.FacesContext;

import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.directive.Directive;
import org.apache.velocity.runtime.parser.node.Node;
import org.welvelix.faces.core.component.UIExoComponent;

public class JSFRenderChild  extends Directive {
      
  public String getName() { return "jsfRenderChild" ; }

  public int getType() { return LINE ;}
  
  public void init(RuntimeServices rs, InternalContextAdapter context, 
                   Node node) throws Exception {
    super.init(rs, context, node);                  
  }
  
  public boolean render(InternalContextAdapter context, Writer w, Node node)
      throws IOException, MethodInvocationException, ResourceNotFoundException,
      ParseErrorException {

    String componentId = (String) node.jjtGetChild(0).value(context) ;
    UIExoComponent component = 
      (UIExoComponent) context.get("uicomponent");    
    UIExoComponent child = component.findComponentById(componentId);
    if(child != null) {
      FacesContext facescontext = FacesContext.getCurrentInstance();
      // The three encode calls run in this order so the child's opening markup, nested components
      // and closing markup come out in sequence.
      child.encodeBegin(facescontext);
      child.encodeChildren(facescontext);
      child.encodeEnd(facescontext);  
    } else {
      w.write("#jsfRenderChild( Unknow Child Id: " + componentId +")");
    }
   
    return true;      
  }
}
