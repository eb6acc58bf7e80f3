/*
 * Tests the installation page, with the external tools swapped out by pointing Config's static
 * paths elsewhere. The binaries download is served from a local HTTP server. checked waits until
 * the page has loaded and shows its environment heading, and each test calls it before reading the
 * page. The first test reads the reported tools and images, then reloads with an old Java and an
 * old Docker. The second cancels an image pull and expects a later page to pull again. The third
 * covers checksum failure, download progress, MD5 checks and extraction.
 */
package jobs;

import com.sun.net.httpserver.HttpServer;

import core.Config;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.security.MessageDigest;

import javafx.concurrent.Worker;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.Test;

import util.FileSystem;
import util.HTTP;
import util.MD5;

import view.InstallationView;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The installation checks, and the Fabric binaries' download, checksum and extraction. */
class InstallationTest extends App {

    static String checked(InstallationView view) throws Exception {
        // Both conditions are needed: a loaded page whose body does not yet hold the heading is
        // not taken as checked.
        until(() -> view.getWebEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED
                && view.runJavaScript("document.body.innerHTML").toString().contains("Chaincoder Environment"), "installation checks");
        return page(view);
    }

    @Test
    void listsToolsBinariesAndPulledImages() throws Exception {
        project("installation", "go");
        InstallationView view = fx(InstallationView::getCopy);
        String page = checked(view);
        // Opening the page raises the image-pull notice; the text is matched exactly, line break
        // included.
        assertTrue(dialogs.contains("Getting (missing) docker images of Fabric...\nAbout 10 GB to download."));
        for (String s : new String[]{"unzip found", "tar found", "Docker version 20.10.0", "InstallationView.configtxgen()", "InstallationView.cryptogen()",
                "hyperledger/fabric-baseos", "hyperledger/fabric-tools", "openjdk version", "DockerPath = docker"}) {
            assertTrue(page.contains(s), s);
        }
        // With the default Java path the JDK warning must be absent, in contrast to the java8 run
        // below.
        assertFalse(page.contains("JDK &gt;= 11 is required"));
        run(view::configtxgen);
        assertTrue(dialogs.stream().anyMatch(d -> d.startsWith("configtxgen:\n Version: 1.4.0")));

        // These paths are static and shared by every test, so the originals are put back in
        // finally even when an assertion fails.
        String java = Config.sJavaPath;
        String docker = Config.sDockerPath;
        Config.sJavaPath = new File("src/test/resources/java8").getAbsolutePath();
        try {
            assertTrue(checked(fx(InstallationView::getCopy)).contains("JDK &gt;= 11 is required for Java Client SDK"));
            // a major version alone is new enough; an old Docker still gets its page, with the upgrade link
            Config.sJavaPath = new File("src/test/resources/java17").getAbsolutePath();
            Config.sDockerPath = new File("src/test/resources/docker-old").getAbsolutePath();
            page = checked(fx(InstallationView::getCopy));
            assertTrue(page.contains("Docker version 1.13.1") && page.contains("Click here to upgrade to a newer version of Docker."));
            assertTrue(page.contains("openjdk version \"17\"") && !page.contains("JDK &gt;= 11 is required for Java Client SDK"));
        } finally {
            Config.sJavaPath = java;
            Config.sDockerPath = docker;
        }
    }

    @Test
    void aCancelledImagePullLeavesTheNextOneToRun() throws Exception {
        // An empty images map counts no Fabric image as pulled, so opening the page starts a pull.
        write(STATE + "/docker/images.json", "{}");
        String docker = Config.sDockerPath;
        Config.sDockerPath = new File("src/test/resources/docker-slow").getAbsolutePath();
        try {
            fx(InstallationView::getCopy);
            until(() -> InstallationView.alert != null && InstallationView.alert.isShowing()
                    && InstallationView.alert.getTitle().startsWith("Fabric Images Installation"), "image pull");
            // Cancel is pressed through the dialog's own button, so its button handling runs as it
            // would for a user.
            run(() -> ((Button) InstallationView.alert.getDialogPane().lookupButton(ButtonType.CANCEL)).fire());
        } finally {
            Config.sDockerPath = docker;
        }
        // Once the default docker is restored, a fresh page must still pull, and images.json then
        // lists the baseos image.
        checked(fx(InstallationView::getCopy));
        assertTrue(read(STATE + "/docker/images.json").contains("hyperledger/fabric-baseos:latest"));
    }

    @Test
    void binariesAreDownloadedCheckedAndExtracted() throws Exception {
        File packed = new File(APPDATA, "packed");
        // The archive holds a bin folder with the tool files, so extraction later yields
        // configtxgen and cryptogen.
        FileSystem.copyDirectory(new File("stubs/fabric-bin"), new File(packed, "bin"));
        File tarball = new File(APPDATA, "fabric.tar.gz");
        new ProcessBuilder("tar", "czf", tarball.getPath(), "-C", packed.getPath(), "bin").start().waitFor();
        byte[] bytes = Files.readAllBytes(tarball.toPath());
        // Port 0 lets the system pick a free port. The handler answers every path with the
        // tarball's bytes and their exact length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        InstallationView view = fx(InstallationView::getCopy);
        checked(view);
        String archive = Config.sBinariesPath + "/hyperledger-fabric-linux-amd64-1.4.0.tar.gz";

        // Fabric's release server is this machine's: a download whose checksum fails is not kept
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            // Every https URL keeps only its path and is opened on the local server. Other
            // protocols get null and keep their default handlers. The JDK allows this factory to
            // be set only once per JVM.
            protected URLConnection openConnection(URL u) throws IOException {
                return new URL("http://127.0.0.1:" + server.getAddress().getPort() + u.getPath()).openConnection();
            }
        });
        // Output is read from this mark on, so messages printed earlier cannot satisfy the check.
        int m = mark();
        run(view::downloadFabricBinaryInstallation);
        // The served bytes do not pass the checksum the view expects, so the archive is not kept
        // and the failure is printed.
        assertFalse(new File(archive).exists());
        assertTrue(printed(m).contains("MD5 checksum failed"));

        run(() -> {
            // Download progress is read from InstallationView.alert's header, so an alert is
            // created and shown before the download starts.
            InstallationView.alert = new Alert(Alert.AlertType.INFORMATION, "", ButtonType.CANCEL);
            InstallationView.alert.show();
        });
        try {
            HTTP.download("http://127.0.0.1:" + server.getAddress().getPort() + "/fabric.tar.gz", archive, view);
            until(() -> InstallationView.alert.getHeaderText().equals("Downloading Fabric Binaries... 100%"), "progress");
        } finally {
            // The server and the alert are closed even if the wait for 100% times out.
            server.stop(0);
            run(InstallationView.alert::close);
        }
        // This is the MD5 of the served bytes as 32 hex digits. BigInteger drops leading zeros, so
        // a digest starting with 0x0a would print only 31 digits without the %032x padding.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        assertTrue(MD5.checksum(md5, archive));
        assertFalse(MD5.checksum("74e8da101f19eae85737441bdf5fa0f0", archive));

        // The tools folder is removed first, so any executables found afterwards can only come
        // from extracting this archive.
        FileSystem.rmdir(Config.sBinariesToolPath);
        run(view::afterFabricBinaryInstallation);
        assertTrue(new File(Config.sBinariesToolPath, "configtxgen").canExecute());
        assertTrue(new File(Config.sBinariesToolPath, "cryptogen").canExecute());
    }
}
