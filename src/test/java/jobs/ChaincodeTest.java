/*
 * Covers the chaincode editor on a local network and over ssh: editing, saving, undo and redo,
 * compiling in the chaincode container, installing and upgrading, and moving the cursor to
 * compiler and upgrade errors. network builds the setup that CLITest also uses, and shown opens
 * the editor and waits until it holds the base chaincode file. Tests that swap Config.sDockerPath
 * or the top view's switch restore them in finally, because those values outlive the test. The
 * last test checks the version parsing alone, without the UI.
 */
package jobs;

import core.Chaincoder4;
import core.Config;
import core.Docker;

import java.io.File;

import org.junit.jupiter.api.Test;

import util.Shell;

import view.ChaincodeHelpView;
import view.ChaincodeView;
import view.ConfigView;
import view.NetworkView;
import view.TopView;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The chaincode editor loads, saves, builds and installs through the stand-ins. */
class ChaincodeTest extends App {

    /** The project's compose containers up, with chaincode1 1.0 installed on every peer. */
    static String network(String name) throws Exception {
        String path = project(name, "go");
        // The compose files are generated from the project's network before Docker.upDontShow,
        // which uses them.
        ConfigView.generateFile_docker_compose_base_yaml();
        ConfigView.generateFile_docker_compose_cli_yaml();
        Docker.upDontShow();
        // Installing 1.0 must report success; the upgrade checks below expect the next version,
        // 2.0.
        assertTrue(fx(NetworkView::getInstance).peer_chaincode_install2("1.0"));
        return path;
    }

    static ChaincodeView shown() throws Exception {
        run(Chaincoder4::showChaincode);
        ChaincodeView view = fx(ChaincodeView::getInstance);
        // Later scripts act on the loaded chaincode only because this waits until the page's text
        // matches the file on disk.
        editor(view, read(Config.sChaincodePath + "/" + Config.sChaincodeBaseFileName));
        return view;
    }

    @Test
    void editorLoadsSavesBuildsAndUpgradesOnTheLocalNetwork() throws Exception {
        String file = network("chaincode") + "/chaincode/go/chaincode1.go";
        ChaincodeView view = shown();
        ChaincodeHelpView help = fx(ChaincodeHelpView::getInstance);
        loaded(help);
        // The help page fills editor2 on its own; a Go call in it shows the help matches the
        // project's language.
        until(() -> (Boolean) help.runJavaScript("typeof editor2 !== 'undefined' && editor2.getValue().indexOf('stub.PutState') >= 0"), "Go help");

        String text = read(file);
        // The undo stops around the edit make it a single undo step, so undo below restores
        // exactly the text before it.
        js(view, "editor.pushUndoStop(); editor.executeEdits('test', [{range: new monaco.Range(1, 1, 1, 1), text: '// edited\\n'}]); editor.pushUndoStop()");
        run(view::save);
        assertEquals("// edited\n" + text, read(file));
        run(view::undo);
        assertEquals(text, fx(() -> view.runJavaScript("editor.getValue()")));
        run(view::redo);
        assertEquals("// edited\n" + text, fx(() -> view.runJavaScript("editor.getValue()")));
        run(view::find_replace);

        int m = mark();
        run(view::compile);
        printed(m, "Finished compilation.");
        assertTrue(ranIn("chaincode").contains("[\"go\", \"build\", \"-o\", \"chaincode1\"]"));
        // The saved edit must reach the Go source folder in the chaincode container's recorded
        // file system before the build.
        assertEquals("// edited\n" + text, read(STATE + "/docker/containers/chaincode/fs/opt/gopath/src/chaincode/chaincode1.go"));

        m = mark();
        run(view::install_instantiate);
        printed(m, "Finished Upgrading.");
        String cli = ranIn("cli");
        // network installed 1.0, so the upgrade installs 2.0.
        assertTrue(cli.contains("\"install\", \"-n\", \"chaincode1\", \"-v\", \"2.0\""));
        assertTrue(cli.contains("\"upgrade\", \"-o\", \"orderer.chaincoder.org:7050\""));
    }

