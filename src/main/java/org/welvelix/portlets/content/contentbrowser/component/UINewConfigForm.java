/*
 * Starts a new content-browser configuration: the user picks a workspace and one of four use cases
 * (path, JCR query, script or document). Next finds the sibling form for that use case with
 * getSibling, unlocks it, sets its changed-form flag, presets and locks its workspace, refreshes
 * its select options and shows it. Cancel ignores the choice and shows, locked, the form for the
 * use case already stored in the preferences.
 */
package org.welvelix.portlets.content.contentbrowser.component;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.PortletPreferences;

import org.welvelix.faces.FacesUtil;
import org.welvelix.faces.core.component.UISelectBox;
import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.model.SelectItem;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;

public class UINewConfigForm extends UISimpleForm {
	protected UISelectBox workspaces_;
	private UISelectBox usecase_;

	public UINewConfigForm() throws Exception {
		super("NewConfigForm", "post", null);
		setId("NewConfigForm");
		setRendererType("SimpleFormVelocityRenderer");
		String[] workspaceNames = CBUtils.getWorkspaceNames();
		List<SelectItem> workspaceOptions = new ArrayList<SelectItem>();
		for (String workspace : workspaceNames) {
			workspaceOptions.add(new SelectItem(workspace, workspace));
		}
		// Unlike the use-case forms, this select starts with an empty value rather than the stored
		// workspace.
		workspaces_ = new UISelectBox(CBUtils.WORKSPACE, "", workspaceOptions);
		add(workspaces_);

		List<SelectItem> loadSelection = new ArrayList<SelectItem>();
		loadSelection.add(new SelectItem(CBUtils.FORM_PATH,
				CBUtils.FORM_PATH));
		loadSelection.add(new SelectItem(CBUtils.USE_JCR_QUERY,
				CBUtils.USE_JCR_QUERY));
		loadSelection.add(new SelectItem(CBUtils.USE_SCRIPT,
				CBUtils.USE_SCRIPT));
		loadSelection.add(new SelectItem(CBUtils.USE_DOCUMENT,
				CBUtils.USE_DOCUMENT));		
		// Each option's value equals its label, so the listeners compare the submitted value
		// directly with the CBUtils constants.
		usecase_ = new UISelectBox(CBUtils.USECASE, "", loadSelection);
		add(usecase_);
		addActionListener(NextActionListener.class, "save");
		addActionListener(CancelActionListener.class, CANCEL_ACTION);
	}

	/**
	 * When the stored use case matches none of the four constants (for example "" before any
	 * save), no branch runs and this wizard stays visible.
	 */
	public static class CancelActionListener extends ExoActionListener {
		public void execute(ExoActionEvent event) throws Exception {
			UINewConfigForm newConfigForm = (UINewConfigForm) event
					.getComponent();

			PortletPreferences prefs = FacesUtil.getPortletPreferences();
			String usecase = prefs.getValue(CBUtils.USECASE, "");

			if (usecase.equals(CBUtils.FORM_PATH)) {
				UIPathConfig pathConfig = (UIPathConfig) newConfigForm
						.getSibling(UIPathConfig.class);
				pathConfig.setEditable(false);
				newConfigForm.setRenderedSibling(UIPathConfig.class);
			} else if (usecase.equals(CBUtils.USE_JCR_QUERY)) {
				UIQueryConfig queryConfig = (UIQueryConfig) newConfigForm
						.getSibling(UIQueryConfig.class);
				queryConfig.setEditable(false);
				newConfigForm.setRenderedSibling(UIQueryConfig.class);
			} else if (usecase.equals(CBUtils.USE_SCRIPT)) {
        UIScriptConfig scriptConfig = (UIScriptConfig) newConfigForm.getSibling(UIScriptConfig.class);
        scriptConfig.setEditable(false);
        newConfigForm.setRenderedSibling(UIScriptConfig.class);
      } else if (usecase.equals(CBUtils.USE_DOCUMENT)) {
        UIDocumentConfig documentConfig = (UIDocumentConfig) newConfigForm.getSibling(UIDocumentConfig.class);
        documentConfig.setEditable(false);
        newConfigForm.setRenderedSibling(UIDocumentConfig.class);
      }
		}
	}

	/**
	 * A use case that matches no branch leaves this wizard visible without changing any sibling.
	 */
	public static class NextActionListener extends ExoActionListener {
		public void execute(ExoActionEvent event) throws Exception {
			UINewConfigForm newConfigForm = (UINewConfigForm) event
					.getComponent();
			String usecase = newConfigForm.getUIInput(CBUtils.USECASE)
					.getValue();
			String workspace = newConfigForm.getUIInput(CBUtils.WORKSPACE).getValue();
			
			if (usecase.equals(CBUtils.FORM_PATH)) {
				UIPathConfig pathConfig = (UIPathConfig) newConfigForm
						.getSibling(UIPathConfig.class);
				pathConfig.setEditable(true);
				pathConfig.setChangedForm(true);
				// The workspace is set and locked after setEditable(true), because setEditable
				// also unlocks the workspace select.
				pathConfig.workspaces_.setValue(workspace);
				pathConfig.workspaces_.setEditable(false);
				pathConfig.updateSelectBoxes();
				newConfigForm.setRenderedSibling(UIPathConfig.class);
			} else if (usecase.equals(CBUtils.USE_JCR_QUERY)) {
				UIQueryConfig queryConfig = (UIQueryConfig) newConfigForm
						.getSibling(UIQueryConfig.class);
				queryConfig.setEditable(true);
				queryConfig.setChangedForm(true);
				queryConfig.workspaces_.setValue(workspace);
				queryConfig.workspaces_.setEditable(false);
				queryConfig.updateSelectBoxes();
				newConfigForm.setRenderedSibling(UIQueryConfig.class);
			} else if (usecase.equals(CBUtils.USE_SCRIPT)) {
        UIScriptConfig scriptConfig = (UIScriptConfig) newConfigForm.getSibling(UIScriptConfig.class);
        scriptConfig.setEditable(true);
        scriptConfig.setChangedForm(true);
        scriptConfig.updateSelectBoxes();
        scriptConfig.workspaces_.setValue(workspace);
        scriptConfig.workspaces_.setEditable(false);
        newConfigForm.setRenderedSibling(UIScriptConfig.class);
      }  else if (usecase.equals(CBUtils.USE_DOCUMENT)) {
        UIDocumentConfig documentConfig = (UIDocumentConfig) newConfigForm.getSibling(UIDocumentConfig.class);
        documentConfig.setEditable(true);
        // Setting the changed flag makes Cancel on the document form return here instead of
        // showing stored values.
        documentConfig.setChangedForm(true);
        documentConfig.updateSelectBoxes();
        // updateSelectBoxes only touches the template select, so in this branch it can run before
        // the workspace is preset.
        documentConfig.workspaces_.setValue(workspace);
        documentConfig.workspaces_.setEditable(false);
        newConfigForm.setRenderedSibling(UIDocumentConfig.class);
      }
		}
	}
}
