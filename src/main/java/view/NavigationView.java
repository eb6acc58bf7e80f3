/*
 * Builds a dark side bar of nine icon links and forwards each click to the matching Chaincoder4
 * show method. Every link's onclick calls a JavaScript object named after this class's simple
 * name. The method names written in the markup must therefore match the public methods below.
 */
package view;

import core.Chaincoder4;
import core.Config;

import util.HtmlView;

public class NavigationView extends HtmlView {

    public NavigationView() {

        // Rows appear top to bottom in the order written: Installation, Config, Network, Docker,
        // Chaincode, CLI, Blockchain, SDK, Deploy. The Blockchain link calls showMonitor and the
        // SDK link calls showSDKJava, so labels and method names differ there.
        init("<html><head> "
                + "<style> "
                + "* {\n"
                + "   -webkit-user-select: none;\n"
                + "}"
                + "/* unvisited link */\n"
                + "a:link {\n"
                + "    font-family: Arial; font-size: 12px;\n"
                + "   text-decoration: none;"
                + "color: Snow;\n"
                + "}\n"
                + "\n"
                + "/* visited link */\n"
                + "a:visited {\n"
                + "   text-decoration: none; color: Snow;\n"
                + "}\n"
                + "\n"
                + "/* mouse over link */\n"
                + "a:hover {\n"
                + "  text-decoration: none;  color: Snow ;\n"
                + "}\n"
                + "\n"
                + "/* selected link */\n"
                + "a:active {\n"
                + "   text-decoration: none; color: White ;\n"
                + "}"
                + "</style> "
                + "<link rel='stylesheet' href='file://" + Config.sResourcesPathURL + "/css/font-awesome.css'>"
                + "</head><body bgcolor='#343434'>"
                + "<table border='0'>"
                + "<tr>"
                + "<td align='center'><a href=\"#\" onclick=\"" + getClass().getSimpleName() + ".showInstallation()\"><i class=\"fa fa-check fa-2x\"></i><br>Installation<br><br></a></td>"
                + "</tr>"
                + "<tr>"
                + "<td align='center'><a href=\"#\" onclick=\"" + getClass().getSimpleName() + ".showConfig()\"><i class=\"fa fa-address-card fa-2x\"></i><br>Config<br><br></a></td>"
                + "</tr>"
                + "<tr>"
                + "<td align='center'><a href=\"#\" onclick=\"" + getClass().getSimpleName() + ".showNetwork()\"><i class=\"fa fa-cogs fa-2x\"></i><br>Network<br><br></a></td>"
                + "</tr>"
                + "<tr>"
                + "<td align='center'><a href=\"#\" onclick=\"" + getClass().getSimpleName() + ".showDocker()\"><i class=\"fa fa-bars fa-2x\"></i><br>Docker<br><br></a></td>"
                + "</tr>"
                + "<tr>"
                + "<td align='center'><a href=\"#\" onclick=\"" + getClass().getSimpleName() + ".showChaincode()\"><i class=\"fa fa-code fa-2x\"></i><br>Chaincode<br><br></a></td>"
                + "</tr>"
                + "<tr>"
                + "<td align='center'><a href=\"#\" onclick=\"" + getClass().getSimpleName() + ".showCLI()\"><i class=\"fa fa-commenting fa-2x\"></i><br>CLI<br><br></a></td>"
                + "</tr>"
                + "<tr>"
                + "<td align='center'><a href=\"#\" onclick=\"" + getClass().getSimpleName() + ".showMonitor()\"><i class=\"fa fa-database fa-2x\"></i><br>Blockchain<br><br></a></td>"
                + "</tr>"
                + "<tr>"
                + "<td align='center'><a href=\"#\" onclick=\"" + getClass().getSimpleName() + ".showSDKJava()\"><i class=\"fa fa-play-circle fa-2x\"></i><br>SDK<br><br></a></td>"
                + "</tr>"
                + "<tr>"
                + "<td align='center'><a href=\"#\" onclick=\"" + getClass().getSimpleName() + ".showDeploy()\"><i class=\"fa fa-share-alt fa-2x\"></i><br>Deploy<br><br></a></td>"
                + "</tr>"
                + "</body></html>");
    }

    /**
     * Each method below only forwards to the Chaincoder4 method of the same name. Renaming one
     * also requires renaming the onclick text that calls it, since that text is matched by name.
     */
    public void showInstallation() {
        Chaincoder4.showInstallation();
    }

    public void showConfig() {
        Chaincoder4.showConfig();
    }

    public void showNetwork() {
        Chaincoder4.showNetwork();
    }

    public void showDocker() {
        Chaincoder4.showDocker();
    }

    public void showCLI() {
        Chaincoder4.showCLI();
    }

    /**
     * Reached from the link labelled Blockchain.
     */
    public void showMonitor() {
        Chaincoder4.showMonitor();
    }

    public void showChaincode() {
        Chaincoder4.showChaincode();
    }

    /**
     * Reached from the link labelled SDK.
     */
    public void showSDKJava() {
        Chaincoder4.showSDKJava();
    }

    public void showSDKJava2() {
        Chaincoder4.showSDKJava2();
    }

    public void showDeploy() {
        Chaincoder4.showDeploy();
    }

}