    @Test
    void deployRemoteInstallsAndUpgradesOverSSH() throws Exception {
        project("remote", "go");
        DeployTest.hosts();
        ChaincodeView view = shown();
        // A new TopView titled Chaincode shows the switch; setting it to Deploy makes
        // install_instantiate work over ssh on the hosts from ssh.txt.
        TopView top = fx(TopView::new);
        loaded(top);
        run(() -> top.setTitle("Chaincode"));
        until(() -> (Boolean) top.runJavaScript("document.getElementById('ChaincodeSwitch') != null"), "chaincode switch");
        js(top, "document.getElementById('ChaincodeSwitch').value = 'Deploy'");
        run(top::ChaincodeSwitch_onchange);
        try {
            int m = mark();
            run(view::install_instantiate);
            printed(m, "Finished Upgrading.");
        } finally {
            // Setting the switch back to Docker keeps later tests deploying locally.
            js(top, "document.getElementById('ChaincodeSwitch').value = 'Docker'");
            run(top::ChaincodeSwitch_onchange);
        }
        // Each remote step appears in a different host's record: the copied source, the install
        // and the upgrade run from the orderer's host.
        assertTrue(DeployTest.copied("org2.example", "chaincode/go/chaincode1.go").startsWith("package main"));
        assertTrue(DeployTest.commands("org3.example").contains("/bin/peer chaincode install -n chaincode1 -v 1.0 -p github.com/chaincode/go"));
        assertTrue(DeployTest.commands("orderer.example").contains("/bin/peer chaincode upgrade -o orderer.chaincoder.org:7050 --tls --cafile"));
    }

    @Test
    void compilerErrorsPutTheCursorOnTheirLineAndColumn() throws Exception {
        project("broken", "go");
        ChaincodeView view = shown();
        String docker = Config.sDockerPath;
        // For this one compile the Docker path points at the gobuild-error folder, whose build
        // answer carries a position in the file.
        Config.sDockerPath = new File("src/test/resources/gobuild-error").getAbsolutePath();
        try {
            run(view::compile);
        } finally {
            Config.sDockerPath = docker;
        }
        assertEquals("16 5", fx(() -> view.runJavaScript("editor.getPosition().lineNumber + ' ' + editor.getPosition().column")));

        // an answer without a position, here from no chaincode container, is only logged
        Shell.run("docker rm -f chaincode");
        int m = mark();
        run(view::compile);
        String log = fx(() -> printed(m));
        // An answer with no position leaves the cursor alone, and the missing success line shows
        // the compile stopped at the error.
        assertTrue(log.contains("Error: No such container: chaincode") && !log.contains("Finished compilation."));
    }

    @Test
    void upgradeBuildErrorsPutTheCursorOnTheirLineAndColumn() throws Exception {
        network("upgrade");
        ChaincodeView view = shown();
        String docker = Config.sDockerPath;
        // the peer's answer comes while the upgrade is still checked for its container's logs
        Config.sDockerPath = new File("src/test/resources/docker-slow").getAbsolutePath();
        int m = mark();
        try {
            run(view::install_instantiate);
        } finally {
            Config.sDockerPath = docker;
        }
        // The cursor moves after run has returned, so the position is polled for up to 20 seconds
        // instead of checked once.
        until(() -> "16 5".equals(view.runJavaScript("editor.getPosition().lineNumber + ' ' + editor.getPosition().column")), "cursor on the build error", 20000);
        assertFalse(printed(m).contains("Finished Upgrading."));
    }

    @Test
    void nextVersionFollowsTheHighestInstalledOne() {
        // An empty answer, or one with no Name lines, gives 0.0.
        assertEquals("0.0", ChaincodeView.getOldVersion(""));
        assertEquals("0.0", ChaincodeView.getOldVersion("Get installed chaincodes on peer:\nError: no such container: cli\n"));
        // The highest version among the lines wins, 2.3 over 1.0 and 2.0, whatever the path.
        assertEquals("2.3", ChaincodeView.getOldVersion("Get installed chaincodes on peer:\n"
                + "Name: chaincode1, Version: 1.0, Path: github.com/chaincode/go, Id: 8a1f\n"
                + "Name: chaincode1, Version: 2.3, Path: github.com/chaincode/go, Id: 77c0\n"
                + "Name: chaincode1, Version: 2.0, Path: /opt/gopath/src/github.com/chaincode/node, Id: 0b12\n"));
        // A single Name line without the header line still parses, giving 3.0.
        assertEquals("3.0", ChaincodeView.getOldVersion("Name: chaincode1, Version: 3.0, Path: /opt/gopath/src/github.com/chaincode/node, Id: 0b12\n"));
    }
}
