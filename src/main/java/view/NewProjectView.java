/*
 * Builds the new-project form as HTML and keeps the user's choices (name, path, chaincode and SDK
 * language) in static fields, so they survive each rebuild through Chaincoder4.showNewProject. On
 * create, it copies the project template into the chosen directory, removes the chaincode folders
 * of the unchosen languages and opens the result through Config. The change handlers read values
 * back from the page with JavaScript through the static instance, so that field must hold the view
 * currently shown.
 */
package view;

import core.Chaincoder4;
import core.Config;

import java.io.File;

import javafx.stage.DirectoryChooser;

import util.FileSystem;
import util.HTML;
import util.HtmlView;
import util.Log;

//------------------------------------------------------------------------------

public class NewProjectView extends HtmlView {

    /**
     * Set only by getCopy, and the static getters run their JavaScript on it rather than on the
     * object whose handler fired.
     */
    private static NewProjectView instance = null;
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Always builds a fresh view, so the markup reflects the current static fields, and records it
     * for the getters.
     */
    public static NewProjectView getCopy() {
        instance = new NewProjectView();
        return instance;
    }


	/**
		Chaincode
	*/

	private static String sChaincode = "golang";

	/**
	 * Marks the option equal to sChaincode as selected so a rebuild keeps the choice; the values
	 * golang, java and node are the strings create compares against.
	 */
	private String chaincode() {
		return
			"<select id='chaincode'" + HTML.onchange(this,"onChaincodeChanged") +
			"><option value='golang'" + (sChaincode.equals("golang") ? " selected" : "") + ">Go</option>" +
			"<option value='java'" + (sChaincode.equals("java") ? " selected" : "") + ">Java</option>" +
			"<option value='node'" + (sChaincode.equals("node") ? " selected" : "") + ">Node</option>" +
			"</select>";
	}

	/**
		SDK
	*/

	private static String sSDK = "java";

	/**
	 * Without the full version the select is disabled and offers only an empty option, so sSDK
	 * keeps its value of java.
	 */
	private String sdk() {
		return
			"<select id='sdk'" + HTML.onchange(this,"onSDKChanged") + (Config.bFullVersion ? "" : " disabled") + ">" +
			(Config.bFullVersion ?
				"<option value='java'" + (sSDK.equals("java") ? " selected" : "") + ">Java</option>" :
				"<option value=''>Not available</option>"
			) +
			"</select>";
	}

	/**
		Name
	*/

    private static boolean pathHasBeenSet() {
		// The default placeholder text contains no separator, so this stays false until location
		// stores a real path.
		if (sProjectPath.contains(File.separator))
			return true;
		else
			return false;
    }

    /**
     * Returns an empty string when no problem is found, otherwise red HTML; if both checks fail,
     * the later "already exists" message wins.
     */
    private static String insaneCheck() {

		String sError = "";

		// Extra check for some common failures

		if (sProjectPath.contains(File.separator) && !FileSystem.directoryExists(sProjectPath))
			sError = HTML.font_color_red("Directory does not exists");

		if (FileSystem.directoryExists(sProjectPath + File.separator + sProjectName))
			sError = HTML.font_color_red("Project directory already exists");

		return sError;
    }

    private static String getName() {
		String s = "";
		// A null result from the page becomes an empty string.
		Object o = instance.runJavaScript("document.getElementById(\"name\").value");
		if (o != null) s = o.toString();
		return s;
	}

	private static String getChaincode() {
		String s = "";
		Object o = instance.runJavaScript("document.getElementById(\"chaincode\").options[document.getElementById(\"chaincode\").selectedIndex].value");
		if (o != null) s = o.toString();
		return s;
	}

	private static String getSDK() {
		String s = "";
		Object o = instance.runJavaScript("document.getElementById(\"sdk\").options[document.getElementById(\"sdk\").selectedIndex].value");
		if (o != null) s = o.toString();
		return s;
	}

    public void onChaincodeChanged() {
		sChaincode = getChaincode();
    }

    public void onSDKChanged() {
		sSDK = getSDK();
    }

    public void onNameChanged() {
		// The view is rebuilt after storing the name so that insaneCheck runs again against the
		// new project directory.
		sProjectName = getName();
		Chaincoder4.showNewProject();
    }

