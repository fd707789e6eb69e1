/*
 * Builds the summary text once, in the constructor: text written as #{key} is looked up in the
 * bundle, then filled by MessageFormat when arguments are given. The detail is always null.
 */
package org.welvelix.faces.application;

import java.text.MessageFormat;

import javax.faces.application.FacesMessage;

import org.welvelix.faces.FacesUtil;

/**
 * A message whose text may be a <code>#{key}</code> of the bundle, formatted with its arguments.
 */
public class ExoFacesMessage extends FacesMessage {

  public ExoFacesMessage(String text) {
    this(SEVERITY_INFO, text, null) ;
  }

  public ExoFacesMessage(String text, Object[] args) {
    this(SEVERITY_INFO, text, args) ;
  }

  public ExoFacesMessage(Severity severity, String text) {
    this(severity, text, null) ;
  }

  public ExoFacesMessage(Severity severity, String text, Object[] args) {
    super(severity, format(text, args), null) ;
  }

  private static String format(String text, Object[] args) {
    String message = FacesUtil.localize(text) ;
    // Without arguments, braces and quotes in the text stay literal.
    return args == null ? message : MessageFormat.format(message, args) ;
  }
}
