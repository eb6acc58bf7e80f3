/*
 * Checks the state left after the first start. This covers the setup notice, the data files
 * unpacked under chaincoder_data, an example under examples, and the data folder opened as the
 * project. It then checks the recorded title, that the menu bar has three menus, and that the
 * loaded pages include the navigation and the log panel.
 */
package jobs;

import core.Config;

import java.io.File;

import javafx.scene.control.MenuBar;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The first start unpacks the bundled data and opens the main window. */
class StartTest extends App {

    @Test
    void firstStartUnpacksDataAndShowsMainWindow() throws Exception {
        String home = APPDATA + File.separator + "Chaincoder1";
        assertTrue(dialogs.contains("Post installation setup\nChaincoder will now create its directory."));
        for (String f : new String[]{"bin/res/style.css", "bin/res/css/font-awesome.css", "bin/res/vis/vis.js",
                "bin/res/monaco/min/vs/loader.js", "bin/res/sdk/fabric-sdk-java-1.1.0.jar", "bin/res/project/cli/cli.sh",
                "chaincode/go/chaincode1.go", "network/config.txt"}) {
            assertTrue(new File(home + "/chaincoder_data/" + f).exists(), f);
        }
        // Unpacking must keep cli.sh executable, not merely create it.
        assertTrue(new File(home + "/chaincoder_data/bin/res/project/cli/cli.sh").canExecute());
        assertTrue(new File(home + "/examples/example_node/chaincode/node/chaincode1.js").exists());
        assertEquals(Config.sChaincoderDataPath, startProject);

        assertEquals("chaincoder_data - Chaincoder IDE V1.01 Beta for Hyperledger Fabric V1.4", startTitle);
        assertEquals(3, (int) fx(() -> ((MenuBar) mainWindow().getScene().getRoot().lookup(".menu-bar")).getMenus().size()));
        // navigation, top and bottom
        String pages = fx(App::pages);
        assertTrue(pages.contains("showInstallation()"));
        assertTrue(pages.contains("id=\"mylog\""));
    }
}
