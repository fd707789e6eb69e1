/*
 * Builds a multipart form that adds a translation to the node selected in the enclosing explorer.
 * The constructor fills a language drop-down from the configured locales, adds an upload field and
 * a default-language checkbox, and registers the change, save and cancel listeners. Picking a
 * language loads the inputs from the node itself when the choice equals its exo:language value,
 * from the stored translation otherwise, or blanks them when there is none. Save sends either file
 * content or a name-to-value map of the inputs to the multi-language service and then shows the
 * UIDocumentInfo sibling. Cancel shows the UIMultiLanguageForm sibling instead.
 */
package org.welvelix.portlets.content.jcr.component;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.jcr.Node;
import javax.jcr.Value;
import javax.jcr.nodetype.PropertyDefinition;

import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.core.component.UICheckBox;
import org.welvelix.faces.core.component.UIInput;
import org.welvelix.faces.core.component.UISelectBox;
import org.welvelix.faces.core.component.UISimpleMulltipartForm;
import org.welvelix.faces.core.component.UIUploadInputStream;
import org.welvelix.faces.core.component.model.SelectItem;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portal.Information;
import org.welvelix.portlets.content.jcr.JCRExceptionManager;
import org.welvelix.services.cms.JcrInputProperty;
import org.welvelix.services.cms.i18n.MultiLanguageService;
import org.welvelix.services.cms.templates.TemplateService;
import org.welvelix.services.jcr.impl.core.value.ValueFactoryImpl;
import org.welvelix.services.resources.LocaleConfig;
import org.welvelix.services.resources.LocaleConfigService;

public class UIAddLanguageForm extends UISimpleMulltipartForm implements ChangeNodeListener {
  public final static String ADD_LANGUAGE_ACTION         = "addLanguage";   
  public final static String CHANGE_LANGUAGE_ACTION      = "changeLanguage" ;
  
  /**
   * Compared with the chosen language in the change listener to decide whether the node itself,
   * rather than a translation, supplies the input values.
   */
  public final static String EXO_LANGUAGE = "exo:language" ;
  public final static String LANGUAGES    = "languages" ;
  public final static String JCRCONTENT   = "jcr:content" ;
  public final static String JCRMIMETYPE  = "jcr:mimeType" ;
  
  private TemplateService tservice_ ;
  private UISelectBox languageSelect_ ;
  private MultiLanguageService multiLangService_ ;
  
  public UIAddLanguageForm(TemplateService tservice, 
                           LocaleConfigService localConfigService,
                           MultiLanguageService multiLangService) throws Exception {
    super("uiAddLanguageForm", "post", null);    
    setRendererType("SimpleFormVelocityRenderer");
    tservice_ = tservice ;
    multiLangService_ = multiLangService ;
    languageSelect_ = new UISelectBox("language","",null);    
    List<SelectItem> options = new ArrayList<SelectItem>(); 
    // The empty-valued first option is the "nothing chosen" state. update() resets to it, the
    // change listener ignores it and save rejects it with a message.
    options.add(new SelectItem("- - - -","")) ;
    Iterator localeIterator = localConfigService.getLocalConfigs().iterator() ;
    while(localeIterator.hasNext()) {
      LocaleConfig lconfig = (LocaleConfig)localeIterator.next() ;      
      // Label and value are both the display name, so that name is the language key passed to
      // getLanguage, addLanguage and addFileLanguage. getDisplayLanguage() with no argument
      // renders it in the JVM's default locale.
      options.add(new SelectItem(lconfig.getLocale().getDisplayLanguage(), 
                                 lconfig.getLocale().getDisplayLanguage())) ;      
    }
    languageSelect_.setOptions(options) ;    
    // Changing the selection submits CHANGE_LANGUAGE_ACTION, which runs
    // ChangeLanguageActionListener to refill the inputs.
    languageSelect_.setUpdateOnChangeAction(CHANGE_LANGUAGE_ACTION);
    add(languageSelect_);
    // Read only by save, and only for nt:file nodes whose MIME type does not start with "text".
    add(new UIUploadInputStream("upload"));    
    // Its state reaches the multi-language service as the isDefault flag on save.
    UICheckBox defaultLanguage = new UICheckBox("default","");    
    add(defaultLanguage);
    addActionListener(ChangeLanguageActionListener.class, CHANGE_LANGUAGE_ACTION) ;  
    addActionListener(SaveActionListener.class, "save");
    addActionListener(CancelActionListener.class, CANCEL_ACTION);    
  }
  
