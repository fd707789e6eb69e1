package org.welvelix.services.cms.i18n;

import java.util.Calendar;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.Value;

/**
 * The languages of the documents (mixin <code>mix:i18n</code>): a document is written in its
 * <code>exo:language</code>; each other language is its child <code>languages/&lt;language&gt;</code>,
 * holding the translated properties (a file: its own <code>jcr:content</code>).
 */
public class MultiLanguageService {

  public static final String LANGUAGES = "languages" ;
  public static final String EXO_LANGUAGE = "exo:language" ;

  /** The translation of the document in the language; null when there is none. */
  public Node getLanguage(Node node, String language) throws Exception {
    return node.hasNode(LANGUAGES + "/" + language) ? node.getNode(LANGUAGES + "/" + language) : null ;
  }

  /**
   * Stores the values (property name to value) in the language. As the default, they go to the
   * document itself, whose values become a translation in its former language.
   */
  public void addLanguage(Node node, Map values, String language, boolean isDefault) throws Exception {
    Node target = node ;
    String current = node.getProperty(EXO_LANGUAGE).getString() ;
    if(!language.equals(current) && isDefault) {
      Node former = translation(node, current, "nt:unstructured") ;
      former.setProperty(EXO_LANGUAGE, current) ;
      for(Object name : values.keySet()) {
        if(node.hasProperty((String) name)) former.setProperty((String) name, node.getProperty((String) name).getValue()) ;
      }
      becomeDefault(node, language) ;
    } else if(!language.equals(current)) {
      target = translation(node, language, "nt:unstructured") ;
      target.setProperty(EXO_LANGUAGE, language) ;
    }
    for(Object name : values.keySet()) target.setProperty((String) name, (String) values.get(name)) ;
    node.save() ;
  }

  /** Stores the data of a file in the language, as addLanguage does the values of a document. */
  public void addFileLanguage(Node node, Value value, String language, boolean isDefault) throws Exception {
    Node content = node.getNode("jcr:content") ;
    Node target = content ;
    String current = node.getProperty(EXO_LANGUAGE).getString() ;
    if(!language.equals(current) && isDefault) {
      resource(translation(node, current, "nt:file"), content).setProperty("jcr:data", content.getProperty("jcr:data").getValue()) ;
      becomeDefault(node, language) ;
    } else if(!language.equals(current)) {
      target = resource(translation(node, language, "nt:file"), content) ;
    }
    target.setProperty("jcr:data", value) ;
    node.save() ;
  }

  private static void becomeDefault(Node node, String language) throws Exception {
    if(node.hasNode(LANGUAGES + "/" + language)) node.getNode(LANGUAGES + "/" + language).remove() ;
    node.setProperty(EXO_LANGUAGE, language) ;
  }

  private static Node translation(Node node, String language, String type) throws Exception {
    Node languages = node.hasNode(LANGUAGES) ? node.getNode(LANGUAGES) : node.addNode(LANGUAGES, "nt:unstructured") ;
    return languages.hasNode(language) ? languages.getNode(language) : languages.addNode(language, type) ;
  }

  /** The content of a translated file, of the document's mime type. */
  private static Node resource(Node file, Node content) throws Exception {
    Node resource = file.hasNode("jcr:content") ? file.getNode("jcr:content") : file.addNode("jcr:content", "nt:resource") ;
    resource.setProperty("jcr:mimeType", content.getProperty("jcr:mimeType").getString()) ;
    resource.setProperty("jcr:lastModified", Calendar.getInstance()) ;
    return resource ;
  }
}
