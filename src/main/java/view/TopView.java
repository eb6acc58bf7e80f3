/*
 * Builds the HTML top bar of the application window: a left cell holding the project name as a
 * link, and a right cell holding a breadcrumb with action links and, for some sections, a Docker
 * Local / Deploy Remote drop-down. setTitle rebuilds the right cell for whichever section title it
 * is given. The drop-down choices are kept in static fields so each rebuild re-selects the last
 * choice, and each onchange method copies the choice into a static flag on the matching view. The
 * remaining public methods hand each action on to the matching view singleton or to Chaincoder4.
 */
package view;

import core.Chaincoder4;
import core.Config;
import core.Docker;

import util.HTML;
import util.HtmlView;

public class TopView extends HtmlView {
	public TopView()
	{
		// The page is loaded once here; setProjectName and setTitle later replace only the
		// contents of the elements with ids 'name' and 'mylog'. The Font Awesome stylesheet comes
		// from a file URL under Config.sResourcesPathURL, and the fa-* icon classes used in
		// setTitle depend on it.
		init("<html><head> <style> * {\n"
				+ "   -webkit-user-select: none;\n"
				+ "}"
				+ "/* unvisited link */\n"
				+ "body  {overflow:hidden;\n"
				+ "    background-color: #444444; font-family: Arial; font-size: 28px;\n"
				+ "   text-decoration: none;"
				+ "color: Snow;\n"
				+ "}"
				+ "a:link {\n"
				+ "    font-family: Arial; font-size: 12px;\n"
				+ "   text-decoration: none;"
				+ "color: Snow;\n"
				+ "}\n"
				+ "\n"
				+ "/* visited link */\n"
				+ "a:visited {\n"
				+ "   text-decoration: none"
				+ "; color: Snow;\n"
				+ "}\n"
				+ "\n"
				+ "/* mouse over link */\n"
				+ "a:hover {\n"
				+ "  text-decoration: none;"
				+ " "
				+ " color: Snow ;\n"
				+ "}\n"
				+ "\n"
				+ "/* selected link */\n"
				+ "a:active {\n"
				+ "   text-decoration: none"
				+ "; color: White ;\n"
				+ "}</style> <link rel='stylesheet' href='file://" + Config.sResourcesPathURL + "/css/font-awesome.css'></head><body><table border='0'><tr><td valign='center'><div id='name'></td><td valign='center'><div id='mylog'></div></td></tr></table></body></html>");
	}
	public void setProjectName(String s)
	{
		setDivHTML("name", s);
	}
	public void setTitle(String s)
	{
			// When the project name equals "chaincoder_data", the link gets empty text, so the
			// name cell shows nothing.
			String k = Config.sProjectName;
			if (Config.sProjectName.equals("chaincoder_data"))
			{
				k="";
			}
			// The second argument of each HTML.a_href call in this class is the name of a public
			// method declared further down in this class.
			setProjectName(HTML.a_href(this, "onProjectNameClicked", k));
			// The branches are tried in order, and only the first match renders. "Chaincode",
			// "Installation" and "SDK for Deployment" need an exact match or a contained phrase,
			// while "CLI", "Blockchain" and "Docker" only need to be prefixes.
			if (s.equals("Chaincode"))
			{
				// The onchange handler names TopView.ChaincodeSwitch_onchange, the public method
				// of the same name below. The option matching the stored sChaincodeSwitch is
				// marked selected, so a rebuild shows the current choice.
				String sSwitch = "<select id='ChaincodeSwitch' onchange='TopView.ChaincodeSwitch_onchange()'>";
				sSwitch+="<option value='Docker'"+(sChaincodeSwitch.equals("Docker")?" selected":"")+">Docker Local</option>";
				sSwitch+="<option value='Deploy'"+(sChaincodeSwitch.equals("Deploy")?" selected":"")+">Deploy Remote</option>";
				sSwitch += "</select>";

				// The Build link is added only when Config.isChaincodeGo() is true. The install
				// link text ends just before the drop-down, so it reads "Install & Instantiate for
				// Docker Local".
				setDivHTML("mylog", "<i class=\"fa fa-caret-right\"></i> " + s+" <i class=\"fa fa-caret-right\"></i> "+Config.sChaincodeBaseFileName+" &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; " + " &nbsp;&nbsp;"+HTML.a_href(this, "Chaincode_undo", "<i class=\"fa fa-undo\"></i>")+" &nbsp;&nbsp;"+HTML.a_href(this, "Chaincode_redo", "<i class=\"fa fa-repeat\"></i>")+" &nbsp;&nbsp;&nbsp;&nbsp;"+HTML.a_href(this, "Chaincode_find_replace", "<i class=\"fa fa-search\"></i> <u>F</u>ind & Replace")+" &nbsp;&nbsp;&nbsp;&nbsp;"+HTML.a_href(this, "Chaincode_save", "<i class=\"fa fa-save\"></i> <u>S</u>ave")+(Config.isChaincodeGo()?" &nbsp;&nbsp;&nbsp;&nbsp;"+HTML.a_href(this, "Chaincode_compile", "<i class=\"fa fa-play\"></i> <u>B</u>uild"):"")+" &nbsp;&nbsp;&nbsp;&nbsp;"+HTML.a_href(this, "Chaincode_install_instantiate", "<i class=\"fa fa-share-alt\"></i> <u>I</u>nstall & Instantiate for ")+sSwitch);
			}
			else if (s.startsWith("CLI"))
			{
				String sSwitch = "<select id='CLISwitch' onchange='TopView.CLISwitch_onchange()'>";
				sSwitch+="<option value='Docker'"+(sCLISwitch.equals("Docker")?" selected":"")+">Docker Local</option>";
				sSwitch+="<option value='Deploy'"+(sCLISwitch.equals("Deploy")?" selected":"")+">Deploy Remote</option>";
				sSwitch += "</select>";
				// CLI titles get the same drop-down pattern, backed by sCLISwitch, plus Save
				// Script and Run Script links.
				setDivHTML("mylog", "<i class=\"fa fa-caret-right\"></i> " + s+" for "+sSwitch+" &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; " + " &nbsp;&nbsp;&nbsp;&nbsp;"+HTML.a_href(this, "CLI_save", "<i class=\"fa fa-save\"></i> <u>S</u>ave Script")+" &nbsp;&nbsp;&nbsp;&nbsp;"+HTML.a_href(this, "CLI_run", "<i class=\"fa fa-share-play\"></i> <u>R</u>un Script"));
			}
			else if (s.startsWith("Blockchain"))
			{
				String sSwitch = "<select id='BlockchainSwitch' onchange='TopView.BlockchainSwitch_onchange()'>";
				sSwitch+="<option value='Docker'"+(sBlockchainSwitch.equals("Docker")?" selected":"")+">Docker Local</option>";
				sSwitch+="<option value='Deploy'"+(sBlockchainSwitch.equals("Deploy")?" selected":"")+">Deploy Remote</option>";
				sSwitch += "</select>";
				setDivHTML("mylog", "<i class=\"fa fa-caret-right\"></i> " + s+" for "+sSwitch);
			}
			else if (s.contains("SDK for Deployment"))
			{
				// This check has to come before the contains("SDK") branch, because that branch
				// also matches these titles. For example, "Java SDK for Deployment" lands here and
				// gets the SDK2_* links.
				setDivHTML("mylog", "<i class=\"fa fa-caret-right\"></i> " + s+" <i class=\"fa fa-caret-right\"></i> sdk.java &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; " + " &nbsp;&nbsp;"+HTML.a_href(this, "SDK2_undo", "<i class=\"fa fa-undo\"></i>")+" &nbsp;&nbsp;"+HTML.a_href(this, "SDK2_redo", "<i class=\"fa fa-repeat\"></i>")+" &nbsp;&nbsp;&nbsp;&nbsp;"+HTML.a_href(this, "SDK2_save", "<i class=\"fa fa-save\"></i> <u>S</u>ave")+" &nbsp;&nbsp;&nbsp;&nbsp;"+HTML.a_href(this, "SDK2_compile_run", "<i class=\"fa fa-share-play\"></i> <u>B</u>uild & Run"));
			}
			else if (s.contains("SDK"))
			{
				// Every other title containing "SDK" gets the SDK_* links, which include separate
				// Run for Docker and Run for Deployment actions.
				setDivHTML("mylog", "<i class=\"fa fa-caret-right\"></i> " + s+" <i class=\"fa fa-caret-right\"></i> sdk.java &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; " + " &nbsp;&nbsp;"+HTML.a_href(this, "SDK_undo", "<i class=\"fa fa-undo\"></i>")+" &nbsp;&nbsp;"+HTML.a_href(this, "SDK_redo", "<i class=\"fa fa-repeat\"></i>")+" &nbsp;&nbsp;&nbsp;&nbsp;"+HTML.a_href(this, "SDK_save", "<i class=\"fa fa-save\"></i> <u>S</u>ave")+" &nbsp;&nbsp;&nbsp;&nbsp;"+HTML.a_href(this, "SDK_compile", "<i class=\"fa fa-share-play\"></i> <u>B</u>uild")+" &nbsp;&nbsp;&nbsp;&nbsp;"+HTML.a_href(this, "SDK_run", "<i class=\"fa fa-share-play\"></i> <u>R</u>un for Docker")+" &nbsp;&nbsp;&nbsp;&nbsp;"+HTML.a_href(this, "SDK_deployment", "<i class=\"fa fa-share-play\"></i> Run for <u>D</u>eployment"));
			}
			else if (s.equals("Installation"))
			{
				setDivHTML("mylog", "<i class=\"fa fa-caret-right\"></i> " + s+" &nbsp;&nbsp;&nbsp;&nbsp;"+HTML.a_href(this, "InstallationView_refresh", "<i class=\"fa fa-refresh\"></i> Refresh"));
			}
			else if (s.startsWith("Docker"))
			{
				// The Docker branch comes after the SDK and Blockchain checks. So a title such as
				// "Docker SDK" is caught by the SDK branch above, not here.
				setDivHTML("mylog", "<i class=\"fa fa-caret-right\"></i> " + s+" &nbsp;&nbsp;&nbsp;&nbsp;"+HTML.a_href(this, "DockerView_refresh", "<i class=\"fa fa-refresh\"></i> Refresh")+" &nbsp;&nbsp;&nbsp;&nbsp;"+HTML.a_href(this, "DockerView_stop", "<i class=\"fa fa-stop\"></i> Stop Network"));
			}
			else {
				// Titles that match no branch show only the breadcrumb arrow and the title, with
				// no actions.
				setDivHTML("mylog", "<i class=\"fa fa-caret-right\"></i> " + s);
			}
	}
	/**
	 * This field is static, so the choice is shared by all TopView instances and survives every
	 * setTitle rebuild. It starts as "Docker", so the local option is selected first.
	 */
	private static String sChaincodeSwitch = "Docker";
	public void ChaincodeSwitch_onchange()
	{
        // This reads the value of the currently selected option from the page. If the call yields
        // null, the stored choice and the view flag stay unchanged.
        Object o = runJavaScript("document.getElementById(\"ChaincodeSwitch\").options[document.getElementById(\"ChaincodeSwitch\").selectedIndex].value");
        if (o != null)
        {
        		sChaincodeSwitch = o.toString();
        		// The value "Docker" sets the flag to true and "Deploy" sets it to false, because
        		// only the first contains "Docker".
        		ChaincodeView.bChaincodeUseDocker = sChaincodeSwitch.contains("Docker");
        }
	}
	/**
	 * This holds the CLI drop-down choice, kept static for the same reason as sChaincodeSwitch.
	 */
	private static String sCLISwitch = "Docker";
	public void CLISwitch_onchange()
	{
        Object o = runJavaScript("document.getElementById(\"CLISwitch\").options[document.getElementById(\"CLISwitch\").selectedIndex].value");
        if (o != null)
        {
        		sCLISwitch = o.toString();
        		CLIView.bCLIUseDocker = sCLISwitch.contains("Docker");
        }
	}
	/**
	 * This holds the Blockchain drop-down choice; BlockchainSwitch_onchange copies it into
	 * BlockchainView.bBlockchainUseDocker.
	 */
	private static String sBlockchainSwitch = "Docker";
	public void BlockchainSwitch_onchange()
	{
        Object o = runJavaScript("document.getElementById(\"BlockchainSwitch\").options[document.getElementById(\"BlockchainSwitch\").selectedIndex].value");
        if (o != null)
        {
        		sBlockchainSwitch = o.toString();
        		BlockchainView.bBlockchainUseDocker = sBlockchainSwitch.contains("Docker");
        }
	}
	public void onProjectNameClicked()
	{
		// This is the target of the project-name link built in setTitle.
		Chaincoder4.showProject();
	}
	public void InstallationView_refresh()
	{
		Chaincoder4.showInstallation();
	}
	public void DockerView_refresh()
	{
		Chaincoder4.showDocker();
	}
	public void DockerView_stop()
	{
		// Docker.downDontShow runs before the refresh, so the Docker view is rebuilt only after
		// that call returns.
		Docker.downDontShow();
		DockerView_refresh();
	}
	public void Chaincode_undo()
	{
		// Each Chaincode_* handler forwards to the ChaincodeView singleton; the toolbar only
		// triggers the work.
		ChaincodeView.getInstance().undo();
	}
	public void Chaincode_redo()
	{
		ChaincodeView.getInstance().redo();
	}
	public void Chaincode_save()
	{
		ChaincodeView.getInstance().save();
	}
	public void Chaincode_compile()
	{
		ChaincodeView.getInstance().compile();
	}
	public void Chaincode_install_instantiate()
	{
		ChaincodeView.getInstance().install_instantiate();
	}
	public void Chaincode_find_replace()
	{
		ChaincodeView.getInstance().find_replace();
	}
	public void SDK_undo()
	{
		// The SDK_* handlers forward to the SDKJavaView singleton and match the links built in the
		// general SDK branch.
		SDKJavaView.getInstance().undo();
	}
	public void SDK_redo()
	{
		SDKJavaView.getInstance().redo();
	}
	public void SDK_save()
	{
		SDKJavaView.getInstance().save();
	}
	public void SDK_compile()
	{
		SDKJavaView.getInstance().compile();
	}
	public void SDK_run()
	{
		SDKJavaView.getInstance().run();
	}
	public void SDK_deployment()
	{
		SDKJavaView.getInstance().deployment();
	}
	public void SDK2_undo()
	{
		// The SDK2_* handlers forward to NOTUSEDANYMORE_SDKJavaView2 and match the links built in
		// the "SDK for Deployment" branch.
		NOTUSEDANYMORE_SDKJavaView2.getInstance().undo();
	}
	public void SDK2_redo()
	{
		NOTUSEDANYMORE_SDKJavaView2.getInstance().redo();
	}
	public void SDK2_save()
	{
		NOTUSEDANYMORE_SDKJavaView2.getInstance().save();
	}
	public void SDK2_compile_run()
	{
		NOTUSEDANYMORE_SDKJavaView2.getInstance().compile_run();
	}
	public void CLI_save()
	{
		// The CLI handlers forward to CLICommandLineView and match the Save Script and Run Script
		// links.
		CLICommandLineView.getInstance().save();
	}
	public void CLI_run()
	{
		CLICommandLineView.getInstance().run();
	}
}
