/*
 * Renders a component that is passed directly as the directive's argument, rather than one looked
 * up from the context, by running encodeBegin, encodeChildren and encodeEnd with the current
 * FacesContext.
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

public class JSFRenderComponent  extends Directive {
      
  public String getName() { return "jsfRenderComponent" ; }

  public int getType() { return LINE ;}
  
  public void init(RuntimeServices rs, InternalContextAdapter context, 
                   Node node) throws Exception {
    super.init(rs, context, node);                  
  }
  
  public boolean render(InternalContextAdapter context, Writer w, Node node)
      throws IOException, MethodInvocationException, ResourceNotFoundException,
      ParseErrorException {     
    UIExoComponent component = 
      (UIExoComponent) node.jjtGetChild(0).value(context) ; 
    FacesContext facescontext = FacesContext.getCurrentInstance();
    component.encodeBegin(facescontext);
    component.encodeChildren(facescontext);
    component.encodeEnd(facescontext);    
    return true;      
  }
}
