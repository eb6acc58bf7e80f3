/*
 * Shows chaincode API help for the configured chaincode language, built once as a singleton. For
 * Go, a local HTML file is loaded into an Ace editor through MonacoAce; for Java and Node.js, the
 * public Fabric shim ChaincodeStub API page is loaded.
 */
package view;

import core.Config;

import java.io.File;

import util.HtmlView;
import util.MonacoAce;

public class ChaincodeHelpView extends HtmlView {

    private static ChaincodeHelpView instance = null;

    public static void resetInstance() {
        instance = null;
    }

    public static ChaincodeHelpView getInstance() {
        if (instance == null) {
            instance = new ChaincodeHelpView();
        }
        return instance;
    }

    /**
     * The language is checked only when getInstance first builds the view, and nothing is loaded
     * if none of the three matches. resetInstance lets a later getInstance pick up a changed
     * language.
     */
    private ChaincodeHelpView() {
        if (Config.isChaincodeGo()) {
            MonacoAce.loadAce(
                getWebEngine(),
                    Config.sResourcesPathFileSystem + File.separator + "help_go_source_code.html",
                    this, "editor2"
            );
        } else if (Config.isChaincodeJava()) {
            getWebEngine().load("https://fabric-chaincode-java.github.io/release-1.4/api/org/hyperledger/fabric/shim/ChaincodeStub.html");
        } else if (Config.isChaincodeNodeJS()) {
            getWebEngine().load("https://fabric-shim.github.io/release-1.4/fabric-shim.ChaincodeStub.html");
        }
    }

}
