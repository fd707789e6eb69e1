/*
 * Reads the launcher's startup settings from the host applet's parameters by fixed names. It also
 * describes them in the name, type and description rows used by Applet.getParameterInfo.
 */
package org.welvelix.applet.launcher;

import java.applet.Applet;

import org.welvelix.applet.ParamHelper;

/**
 * Exposes applet parameters, loading procedure can be startup configured with.
 */
public class AppletParamHelper implements ParamHelper {

	public static final String APPLET_CONFIG_PARAM_NAME = "launcherConfiguration";
	public static final String CODE_BASE_URL_PARAM_NAME = "codeBaseUrl";
	public static final String LOGGING_LEVEL_PARAM_NAME = "loggingLevel";

	private String[][] parameterInfo = null;
	private Applet applet;

	public AppletParamHelper(Applet applet) {
		this.applet = applet;
	}

	public String getLauncherConfigurationParam() {
		return getParameter(APPLET_CONFIG_PARAM_NAME);
	}

	public String getCodeBaseUrlParam() {
		return getParameter(CODE_BASE_URL_PARAM_NAME);
	}

	public String getLoggingLevelParam() {
		return getParameter(LOGGING_LEVEL_PARAM_NAME);
	}

	/**
	 * Returns whatever the applet reports, which is null when the page supplies no such parameter.
	 */
	public String getParameter(String name) {
		return this.applet.getParameter(name);
	}

	public String[][] getParameterInfo() {
		// Built on the first call and then cached, so every call returns the same array instance.
		// Any change a caller makes to it is seen by all later callers.
		if (parameterInfo == null) {

			parameterInfo = new String[][] {
					{
							AppletParamHelper.APPLET_CONFIG_PARAM_NAME
							, "base64"
							, "org.welvelix.applet.deploy.LauncherConfiguration encoded object" },
					{
							AppletParamHelper.CODE_BASE_URL_PARAM_NAME
							, "url"
							, "Download code base location to retrieve referenced components" },
					{
							AppletParamHelper.LOGGING_LEVEL_PARAM_NAME
							, "text"
							, "Check declared Level types." }
			};
		}

		return parameterInfo;
	}

}
