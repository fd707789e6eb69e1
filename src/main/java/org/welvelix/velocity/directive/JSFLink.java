/*
 * Renders an HTML anchor whose href is the current "uicomponent" base URL plus URL-encoded
 * parameters and an optional objectId. Its text is a label taken from the first directive
 * argument, which is read once in init. A leading '@' turns that label into a key, looked up in
 * the "res" ResourceBundle at render time. Render expects the context to hold "uicomponent" and,
 * for '@' labels, "res".
 */
package org.welvelix.velocity.directive;

import java.io.IOException;
import java.io.Writer;
import java.net.URLEncoder;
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

public class JSFLink  extends Directive {
  
  /**
   * Label as read in init, with any '@' already removed; null means the first argument evaluated
   * to null then, so it is evaluated again on each render.
   */
  private String label_;    
  private boolean useResource_;
      
  public String getName() { return "jsfLink" ; }

  public int getType() { return LINE ;}
  
  public void init(RuntimeServices rs, InternalContextAdapter context, 
                   Node node) throws Exception {
    super.init(rs, context, node);
    label_ = (String) node.jjtGetChild(0).value(context);
    if(label_ == null){
      useResource_= false;             
      return; 
    }else if(label_.startsWith("@")){
      // a leading '@' marks the label as a resource bundle key
      label_  = label_.substring(1);      
      useResource_ = true;
    } else {
      useResource_= false;            
    }    
  }
  
  public boolean render(InternalContextAdapter context, Writer w, Node node)
      throws IOException, MethodInvocationException, ResourceNotFoundException,
      ParseErrorException {

    Parameter[]  params = (Parameter[])  node.jjtGetChild(1).value(context) ;       
    UIExoComponent component = 
      (UIExoComponent) context.get("uicomponent");
    w.write("<a  href='");
    w.write(component.getBaseURL());
    // Each parameter is written as an escaped ampersand, its name, '=' and its UTF-8 URL-encoded
    // value, so name tab with value "a b" gives "&amp;tab=a+b".
    for(int i = 0; i < params.length; i++){
      w.write("&amp;");
      w.write(  params[i].getName() );
      w.write('=');      
      w.write( URLEncoder.encode(params[i].getValue(), "UTF-8") );      
    }
    // The third argument is optional; when present, its toString() form is appended as objectId.
    if(node.jjtGetNumChildren() > 2){
      String beanid = node.jjtGetChild(2).value(context).toString();
      w.write("&amp;objectId=");
      w.write(beanid);
    }
    w.write("'>");    
    if(label_ == null) {
      Object label = node.jjtGetChild(0).value(context);
      // If the argument is still null, the component id becomes the anchor text.
      if( label == null ) label = component.getId();
      w.write((String)label);
    } else {        
      String label = label_; 
      if(useResource_) {
        ResourceBundle res = 
          (java.util.ResourceBundle) context.get("res") ;                   
        label = res.getString(label_); 
      }           
      w.write(label);    
    }
    w.write("</a>");  
    
    return true;      
  }
}
