/*
 * Starts the JavaFX IDE window and switches what it shows. start initialises Config and, only if
 * Installation.done allows, builds a BorderPane with navigation on the left, a help panel on the
 * right, a title bar on top and a log area at the bottom, puts it under the menu bar and reopens
 * the last project. The static show methods then place one view in the center, set the title bar
 * and widen, collapse or replace the right panel. They rely on static fields that start fills, so
 * they work only after that layout exists; showLog and showHelp hand their update to the JavaFX
 * thread.
 */
package core;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import util.HTML;
import util.OSDetector;

import view.AboutView;
import view.BlockView;
import view.BlockchainView;
import view.BottomView;
import view.CLICommandLineView;
import view.CLIView;
import view.ChaincodeHelpView;
import view.ChaincodeView;
import view.ConfigView;
import view.DeployView;
import view.DockerView;
import view.HelpView;
import view.InstallationView;
import view.LicenseKeyView;
import view.NOTUSEDANYMORE_SDKJavaView2;
import view.NavigationView;
import view.NetworkView;
import view.NewProjectView;
import view.ProjectView;
import view.SDKJavaView;
import view.TopView;

public class Chaincoder4 extends Application 
{
	/**
	 * Layout shared by every show method: the left, top and bottom regions are set once in start,
	 * while the center and right regions are swapped by the show methods.
	 */
	private static BorderPane root;
	private static HelpView helpview;
	private static TopView topview;
	private static BottomView bottomview;
	/**
	 * Help panel width when visible; hideHelpView collapses it to zero instead of removing it.
	 */
	private static final int HELPVIEWWIDTH=320;
	/**
	 * Command-line arguments, stored by main before launch so start and other code can read them.
	 */
	public static String[] arguments;
	/**
	 * Kept so the static setTitle can rename the window after start has run.
	 */
	private static Stage _primaryStage;

    @Override
    public void start(Stage primaryStage) 
    {
		_primaryStage = primaryStage;

		// Config.init must run first: it fills the paths and versions that the title and icon
		// below read.
		Config.init();
		// When Installation.done returns false no layout is built, so root, helpview, topview and
		// bottomview stay null and the show methods cannot be used.
		if (Installation.done(primaryStage))
		{
			NavigationView navigationview =new NavigationView();

			helpview=new HelpView();
			topview=new TopView();
			bottomview=new BottomView();
			root = new BorderPane();
		    root.setBorder(Border.EMPTY);
		    Scene scene = new Scene(root,1024,320);

			navigationview.getView().setPrefWidth(82);
			navigationview.getView().setPrefHeight(8200);
			helpview.getView().setPrefWidth(HELPVIEWWIDTH);

			root.setLeft(navigationview.getView() );
			root.setRight(helpview.getView() );
			root.setTop(topview.getView() );
			root.setBottom(bottomview.getView() );
			topview.getView().setPrefHeight(35);
			// The bottom log area is taller on Windows (200) than elsewhere (120).
			if (OSDetector.isWindows())
			{
				bottomview.getView().setPrefHeight(200);//windows
			}
			else
			{
				bottomview.getView().setPrefHeight(120);
			}
			
			primaryStage.setTitle("Chaincoder IDE V"+Config.sChaincoderVersion+" for Hyperledger Fabric V"+Config.sFabricVersion);
			// menu bar on top, the border pane content below it
			Scene mainscene = new Scene(new VBox(), 1024, 320);
		    ( (Pane) mainscene.getRoot()).getChildren().addAll(
	                MenuBar.getInstance()
	            );
		    ( (Pane) mainscene.getRoot()).getChildren().add(scene.getRoot());
		    primaryStage.setScene(mainscene);
		    primaryStage.setMaximized(true);
	    	// sResourcesPathURL already uses forward slashes, so it can follow the file URL prefix
	    	// directly.
	    	Image image = new Image("file://"+Config.sResourcesPathURL+"/icon.png");
	    	primaryStage.getIcons().add(image);
		    primaryStage.show();

		    // Opens the project recorded by Config, which validates it and switches the center
		    // view, so the stage must already be shown with its layout.
		    Config.load_last_opened_project();
		}
    }

    /**
     * projectTitle is a prefix: Config passes either a project name ending in " - " or an empty
     * string.
     */
    public static void setTitle(String projectTitle)
    {
		_primaryStage.setTitle(projectTitle+"Chaincoder IDE V"+Config.sChaincoderVersion+" for Hyperledger Fabric V"+Config.sFabricVersion);
    }

