/*
 * Holds the settings needed to launch an applet: its class name, info and name text, a dependency
 * id, an install base directory name, a repository base URL and a list of components. It is a
 * plain Serializable bean, so it can be carried in the Base64 form that Base64Serializer produces.
 * All of its state lives in fields that are set and read only through the accessors.
 */
package org.welvelix.applet.deploy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LauncherConfiguration implements Serializable {

   private static final long serialVersionUID = 1L;

   private String appletClassName;

   private String appletInfo;

   private String appletName;

   private String appletDependencyId;

   private String installBaseDirName;

   private String repoBaseUrl;

   /**
    * Starts as an empty list, so getComponents returns null only after setComponents is given
    * null; the raw type puts no limit on element types.
    */
   private List components = new ArrayList();

   public String getAppletClassName() {
      return appletClassName;
   }

   public void setAppletClassName(String appletClassName) {
      this.appletClassName = appletClassName;
   }

   public String getAppletDependencyId() {
      return appletDependencyId;
   }

   public void setAppletDependencyId(String appletComponentId) {
      this.appletDependencyId = appletComponentId;
   }

   public String getAppletInfo() {
      return appletInfo;
   }

   public void setAppletInfo(String appletInfo) {
      this.appletInfo = appletInfo;
   }

   public String getAppletName() {
      return appletName;
   }

   public void setAppletName(String appletName) {
      this.appletName = appletName;
   }

   public String getInstallBaseDirName() {
      return installBaseDirName;
   }

   public void setInstallBaseDirName(String baseDirectoryName) {
      this.installBaseDirName = baseDirectoryName;
   }

   /**
    * Returns the stored list itself, so adding to the result changes this configuration.
    */
   public List getComponents() {
      return components;
   }

   public void setComponents(List dependencies) {
      this.components = dependencies;
   }

   public String getRepoBaseUrl() {
      return repoBaseUrl;
   }

   public void setRepoBaseUrl(String baseUrl) {
      this.repoBaseUrl = baseUrl;
   }
}
