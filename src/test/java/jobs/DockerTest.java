/*
 * Tests the Docker view and the network teardown, using containers kept as folders under the test
 * state directory. The first test brings up the project's compose network and reads the view's
 * page for each container's links and a port mapping. It then checks that Shell and Logs only
 * raise a notice, and that stopping from the top view leaves no container. The second test seeds
 * container.json files and an images.json map, runs the teardown and checks what survives.
 */
package jobs;

import core.Docker;

import org.junit.jupiter.api.Test;

import util.FileSystem;

import view.ConfigView;
import view.DockerView;
import view.TopView;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The containers are listed, Stop Network removes them, Shell and Logs need a terminal. */
class DockerTest extends App {

    @Test
    void containersAreListedAndStopRemovesThem() throws Exception {
        project("docker", "go");
        FileSystem.rmdir(STATE + "/docker/containers");
        ConfigView.generateFile_docker_compose_base_yaml();
        ConfigView.generateFile_docker_compose_cli_yaml();
        Docker.upDontShow();
        DockerView view = fx(DockerView::new);
        String page = page(view);
        for (String c : new String[]{"orderer.chaincoder.org", "peer0.org2.chaincoder.org", "cli", "chaincode"}) {
            // Quotes inside the page's onclick calls appear as &quot; entities, and the container
            // name is passed as the assertion message.
            assertTrue(page.contains("DockerView.shell(&quot;" + c + "&quot; )") && page.contains("DockerView.logs(&quot;" + c + "&quot; )"), c);
        }
        assertTrue(page.contains("0.0.0.0:7151-&gt;7051/tcp"));

        // Only dialogs raised from here on are compared. With 3 earlier dialogs, for example,
        // subList(3, 5) holds exactly the two notices from shell and logs.
        int shown = dialogs.size();
        run(() -> view.shell("cli"));
        run(() -> view.logs("cli"));
        assertEquals("[Not supported on this platform yet\nSorry., Not supported on this platform yet\nSorry.]",
                dialogs.subList(shown, dialogs.size()).toString());

        TopView top = fx(TopView::new);
        run(top::DockerView_stop);
        assertEquals("", containers());
    }

    /** A container of the stand-in, as its state folder holds it. */
    static void container(String name, String image) throws Exception {
        // The id is derived from the name's hash, so a name always yields the same id; ports and
        // command are left empty.
        write(STATE + "/docker/containers/" + name + "/container.json",
                "{\"id\": \"" + Math.abs(name.hashCode()) + "\", \"image\": \"" + image + "\", \"ports\": \"\", \"command\": \"\"}");
    }

    @Test
    void downRemovesChaincodeContainersAndImagesOnly() throws Exception {
        project("down", "go");
        FileSystem.rmdir(STATE + "/docker/containers");
        // The expected listing below keeps only the example.com chaincode container and the
        // unrelated one, so both chaincoder.org and bank.example chaincode containers must be
        // removed.
        container("dev-peer0.org1.chaincoder.org-chaincode1-2.0", "dev-peer0.org1.chaincoder.org-chaincode1-2.0-4c1f:latest");
        container("dev-peer0.org1.bank.example-chaincode1-1.0", "dev-peer0.org1.bank.example-chaincode1-1.0-9d9d:latest");
        container("dev-peer0.org1.example.com-mycc-1.0", "dev-peer0.org1.example.com-mycc-1.0-77aa:latest");
        container("postgres", "postgres:15");
        write(STATE + "/docker/images.json", "{\"dev-peer0.org1.chaincoder.org-chaincode1-2.0-4c1f:latest\": \"4c1f\", "
                + "\"dev-peer0.org1.example.com-mycc-1.0-77aa:latest\": \"77aa\", \"hyperledger/fabric-peer:latest\": \"9e01\", \"postgres:15\": \"5f5f\"}");
        // In images.json only the 4c1f entry, the removed chaincoder.org image, may go. The
        // bank.example image has no entry, and the rest must stay.
        Docker.downDontShow();
        assertEquals("dev-peer0.org1.example.com-mycc-1.0 dev-peer0.org1.example.com-mycc-1.0-77aa:latest\npostgres postgres:15\n", containers());
        String images = read(STATE + "/docker/images.json");
        assertFalse(images.contains("4c1f"));
        assertTrue(images.contains("77aa") && images.contains("9e01") && images.contains("5f5f"));
    }
}
