/*
 * Builds the application's menu bar with File, Examples and Help menus, each item wired to a
 * handler that opens a Chaincoder4 view, loads a project through Config, or opens a web page. On
 * macOS the bar is placed in the system menu bar. The Examples menu is filled once, when
 * getInstance runs, from the subdirectories of Config.sExamplesPath, so folders added later appear
 * only after the bar is rebuilt. Every Help link goes through addDocu, and a link's URL is parsed
 * only when its item is clicked.
 */
package core;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.stage.DirectoryChooser;

import util.Desktop;
import util.FileSystem;
import util.Log;
import util.OSDetector;

public class MenuBar {
    public static javafx.scene.control.MenuBar getInstance() {
		javafx.scene.control.MenuBar menuBar = new javafx.scene.control.MenuBar();
		// The os.name property is checked for null before startsWith so that a missing value
		// leaves the in-window bar in place.
		String os = System.getProperty("os.name");
		if (os != null && os.startsWith("Mac"))
			menuBar.useSystemMenuBarProperty().set(true);

		Menu file = new Menu("File");
    	menuBar.getMenus().add(file);

    	MenuItem menuItem = new MenuItem("New Project...");
    	menuItem.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
        		Chaincoder4.showNewProject();
            }
        });
    	file.getItems().addAll(menuItem);

        menuItem = new MenuItem("Open Project...");
    	menuItem.setOnAction(new EventHandler<ActionEvent>() {
    		public void handle(ActionEvent event) {
    			// The chooser has no owner window. Cancelling returns null, and then no project is
    			// opened.
    			final DirectoryChooser chooser = new DirectoryChooser();
    			File file = chooser.showDialog(null);
    			if(file != null) {
    				String path = file.getAbsolutePath();
    				Config.openProjectFromPath(path);
    			}
    		}
    	});
    	file.getItems().addAll(menuItem);

		Menu examples = new Menu("Examples");
    	menuBar.getMenus().add(examples);

    	menuItem = new MenuItem("Introduction");
    	menuItem.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
            	// Opens the Chaincoder data directory itself as the project. The name is cleared
            	// while setProjectPath runs, the stored last-project path is emptied, and only
            	// then is the name set to "chaincoder_data" for openProjectDisplayChanges.
            	Config.sProjectPath = Config.sChaincoderDataPath;
            	Config.sProjectName = "";
            	Config.setProjectPath(Config.sProjectPath);
            	FileSystem.writeFileUTF8(Config.sResourcesPathURL + File.separator + "lastprojectpath.txt", "");
            	Config.sProjectName = "chaincoder_data";
            	Config.openProjectDisplayChanges();
            }
        });
    	examples.getItems().addAll(menuItem);

    	examples.getItems().add(new SeparatorMenuItem());

    	// A null array, as from a missing directory, leaves the Examples menu with only the
    	// Introduction item and the separator. Plain files are skipped.
    	File[] files = FileSystem.getFileArrayFromDirectory(Config.sExamplesPath);
    	for (int i = 0; files != null && i < files.length; i++) {
    		File f = files[i];
    		if (f.isDirectory()) {
            	menuItem = new MenuItem(f.getName());
            	// Each item carries its directory as user data, so the handler reads it back from
            	// the event source instead of capturing the loop variable.
            	menuItem.setUserData(f);
            	menuItem.setOnAction(new EventHandler<ActionEvent>() {
                    public void handle(ActionEvent event) {
                		MenuItem source = (MenuItem) event.getSource();
                		File f = (File) source.getUserData();
                    	Config.openProjectFromPath(f.getAbsolutePath());
                    }
                });
            	examples.getItems().addAll(menuItem);
    		}
    	}

    	Menu help = new Menu("Help");
    	menuBar.getMenus().add(help);

    	// On macOS the Help menu starts with a separator.
    	if (OSDetector.isMac()) {
    		help.getItems().addAll(new SeparatorMenuItem());
    	}
    	addDocu(help, "Hyperledger Fabric: A Distributed Operating System for Permissioned Blockchains", "https://arxiv.org/pdf/1801.10228.pdf");
    	addDocu(help, "Welcome - hyperledger-fabricdocs master documentation", "http://hyperledger-fabric.readthedocs.io/en/latest/");
    	addDocu(help, "v1.4.0 Release Notes - January 9, 2019", "https://github.com/hyperledger/fabric/releases/tag/v1.4.0");

    	help.getItems().addAll(new SeparatorMenuItem());
    	addDocu(help, "GitHub hyperledger/fabric/examples", "https://github.com/hyperledger/fabric/tree/release-1.4/examples");
    	addDocu(help, "GitHub hyperledger/fabric-samples", "https://github.com/hyperledger/fabric-samples/");

    	help.getItems().addAll(new SeparatorMenuItem());
    	addDocu(help, "GitHub hyperledger/fabric-sdk-java", "https://github.com/hyperledger/fabric-sdk-java");
    	addDocu(help, "GitHub hyperledger/fabric-sdk-node", "https://github.com/hyperledger/fabric-sdk-node");
    	addDocu(help, "GitHub hyperledger/fabric-sdk-go", "https://github.com/hyperledger/fabric-sdk-go");

    	help.getItems().addAll(new SeparatorMenuItem());
    	addDocu(help, "Stack Overflow [hyperledger-fabric]", "https://stackoverflow.com/questions/tagged/hyperledger-fabric?sort=newest&pageSize=50");
    	addDocu(help, "Hyperledger Fabric Mailinglist", "https://lists.hyperledger.org/g/fabric");
    	addDocu(help, "Hyperledger Chat", "https://chat.hyperledger.org/home");

    	help.getItems().addAll(new SeparatorMenuItem());
    	addDocu(help, "Hyperledger Fabric Open issues", "https://jira.hyperledger.org/projects/FAB/issues");

    	help.getItems().addAll(new SeparatorMenuItem());
    	menuItem = new MenuItem("About Chaincoder...");
    	menuItem.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
        		Chaincoder4.showAbout();
            }
        });
    	help.getItems().addAll(menuItem);
		return menuBar;
    }

    // adds a menu item that opens the given web page
    private static void addDocu(Menu menu, String title, String url) {
    	// A malformed URL is only logged when the item is clicked, and the menu is still built.
    	MenuItem menuitem = new MenuItem(title);
    	menuitem.setOnAction(new EventHandler<ActionEvent>() {
    		public void handle(ActionEvent event) {
    			try {
					Desktop.openWebpage(new URL(url));
				} catch (MalformedURLException e) {
					Log.error(e.toString());
				}
    		}
    	});
    	menu.getItems().addAll(menuitem);
    }
}
