/*
 * Serializes a JavaBean to indented XML. The root element is the decapitalized simple class name,
 * and each readable property whose value is not null becomes a child element holding
 * String.valueOf of that value. Introspection stops at Object, so getClass is not written.
 */
package org.welvelix.xml.object;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An object written as XML: one element named after its class, holding one element per
 * property that has a value.
 */
public class XMLObject {

  private Object object_ ;

  public XMLObject(Object object) {
    object_ = object ;
  }

  public byte[] toByteArray() throws Exception {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument() ;
    // decapitalize turns "UserProfile" into "userProfile" but leaves "URLInfo" as it is.
    Element root = doc.createElement(Introspector.decapitalize(object_.getClass().getSimpleName())) ;
    doc.appendChild(root) ;
    for(PropertyDescriptor p : Introspector.getBeanInfo(object_.getClass(), Object.class).getPropertyDescriptors()) {
      // Write-only properties have no read method and are skipped, like null values.
      Object value = p.getReadMethod() == null ? null : p.getReadMethod().invoke(object_) ;
      if(value == null) continue ;
      Element e = doc.createElement(p.getName()) ;
      e.setTextContent(String.valueOf(value)) ;
      root.appendChild(e) ;
    }
    Transformer transformer = TransformerFactory.newInstance().newTransformer() ;
    // This only turns on line breaks; the indent width is left to the transformer.
    transformer.setOutputProperty(OutputKeys.INDENT, "yes") ;
    ByteArrayOutputStream out = new ByteArrayOutputStream() ;
    transformer.transform(new DOMSource(doc), new StreamResult(out)) ;
    return out.toByteArray() ;
  }
}