  /**
   * Returns false only for an nt:file with a jcr:content child whose jcr:mimeType does not start
   * with "text": "image/png" gives false, "text/html" gives true. Every other node type gives
   * true. A jcr:content without jcr:mimeType makes getProperty throw.
   */
  public boolean isShowTemplate() throws Exception {
    UIJCRExplorer uiExplorer = (UIJCRExplorer)getAncestorOfType(UIJCRExplorer.class) ;
    Node node = uiExplorer.getSelectNode() ; 
    if(node.getPrimaryNodeType().getName().equals("nt:file") && node.hasNode(JCRCONTENT)) {
      String mimeType = node.getNode(JCRCONTENT).getProperty(JCRMIMETYPE).getString() ;
      if(!mimeType.startsWith("text")) return false ;
    }    
    return true ;    
  }  
  
  /**
   * Asks the template service for the path registered for the node's primary type, with the first
   * argument true, and prefixes "jcr:". A returned path "/t/x" becomes "jcr:/t/x".
   */
  public String getTemplateToParse() throws Exception {    
    UIJCRExplorer uiExplorer = (UIJCRExplorer)getAncestorOfType(UIJCRExplorer.class) ;
    Node node = uiExplorer.getSelectNode() ; 
    String path = tservice_.getTemplatePath(true, node.getPrimaryNodeType().getName()) ;
    return "jcr:" + path;
  }
  
  public void update() {
    languageSelect_.setValue("") ;
  }
  
  /**
   * Any node change in the explorer hides the form until it is shown again.
   */
  public void onChange(UIJCRExplorer uiExplorer, Node node) throws Exception {
    setRendered(false);
  }
  