    public NewProjectView() {

		init(HTML.body(
			"<form name='form1'>" +
			"<table>" +

			"<tr>" +
				"<td valign='top'>" +

					"<table width='1%'>" +

					"<tr><td valign='top'>" +
					"<blockquote>" +
						"<h3>Name</h3> <h4>" +
						"<input type='text' id='name' value='" + sProjectName + "' " + HTML.onchange(this,"onNameChanged") + "'><br><br>" +
						HTML.a_href(this,"location",sProjectPath) + "<br><br>" +
						"</h4>" +
						insaneCheck() +
						"<h3>Chaincode</h3><h4>" + chaincode() + "<br><br> " +
						"<h3>SDK</h3><h4>" + sdk() + "<br><br> " +
						"</h4>" +
					"</blockquote>" +

					"<blockquote><h4>" +
						HTML.a_href(this,"create","Create project and open it") +
						"</h4>" +
					"</td></td></tr>" +
					"</table>" +
			"</form>" +

				"<td valign='top'>" +
				"<h3><br>&nbsp;</h3>" +
				"<div id='mylog'>" +
				"<h5>Guide</h5>" +
				"At a basic operational level, a project directory is a set of a few directories for local network and remote deployment. It contains source codes files for chaincode and SDK." +
				"<br><br>The following directories are created within a project directory." +
				"<br><br><ul>" +
				"<li>chaincode</li>" +
				"<li>cli</li>" +
				"<li>deploy</li>" +
				"<li>network</li>" +
				"<li>sdk</li>" +
				"</ul>" +

				"\n<br>\nOn the left side, select the programming languages to use for chaincode and SDK.<br>" +
				"</div>" +
				"</td>" +

			"</tr></table>" +
			"")
		);

    }


	/**
		New Project
	*/

	private static String sProjectName = "myProject";
    private static String sProjectPath = "Path of project. Please change.";

    public void location() {

		// Opens up the dialog box
		DirectoryChooser chooser = new DirectoryChooser();
		// Passing null gives the dialog no owner window; it returns null when cancelled.
		File file = chooser.showDialog(null);

		// Reopens the new project dialog box with an updated path if not cancelled
		if (file != null) {
				sProjectPath = file.getAbsolutePath();
				Chaincoder4.showNewProject();
		}
    }

    public void create() {

		// Nothing is created until a path is chosen and insaneCheck passes; on a warning, the
		// rebuild shows the message in the form.
		if (!pathHasBeenSet()) {
		    Log.clear();
		    Log.info("Please set path of project.");
			return;
		}

		if (!insaneCheck().isEmpty()) {
		    Chaincoder4.showNewProject();
		    return;
		}

		// Starts creating the project and shows a progress report
		Log.clear();
		String s = sProjectPath + File.separator + sProjectName;
		// The target must not already exist (checked above), so a false return stops before
		// anything is copied.
		if (!FileSystem.mkdir(s)) {
			Log.info("Error. Creating project directory failed.");
			return;
		}

		try {

			// Create directory structure
			FileSystem.copyDirectory(new File(Config.sProjectTemplatePath),new File(s));

			// Removes the chaincode directories of the languages not chosen
			if (sChaincode.equals("golang")) {
				FileSystem.rmdir(s + File.separator + "chaincode" + File.separator + "java");
				FileSystem.rmdir(s + File.separator + "chaincode" + File.separator + "node");
			} else
			if (sChaincode.equals("java")) {
				FileSystem.rmdir(s + File.separator + "chaincode" + File.separator +  "go");
				FileSystem.rmdir(s + File.separator + "chaincode" + File.separator + "node");
			} else
			if (sChaincode.equals("node")) {
				FileSystem.rmdir(s + File.separator + "chaincode" + File.separator + "java");
				FileSystem.rmdir(s + File.separator + "chaincode" + File.separator + "go");
				// Node chaincode also replaces deploy/orderer.yaml with a copy of
				// orderer_node.yaml.
				FileSystem.delete(s + File.separator + "deploy" + File.separator + "orderer.yaml");
				FileSystem.copy(s + File.separator + "deploy" + File.separator + "orderer_node.yaml", s + File.separator + "deploy" + File.separator + "orderer.yaml");
			}

			 // Opens up the project here and now to continue configuration
			Config.openProject(sProjectPath, sProjectName);
		 }
		 catch (Exception e) {
			// Any exception from copying or opening is only logged, and the partly built directory
			// is left in place.
			Log.info(e.toString());
		 }
	}

}