    /**
     * Callable from any thread: the message goes to standard output at once and, on the JavaFX
     * thread, into the bottom view as monospace HTML with each newline turned into a line break.
     */
    public static void showLog(final String message) 
    {
    	Platform.runLater(new Runnable() 
        {
            @Override
            public void run() 
            {
            	System.out.println(message);
            	bottomview.setLog(HTML.font_monospace(message.replace("\n", "<br>")));
            }
        });
     }

    /**
     * Wraps the text with HTML.help and sets it in the help panel on the JavaFX thread, so
     * background work may call it.
     */
    public static void showHelp(final String helpText) 
    {
    	Platform.runLater(new Runnable() 
        {
            @Override
            public void run() 
            {
            	helpview.setHtml(HTML.help(helpText));
            }
        });
     }

    /**
     * Same as showAbout but leaves the top title unchanged; Config uses it to put the About page
     * over the project view when no project is open.
     */
    public static void showAboutStartUp()
    {
        hideHelpView();
        AboutView aboutView=new AboutView();
        root.setCenter(aboutView.getView());
    }
    
    public static void showAbout()
    {
        hideHelpView();
        AboutView aboutView=new AboutView();
        root.setCenter(aboutView.getView());
    	topview.setTitle("About");
    }

    /**
     * Each call builds a new ProjectView, unlike the views below that come from getInstance.
     */
    public static void showProject()
    {
        hideHelpView();
        ProjectView projectview=new ProjectView();
        root.setCenter(projectview.getView());
        topview.setTitle("Project");
    }
    
    /**
     * Chooses the Fabric binary archive for the running OS; the checks run in order, so a later
     * match overrides an earlier one, and an unknown OS yields an empty string. The version gets
     * ".0" appended, so "1.4" names 1.4.0 in both the folder and the archive name.
     */
    public static String getDownloadLinkBinaryFabric()
    {
		String mac="https://nexus.hyperledger.org/content/repositories/releases/org/hyperledger/fabric/hyperledger-fabric/darwin-amd64-"+Config.sFabricVersion+".0/hyperledger-fabric-darwin-amd64-"+Config.sFabricVersion+".0.tar.gz";
		String windows="https://nexus.hyperledger.org/content/repositories/releases/org/hyperledger/fabric/hyperledger-fabric/windows-amd64-"+Config.sFabricVersion+".0/hyperledger-fabric-windows-amd64-"+Config.sFabricVersion+".0.tar.gz";
		String linux="https://nexus.hyperledger.org/content/repositories/releases/org/hyperledger/fabric/hyperledger-fabric/linux-amd64-"+Config.sFabricVersion+".0/hyperledger-fabric-linux-amd64-"+Config.sFabricVersion+".0.tar.gz";
		String link="";
		if (OSDetector.isMac()) { link=mac; }
		if (OSDetector.isWindows()) { link=windows; }
		if (OSDetector.isLinux()) { link=linux; }
		return link;
    }
    
    public static void showInstallation()
    {
        // The help panel is shown because it is filled below with manual steps: the download link
        // for this OS, the target folder Config.sBinariesPath and the docker pull commands for the
        // Fabric images.
        showHelpView();
        InstallationView installationview=new InstallationView();
        root.setCenter(installationview.getView());
        installationview.focusWindow();
        topview.setTitle("Installation");
        helpview.setHtml(HTML.help("<h3>Manual installation</h3>"
        		+ "<br><h4>Fabric Binaries</h4>"
        		+ "The right binary package <a href=\"#\" onclick=\"HelpView.fabricbinaries()\">"+getDownloadLinkBinaryFabric()+"</a> must be downloaded to "+HTML.font_monospace(Config.sBinariesPath)+" "
        		+ "<br><br><h4>Fabric Docker Images</h4>"
        		+ "Following commands must be executed."
        		+ "<br><br>"
        		+ HTML.font_monospace("docker pull hyperledger/fabric-ca<br><br>"
        		+ "docker pull hyperledger/fabric-orderer<br><br>"
        		+ "docker pull hyperledger/fabric-peer<br><br>"
        		+ "docker pull hyperledger/fabric-javaenv<br><br>"
        		+ "docker pull hyperledger/fabric-ccenv<br><br>"
        		+ "docker pull hyperledger/fabric-zookeeper<br><br>"
        		+ "docker pull hyperledger/fabric-kafka<br><br>"
        		+ "docker pull hyperledger/fabric-couchdb<br><br>"
        		+ "docker pull hyperledger/fabric-baseos<br><br>")
        		));
    }

    public static void showConfig()
    {
        hideHelpView();
        // Views taken from getInstance keep their state between calls until Config resets them
        // when a project is opened.
        ConfigView configview=ConfigView.getInstance();
        root.setCenter(configview.getView());
        configview.focusWindow();
        topview.setTitle("Config");
    }
    public static void showNetwork()
    {
        hideHelpView();
        NetworkView networkview=NetworkView.getInstance();
        root.setCenter(networkview.getView());
        networkview.focusWindow();
        topview.setTitle("Network based on Docker for local development and test environment");
    }

