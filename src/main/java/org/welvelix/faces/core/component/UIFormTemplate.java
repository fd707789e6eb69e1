package org.welvelix.faces.core.component;

import java.util.HashMap;
import java.util.Map;

import javax.faces.context.FacesContext;

import org.welvelix.text.template.DataHandler;
import org.welvelix.text.template.xhtml.FormDynaBeanDataHandler;

/**
 * A form written by an XHTML template: its beans' data handlers take the posted values before
 * the form's action runs.
 */
public abstract class UIFormTemplate extends UIExoCommand {

  private Map<String, FormDynaBeanDataHandler> dataHandlers_ = new HashMap<String, FormDynaBeanDataHandler>() ;

  /** Adds the handler of a bean, in place of the former one of that bean. */
  public void addDataHandler(FormDynaBeanDataHandler handler) {
    dataHandlers_.put(handler.getBeanName(), handler) ;
  }

  public DataHandler getDataHandler(String beanName) { return dataHandlers_.get(beanName) ; }

  public void decode(FacesContext context) {
    if(isTarget(context)) {
      for(FormDynaBeanDataHandler handler : dataHandlers_.values()) handler.decode(context.getExternalContext().getRequestParameterMap()) ;
    }
    super.decode(context) ;
  }
}
