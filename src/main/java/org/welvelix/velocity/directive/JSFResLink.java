/*
 * Renders an HTML anchor in the same form as jsfLink, but always treats the first argument as a
 * key into the "res" ResourceBundle, resolved again on every render. The href is the "uicomponent"
 * base URL plus URL-encoded parameters from the second argument and an optional objectId from the
 * third.
 */
package org.welvelix.velocity.directive;

import java.io.IOException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.directive.Directive;
import org.apache.velocity.runtime.parser.node.Node;
import org.welvelix.faces.core.component.UIExoComponent;
import org.welvelix.faces.core.component.model.Parameter;

public class JSFResLink  extends Directive {
  
      
  public String getName() { return "jsfResLink" ; }

  public int getType() { return LINE ;}
  
  public void init(RuntimeServices rs, InternalContextAdapter context, 
                   Node node) throws Exception {
    super.init(rs, context, node);               
  }
  
  public boolean render(InternalContextAdapter context, Writer w, Node node)
      throws IOException, MethodInvocationException, ResourceNotFoundException,
      ParseErrorException {

    ResourceBundle res = 
      (ResourceBundle) context.get("res") ;                   
    String label = (String) node.jjtGetChild(0).value(context); 
    // A missing key is not an error: for key "save" with no entry, the anchor text is simply
    // "save".
    try{
      label = res.getString(label);
    }catch (MissingResourceException ex) {
      // no resource for the key: the key itself is used as label
    }
      
    Parameter[]  params = (Parameter[])  node.jjtGetChild(1).value(context) ;       
    UIExoComponent component = 
      (UIExoComponent) context.get("uicomponent");
    w.write("<a  href='");
    w.write(component.getBaseURL());
    // Parameters are appended in array order, each as an escaped ampersand, its name, '=' and its
    // UTF-8 URL-encoded value.
    for(int i = 0; i < params.length; i++){
      w.write("&amp;");
      w.write(  params[i].getName() );
      w.write('=');      
      w.write( URLEncoder.encode(params[i].getValue(), "UTF-8") );      
    }
    // Only a third argument adds objectId, and its toString() form is appended as it is.
    if(node.jjtGetNumChildren() > 2){
      String beanid = node.jjtGetChild(2).value(context).toString();
      w.write("&amp;objectId=");
      w.write(beanid);
    }
    w.write("'>");    
    w.write(label);    
    w.write("</a>");      
    return true;      
  }
}
