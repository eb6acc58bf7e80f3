/*
 * Drives the CLI view on a network of the project, runs each command link with the peer and
 * channel set in the page, and checks the argument lists recorded for the cli and peer containers
 * and the history links on the page. A second test edits, saves and runs the CLI script and waits
 * for its output. Several checks count occurrences in a recorded file before and after one action,
 * since that record only grows while the test runs.
 */
package jobs;

import core.Chaincoder4;
import core.Config;

import org.junit.jupiter.api.Test;

import view.CLICommandLineView;
import view.CLIView;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** CLI commands built from the form, and the CLI script. */
class CLITest extends App {

    @Test
    void commandsAreBuiltFromTheFormRunAndKeptInTheHistory() throws Exception {
        ChaincodeTest.network("cli");
        run(Chaincoder4::showCLI);
        CLIView view = fx(CLIView::getInstance);
        page(view);
        // Index 1 picks the second peer in the list, which the CORE_PEER_ADDRESS check below
        // expects to be the second organization's peer.
        js(view, "document.getElementById('peer').selectedIndex = 1; document.getElementById('channel').value = 'channel2x3'");
        for (Runnable link : new Runnable[]{view::query, view::invoke, view::version, view::channels, view::status, view::installed,
                view::instantiated, view::getinfo, view::chaincode, view::size}) {
            run(link);
        }
        String cli = ranIn("cli");
        assertTrue(cli.contains("\"CORE_PEER_ADDRESS\": \"peer0.org2.chaincoder.org:7051\""));
        assertTrue(cli.contains("[\"peer\", \"chaincode\", \"query\", \"-C\", \"channel2x3\", \"-n\", \"chaincode1\", \"-c\", \"{\\\"Args\\\":[\\\"get\\\", \\\"dummy\\\"]}\"]"));
        assertTrue(cli.contains("[\"peer\", \"chaincode\", \"invoke\", \"-o\", \"orderer.chaincoder.org:7050\", \"--tls\", \"--cafile\""));
        for (String c : new String[]{"[\"peer\", \"version\"]", "[\"peer\", \"channel\", \"list\"]", "[\"peer\", \"node\", \"status\"]",
                "[\"peer\", \"chaincode\", \"list\", \"--installed\"]", "[\"peer\", \"chaincode\", \"list\", \"--instantiated\", \"-C\", \"channel2x3\"]",
                "[\"peer\", \"channel\", \"getinfo\", \"-c\", \"channel2x3\"]"}) {
            assertTrue(cli.contains(c), c);
        }
        String peer = ranIn("peer0.org2.chaincoder.org");
        assertTrue(peer.contains("[\"ls\", \"-l\", \"/var/hyperledger/production/chaincodes\"]") && peer.contains("[\"du\", \"-h\", \"/var/hyperledger/production/ledgersData\"]"));
        String page = page(view);
        // After the ten links above, the page must hold exactly the history links 0 and 1.
        assertTrue(page.contains("CLIView.history(0)") && page.contains("CLIView.history(1)") && !page.contains("CLIView.history(2)"));

        int shown = dialogs.size();
        run(view::shell);
        run(view::logs);
        // shell and logs each add one not-supported dialog; only the dialogs added since shown are
        // counted, so earlier ones cannot satisfy the check.
        assertEquals(2, dialogs.subList(shown, dialogs.size()).stream().filter(d -> d.startsWith("Not supported on this platform yet")).count());

        js(view, "document.getElementById('channel2').value = 'channel1x2'");
        for (int i = 1; i <= 2; i++) {
            js(view, "document.getElementById('peer2').selectedIndex = " + i);
            run(view::peer2_onchange);
        }
        // Choosing indexes 1 and 2 in turn, each followed by its onchange, appends both peers, one
        // a line, to the field whose entries invoke2 passes as --peerAddresses.
        assertEquals("peer0.org1.chaincoder.org\npeer0.org2.chaincoder.org", fx(() -> view.runJavaScript("document.getElementById('peers').value")));
        run(view::invoke2);
        assertTrue(ranIn("cli").contains("\"-C\", \"channel1x2\", \"-n\", \"chaincode1\", \"--peerAddresses\", \"peer0.org1.chaincoder.org:7051\", \"--peerAddresses\", \"peer0.org2.chaincoder.org:7051\", \"--tlsRootCertFiles\""));

        // Splitting on the quoted word gives one more piece per recorded query; for example, two
        // queries give three pieces, so a single rerun must raise the count by exactly one.
        int queries = ranIn("cli").split("\"query\"").length;
        run(view::history0);
        assertEquals(queries + 1, ranIn("cli").split("\"query\"").length);

        // with eleven entries, the link of the eleventh newest still runs it
        for (int i = 0; i < 8; i++) {
            run(view::query);
        }
        queries = ranIn("cli").split("\"query\"").length;
        // Clicks the link in the page rather than calling a method, so index 10 in its onclick is
        // what reaches the view.
        js(view, "document.querySelector(\"a[onclick='CLIView.history(10)']\").click()");
        assertEquals(queries + 1, ranIn("cli").split("\"query\"").length);

        // over ssh, the channel invoke logs in to its first endorsing peer's host, in the history too
        DeployTest.hosts();
        // bCLIUseDocker is static and outlives this test, so finally restores it even when invoke2
        // fails.
        CLIView.bCLIUseDocker = false;
        try {
            run(view::invoke2);
        } finally {
            CLIView.bCLIUseDocker = true;
        }
        page = page(view);
        // The history must show the ssh login to the first endorsing organization's host and none
        // to the orderer's host.
        assertTrue(page.contains("ssh -t -i \"/keys/chaincoder.pem\" ubuntu@org1.example -t") && !page.contains("ubuntu@orderer.example"));
    }

    @Test
    void scriptIsSavedAndRunWithItsOutputLogged() throws Exception {
        ChaincodeTest.network("script");
        run(Chaincoder4::showCLI);
        CLICommandLineView view = fx(CLICommandLineView::getInstance);
        // Waiting until the editor holds the file's current text keeps the page's own load from
        // overwriting the setValue below.
        editor(view, read(Config.sCLIPath + "/cli.sh"));
        String script = "#!/bin/bash\necho script ran\ndocker exec cli peer channel list\n";
        // Newlines are escaped so the script fits one single-quoted JavaScript string; a single
        // quote in it would end that string early.
        js(view, "editor.setValue('" + script.replace("\n", "\\n") + "')");
        run(view::save);
        assertEquals(script, read(Config.sCLIPath + "/cli.sh"));
        int m = mark();
        run(view::run);
        // Polls the output captured since m until the echo's text appears or the wait times out.
        printed(m, "script ran");
        assertTrue(ranIn("cli").contains("[\"peer\", \"channel\", \"list\"]"));
    }
}
