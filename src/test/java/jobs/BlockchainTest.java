/*
 * Opens a Go project, starts its network and the monitor, then drives the blockchain view's
 * newest, oldest, config and numbered-block actions and checks the block editor's text and the
 * commands recorded for the cli container. Each check reads the editor through shown on the FX
 * thread. Counting dialogs before an action tells which dialog that action raised. Removing the
 * cli container at the end shows that a numbered fetch then asks nothing and only prints the
 * error.
 */
package jobs;

import core.Chaincoder4;

import org.junit.jupiter.api.Test;

import view.BlockView;
import view.BlockchainView;
import util.Shell;

import view.NetworkView;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Blocks are fetched and decoded in the cli container and shown in the block editor. */
class BlockchainTest extends App {

    /**
     * Reads the block editor's text by script on the FX thread; it needs the editor page loaded,
     * which the test waits for with editor(block, "") first.
     */
    static String shown(BlockView block) throws Exception {
        return (String) fx(() -> block.runJavaScript("editor.getValue()"));
    }

    @Test
    void newestOldestConfigAndNumberedBlocksShowInTheBlockEditor() throws Exception {
        project("blocks", "go");
        run(fx(NetworkView::getInstance)::start_network);
        run(Chaincoder4::showMonitor);
        BlockchainView view = fx(BlockchainView::getInstance);
        BlockView block = fx(BlockView::getInstance);
        page(view);
        editor(block, "");

        // channel1x2: created, two anchor peer updates, chaincode instantiated
        run(view::newest);
        assertTrue(shown(block).contains("\"number\": \"3\"") && shown(block).contains("peer chaincode instantiate"));
        run(view::oldest);
        assertTrue(shown(block).contains("\"number\": \"0\"") && shown(block).contains("peer channel create"));
        run(view::config);
        assertTrue(shown(block).contains("\"number\": \"2\"") && shown(block).contains("Org2MSPanchors_channelchannel1x2.tx"));
        // The dialog count before number is the index of the first dialog that number raises, so
        // get(shown) is its block prompt, answered with OK.
        int shown = dialogs.size();
        run(view::number);
        assertTrue(dialogs.get(shown).startsWith("Fetch a block"));
        assertTrue(shown(block).contains("\"number\": \"3\""));
        assertTrue(ranIn("cli").contains("[\"peer\", \"channel\", \"fetch\", \"3\", \"-o\", \"orderer.chaincoder.org:7050\""));
        assertTrue(ranIn("cli").contains("[\"configtxlator\", \"proto_decode\", \"--type\", \"common.Block\", \"--input\", \"./last.block\"]"));

        // without the cli container there is no height, so no block to choose: the answer is shown
        Shell.run("docker rm -f cli");
        shown = dialogs.size();
        int m = mark();
        run(view::number);
        // With no cli there is no height to read, so number raises no dialog and only prints the
        // error.
        assertEquals(shown, dialogs.size());
        printed(m, "Error: No such container: cli");
    }
}
