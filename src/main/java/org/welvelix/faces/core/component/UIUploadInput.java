/*
 * A file input whose decode reads the uploaded part of the same name from the servlet request,
 * keeping its bytes and file name and setting the field's value to that name. It reads only when
 * its enclosing UISimpleForm is the request's target, and clears the previous file first, so an
 * upload lasts one post. getInputStream wraps the kept bytes in a fresh stream on each call.
 */
package org.welvelix.faces.core.component;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

/**
 * A file field of a multipart form: the posted file's bytes and name.
 */
public class UIUploadInput extends UIInput {

  private byte[] content_ ;
  private String fileName_ ;

  public UIUploadInput(String name) {
    super(name, null) ;
  }

  /** The uploaded bytes; null when no file was posted. */
  public byte[] getContent() { return content_ ; }

  public String getFileName() { return fileName_ ; }

  public InputStream getInputStream() {
    return content_ == null ? null : new ByteArrayInputStream(content_) ;
  }

  public void decode(FacesContext context) {
    UIExoComponentBase form = (UIExoComponentBase) getAncestorOfType(UISimpleForm.class) ;
    // With no form ancestor, or when another form was posted, the previous content is kept.
    if(form == null || !form.isTarget(context)) return ;
    content_ = null ;
    fileName_ = null ;
    try {
      Part part = ((HttpServletRequest) context.getExternalContext().getRequest()).getPart(name_) ;
      // An empty file field posts a part with an empty file name; that counts as no upload and
      // leaves content and name null.
      if(part == null || part.getSubmittedFileName() == null || part.getSubmittedFileName().length() == 0) return ;
      fileName_ = part.getSubmittedFileName() ;
      try (InputStream in = part.getInputStream()) { content_ = in.readAllBytes() ; }
      setValue(fileName_) ;
    } catch(Exception ex) {
      // not a multipart request: no file
    }
  }

  public void encodeBegin(FacesContext context) throws IOException {
    if(!isRendered()) return ;
    ResponseWriter w = context.getResponseWriter() ;
    w.startElement("input", this) ;
    w.writeAttribute("type", "file", null) ;
    w.writeAttribute("name", name_, null) ;
    w.endElement("input") ;
  }
}