    public static void showDeploy()
    {
        hideHelpView();
        DeployView deployview=DeployView.getInstance();
        root.setCenter(deployview.getView());
        deployview.focusWindow();
        // The title notes the professional-only restriction only when bFullVersion is false;
        // showSDKJava does the same.
        topview.setTitle("Deploy for Fabric 1.4"+(Config.bFullVersion?"":" (Professional version only)"));
    }
    public static void showDocker()
    {
        hideHelpView();
        DockerView dockerview=new DockerView();
        root.setCenter(dockerview.getView());
        dockerview.focusWindow();
        topview.setTitle("Docker for Fabric 1.4");
    }

    public static void showCLI()
    {
        // showHelpView first puts the help view on the right, then the command-line panel replaces
        // it at 512 wide; the help view returns only on the next showHelpView or hideHelpView.
        showHelpView();
        CLIView cliview=CLIView.getInstance();
        root.setCenter(cliview.getView());
        cliview.focusWindow();
        topview.setTitle("CLI");

        
        CLICommandLineView cliCommandLineView=CLICommandLineView.getInstance();
        cliCommandLineView.getView().setPrefWidth(512);
        root.setRight(cliCommandLineView.getView());

        
    }
    public static void showNewProject()
    {
        showHelpView();
        NewProjectView newprojectview=NewProjectView.getCopy();
        root.setCenter(newprojectview.getView());
        newprojectview.focusWindow();
        topview.setTitle("New Project...");
        // Clears the help text, since the help panel stays visible with whatever text it had
        // before.
        helpview.setHtml(HTML.help(""));
    }
    public static void showLicenseKeyDialog()
    {
        showHelpView();
        LicenseKeyView licenseKeyView=LicenseKeyView.getCopy();
        root.setCenter(licenseKeyView.getView());
        licenseKeyView.focusWindow();
        // The title depends on whether the full version is already active.
        if (!Config.bFullVersion)
        {
            topview.setTitle("Enter License Key for Professional edition...");
        }
        else
        {
            topview.setTitle("License Key...");
        }
        helpview.setHtml(HTML.help(""));
    }
    public static void showMonitor()
    {
        // As in showCLI, the right region is then taken over, here by the block panel at 768 wide.
        showHelpView();
        BlockchainView monitorview=BlockchainView.getInstance();
        root.setCenter(monitorview.getView());
        monitorview.focusWindow();
        topview.setTitle("Blockchain");

        
        BlockView view=BlockView.getInstance();
        view.getView().setPrefWidth(768);
        root.setRight(view.getView());        
    }
    public static void showChaincode()
    {
        // hideHelpView only resets the right region here; the chaincode help panel replaces it at
        // 384 wide.
        hideHelpView();
        ChaincodeView chaincodegoview=ChaincodeView.getInstance();
        topview.setTitle("Chaincode");
        
        ChaincodeHelpView chaincodehelpview=ChaincodeHelpView.getInstance();
        chaincodehelpview.getView().setPrefWidth(384);
        root.setRight(chaincodehelpview.getView());
        
        root.setCenter(chaincodegoview.getView());       
        chaincodegoview.focusWindow();
    }
    
    public static void showSDKJava()
    {
        hideHelpView();
        SDKJavaView sdkjavaview=SDKJavaView.getInstance();
        root.setCenter(sdkjavaview.getView());
        topview.setTitle("SDK"+(Config.bFullVersion?"":" (Professional version only)"));
        sdkjavaview.focusWindow();
    }
    public static void showSDKJava2()
    {
        hideHelpView();
        NOTUSEDANYMORE_SDKJavaView2 sdkjavaview2=NOTUSEDANYMORE_SDKJavaView2.getInstance();
        root.setCenter(sdkjavaview2.getView());
        topview.setTitle("SDK for Deployment");
        sdkjavaview2.focusWindow();
    }

    /**
     * Both methods put the help view back in the right region, which showCLI, showMonitor or
     * showChaincode may have replaced, and differ only in width.
     */
    public static void showHelpView()
    {
    	root.setRight(helpview.getView());
        helpview.getView().setPrefWidth(HELPVIEWWIDTH);
    }
    // the help view stays attached but collapses to zero width
    public static void hideHelpView()
    {
    	root.setRight(helpview.getView());
        helpview.getView().setPrefWidth(0);
    }

    /**
     * launch does not return until the application exits; start runs on the JavaFX thread.
     */
    public static void main(String[] args) 
    {
    	arguments=args;
        launch(args);
    }
}
