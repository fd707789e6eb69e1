/*
 * Names one archive file and reads the fields of its metadata.xml entry. getMetadata opens the zip
 * on its first call and keeps it in zip_ for later calls; close releases it and clears the field,
 * so a later getMetadata opens it again.
 */
package org.welvelix.portlets.backup.component.model;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One backup archive of a folder; its zip is opened when its metadata is read.
 */
public class ImportData {

  private File file_ ;
  private ZipFile zip_ ;

  public ImportData(File file) {
    file_ = file ;
  }

  public String getName() { return file_.getName() ; }

  public String getResourceURL() { return file_.getAbsolutePath() ; }

  /** The fields of the archive's metadata.xml, by name. */
  public Map<String, String> getMetadata() throws Exception {
    if(zip_ == null) zip_ = new ZipFile(file_) ;
    Map<String, String> metadata = new LinkedHashMap<String, String>() ;
    ZipEntry entry = zip_.getEntry("metadata.xml") ;
    // An archive without metadata.xml gives an empty map, not an error.
    if(entry == null) return metadata ;
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(zip_.getInputStream(entry)).getDocumentElement() ;
    // Only direct element children of the root become fields, kept in document order by the
    // LinkedHashMap; text and comment nodes are skipped, and a repeated name keeps its last text.
    for(Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
      if(n instanceof Element) metadata.put(n.getNodeName(), n.getTextContent()) ;
    }
    return metadata ;
  }

  public void close() throws IOException {
    // Clearing the field after closing means that calling close twice, or before any read, does
    // nothing.
    if(zip_ != null) zip_.close() ;
    zip_ = null ;
  }
}
