package jobs;

import core.Chaincoder4;
import core.Config;

import java.io.File;

import org.junit.jupiter.api.Test;

import view.ConfigView;
import view.SDKJavaView;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Java SDK client compiles against the bundled jars and runs with its eight arguments. */
class SDKTest extends App {

    @Test
    void clientIsSavedBuiltAndRun() throws Exception {
        String path = project("sdk", "go");
        ConfigView.generateFile_crypto_config_yaml();
        new ProcessBuilder(Config.sCryptogenPath, "generate", "--config=" + path + "/network/crypto-config.yaml", "--output=" + path + "/network/crypto-config").start().waitFor();
        run(Chaincoder4::showSDKJava);
        SDKJavaView view = fx(SDKJavaView::getInstance);
        String file = path + "/sdk/java/JavaSDKClient.java";
        editor(view, read(file));
        js(view, "editor.setValue(editor.getValue() + '// saved\\n')");
        run(view::save);
        assertTrue(read(file).endsWith("}\n// saved\n"));

        // javac's note on an unchecked call is no error: the client is built, and run below
        js(view, "editor.setValue(editor.getValue() + 'class Unchecked { void add(java.util.List l) { l.add(1); } }\\n')");
        run(view::compile);
        assertTrue(new File(path + "/sdk/java/JavaSDKClient.class").exists() && new File(path + "/sdk/java/Unchecked.class").exists());

        // crypto-config path, organizations, orderers, peers, addresses, channels, policies, chaincode id
        int m = mark();
        run(view::run);
        printed(m, "getConfigBlock for channel channel1x2 failed with peer peer0.org");
        assertTrue(printed(m).contains("Connection refused: localhost/127.0.0.1:7051") || printed(m).contains("Connection refused: localhost/127.0.0.1:7151"));

        DeployTest.hosts();
        m = mark();
        run(view::deployment);
        printed(m, "sdk/deploy/crypto-config/peerOrganizations/org1.chaincoder.org/users/Admin@org1.chaincoder.org/msp/signcerts/Admin@org1.chaincoder.org-cert.pem");
    }
}
