/*
 * Exports the explorer's selected node as system-view XML and offers it as a download. The export
 * action buffers the XML in memory, registers it with the download service and keeps the resulting
 * link. onChange clears the link whenever the selection changes, so a link made for one node is
 * not shown for another.
 */
package org.welvelix.portlets.content.jcr.component;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.jcr.Node;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.download.DownloadResource;
import org.welvelix.services.download.DownloadService;
import org.welvelix.services.download.InputStreamDownloadResource;

/**
 * Exports the explorer's selected node, with its subtree, as system-view XML offered for download.
 */
public class UIExport extends UIExoCommand implements ChangeNodeListener {

  public static Parameter[] EXPORT_PARAMS = { new Parameter("op", "export") } ;

  private DownloadService downloadService_ ;
  private String downloadLink_ ;

  public UIExport(DownloadService downloadService) {
    setRendererType("VelocityRenderer") ;
    downloadService_ = downloadService ;
    addActionListener(ExportActionListener.class, "export") ;
  }

  public Parameter[] getExportParams() { return EXPORT_PARAMS ; }

  public String getDownloadLink() { return downloadLink_ ; }

  public void onChange(UIJCRExplorer explorer, Node node) { downloadLink_ = null ; }

  static public class ExportActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIExport uiExport = (UIExport) event.getComponent() ;
      UIJCRExplorer uiExplorer = (UIJCRExplorer) uiExport.getAncestorOfType(UIJCRExplorer.class) ;
      Node node = uiExplorer.getSelectNode() ;
      ByteArrayOutputStream out = new ByteArrayOutputStream() ;
      // The two false flags mean binary values are written in full (skipBinary) and the whole
      // subtree is included (noRecurse). The entire XML is held in memory.
      uiExplorer.getSession().exportSystemView(node.getPath(), out, false, false) ;
      DownloadResource resource = new InputStreamDownloadResource(new ByteArrayInputStream(out.toByteArray()), "text/xml") ;
      // The root node has depth 0 and an empty name, so its file is root.xml. Any other node uses
      // its own name; for example, a node named docs gives docs.xml.
      resource.setDownloadName((node.getDepth() == 0 ? "root" : node.getName()) + ".xml") ;
      uiExport.downloadLink_ = uiExport.downloadService_.getDownloadLink(uiExport.downloadService_.addDownloadResource(resource)) ;
    }
  }
}