  static  public class ChangeLanguageActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {      
      UIAddLanguageForm uicomp =(UIAddLanguageForm) event.getSource();
      String selectLanguage = uicomp.languageSelect_.getValue() ;
      // An empty choice leaves all inputs as they are.
      if(selectLanguage == null || selectLanguage.length() < 1) return ;
      UIJCRExplorer uiExplorer = (UIJCRExplorer)uicomp.getAncestorOfType(UIJCRExplorer.class) ;      
      Map inputs = uicomp.getUIInputs() ;
      Node node = uiExplorer.getSelectNode() ;
      Map propertyMap = getPropertyDefinitionMap(node) ; 
      // The node must carry exo:language. Otherwise getProperty throws and the exception leaves
      // execute.
      if(selectLanguage.equals(node.getProperty(EXO_LANGUAGE).getString())) {          
        initValue(inputs, propertyMap, node) ;      
      } else {
        Node languageNode = uicomp.multiLangService_.getLanguage(node, selectLanguage) ;
        if(languageNode != null) {
          initValue(inputs, propertyMap, languageNode) ;
        }else {
          initValue(inputs, propertyMap, null) ;
        }    
      }  
    }
    /**
     * For each input carrying a JcrInputProperty under "jcrInfo", the last path segment names the
     * property: "/node/exo:title" gives "exo:title". The input is set only when the primary type
     * declares that exact name and it is not protected, so inputs matched only by a residual "*"
     * definition keep their value. The value is the property's string, or "" when node is null or
     * reading fails, for example when the property is missing or multi-valued.
     */
    private void initValue(Map inputs, Map propertyMap, Node node) throws Exception {
      Set keys = inputs.keySet() ;
      Iterator iter = keys.iterator() ;
      while(iter.hasNext()) {
        String key = (String)iter.next() ;
        UIInput input = (UIInput)inputs.get(key) ;
        JcrInputProperty property = (JcrInputProperty)input.getProperty("jcrInfo") ;
        if(property != null) {
          // lastIndexOf gives -1 for a path without "/", so index is 0 and the whole path is used
          // as the name.
          int index = property.getJcrPath().lastIndexOf("/") + 1;
          String name = property.getJcrPath().substring(index) ;
          PropertyDefinition propertyDef = (PropertyDefinition)propertyMap.get(name) ;
          if(propertyDef != null && !propertyDef.isProtected()) {
            try {
              if(node != null) {
                input.setValue(node.getProperty(name).getString()) ;
              } else { 
                input.setValue("") ;
              }    
            } catch(Exception e) {
              input.setValue("") ;
            }            
          }
        }  
      }
    }
    /**
     * Holds only the primary type's definitions, keyed by name, and mixin definitions are not
     * included. A later definition with the same name replaces an earlier one.
     */
    private Map getPropertyDefinitionMap(Node node) throws Exception {
      Map propertyMap = new HashMap() ;
      PropertyDefinition[] properties = node.getPrimaryNodeType().getPropertyDefinitions() ;            
      for(PropertyDefinition pro : properties) {
        propertyMap.put(pro.getName(), pro) ;
      }
      return propertyMap ;
    }
  }
  
  static  public class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      try{  
        UIAddLanguageForm uiForm =(UIAddLanguageForm) event.getSource();
        ResourceBundle res = getApplicationResourceBundle() ;
        Information iprovider = findInformationProvider(uiForm) ;
        String selectLanguage = uiForm.getUISelectBox("language").getValue() ;
        // Returns before touching the node. The form stays shown with the message.
        if(selectLanguage == null || selectLanguage.length() < 1) {
          iprovider.addMessage(new ExoFacesMessage(res.getString("UIAddLanguageForm.msg.language-is-null"))) ;            
          return ;
        }
        boolean isDefault = uiForm.getUICheckBox("default").getSelect() ;
        UIJCRExplorer uiExplorer = (UIJCRExplorer)uiForm.getAncestorOfType(UIJCRExplorer.class) ;
        Node node = uiExplorer.getSelectNode() ;    
        if(node.getPrimaryNodeType().getName().equals("nt:file")){
          Map inputs ;
          Iterator iter ;
          JcrInputProperty property ;
          // A file must have jcr:content with jcr:mimeType. If not, the catch below prints the
          // exception and shows it to the user.
          String mimeType = node.getNode("jcr:content").getProperty("jcr:mimeType").getString() ;
          // For text files, the value of the first input bound to "/node/jcr:content/jcr:data"
          // becomes the content. If no input has that path, nothing is stored, but the form still
          // switches to the document info view.
          if(mimeType.startsWith("text")){
            inputs = uiForm.getUIInputs() ;
            Set keys = inputs.keySet() ;
            iter = keys.iterator() ;
            while(iter.hasNext()) {
              String key = (String)iter.next() ;
              UIInput input = (UIInput)inputs.get(key) ;
              property = (JcrInputProperty)input.getProperty("jcrInfo") ;
              if(property != null && property.getJcrPath().equals("/node/jcr:content/jcr:data")) {
                // The session's value factory must be this implementation. Otherwise the
                // ClassCastException is handled by the catch below.
                ValueFactoryImpl valueFactory = (ValueFactoryImpl) uiExplorer.getSession().getValueFactory();
                Value contentValue = valueFactory.createValue(input.getValue());
                uiForm.multiLangService_.addFileLanguage(node, contentValue, selectLanguage, isDefault) ;
                break ;
              }
            }
          } else {
            // For non-text files, the uploaded stream becomes the binary content.
            UIUploadInputStream input = (UIUploadInputStream)uiForm.getUIInput("upload") ;
            InputStream content = input.getInputStream() ;
            ValueFactoryImpl valueFactory = (ValueFactoryImpl) uiExplorer.getSession().getValueFactory();
            Value contentValue = valueFactory.createValue(content) ;
            uiForm.multiLangService_.addFileLanguage(node, contentValue, selectLanguage, isDefault) ;
          }
        } else {
          // For other node types, inputs are keyed by the last segment of their JCR path. Two
          // inputs whose paths end in the same name collapse into one entry, and the one iterated
          // later wins.
          Map inputs = uiForm.getUIInputs() ;
          Set keys = inputs.keySet() ;
          Map jcrInputs = new HashMap() ;
          Iterator iter = keys.iterator() ;
          while(iter.hasNext()) {
            String key = (String)iter.next() ;
            UIInput input = (UIInput)inputs.get(key) ;
            JcrInputProperty property = (JcrInputProperty)input.getProperty("jcrInfo") ;          
            if(property != null) {
              int index = property.getJcrPath().lastIndexOf("/") + 1;
              String name = property.getJcrPath().substring(index) ;
              jcrInputs.put(name, input.getValue()) ;
            }
          }
          uiForm.multiLangService_.addLanguage(node, jcrInputs, selectLanguage, isDefault) ;          
        }
        // Reached only when saving succeeds. On any exception the stack trace is printed, the form
        // stays shown and the failure is shown to the user.
        uiForm.setRenderedSibling(UIDocumentInfo.class);
      } catch(Exception e) {
        e.printStackTrace();
        JCRExceptionManager.process(findInformationProvider((UIAddLanguageForm) event.getSource()), e) ;
      }
    }
  }

  /**
   * Switches back to the multi-language form without saving anything.
   */
  static  public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIAddLanguageForm uicomp = (UIAddLanguageForm)event.getSource() ;
      uicomp.setRenderedSibling(UIMultiLanguageForm.class);
    }
  }
  
}
