/*
 * Checks the local toolchain, fetches and unpacks the Fabric command-line tools, offers to pull
 * the Fabric Docker images, and renders everything as an HTML status page. Construction queues
 * `init` on the JavaFX thread. `init` probes Java, javac, unzip, tar, ssh, scp and Docker through
 * `Shell.run` and stores each result as an HTML fragment in a field. If the tools directory is
 * absent, it downloads the platform archive in a background Task behind a modal progress dialog,
 * then `afterFabricBinaryDownload` extracts it the same way and builds the page from the stored
 * fragments. The static `alert` is shared by both dialogs and by `progressInfo`, which updates it
 * from worker threads.
 */
package view;

import core.Config;
import core.Docker;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ProgressIndicator;

import util.Desktop;
import util.FileSystem;
import util.HTML;
import util.HTTP;
import util.HtmlView;
import util.Log;
import util.MD5;
import util.OSDetector;
import util.Shell;

public class InstallationView extends HtmlView {
    
    /**
     * Set by `getCopy` and cleared by `resetInstance`; those two methods are the only ones here
     * that touch it.
     */
    private static InstallationView instance = null;
    
    public static void resetInstance() {
        instance = null;
    }
    
    /**
     * Always builds a fresh view, which reruns every probe and may start downloads, and stores it
     * in `instance` before returning it.
     */
    public static InstallationView getCopy() {
        
        instance = new InstallationView();
        
        return instance;
    }
    
    /**
     * Each of these holds an HTML fragment for one page section. `init` fills the tool probes, and
     * `afterFabricBinaryDownload` fills `binaries` and `images` and then renders them all.
     */
    private String java = "";
    private String javac = "";
    private String node = "";
    private String npm = "";
    private String unzip = "";
    private String tar = "";
    private String ssh = "";
    private String scp = "";
    private String docker = "";
    private String binaries = "";
    private String images = "";
    
    /**
     * Holds the dialog most recently created by the download or installation method.
     * `progressInfo` changes its header, so the change always lands on whichever dialog is open at
     * the time.
     */
    public static Alert alert;
    
    public InstallationView() {
        
        // `init` is queued instead of called directly because it opens dialogs with `showAndWait`,
        // which JavaFX allows only on its application thread. Until it runs, the view has no
        // content from this class.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }
    
    private void init() {
        
        // Java and javac are probed only in the full version with the Java SDK selected. Otherwise
        // both stay empty and the Java section is left off the page.
        if (Config.bFullVersion&&Config.isSDKJava()) {
            java = Shell.run(Shell.esc(Config.sJavaPath)+" -version");
            // Output from either JDK family is accepted. Anything else blanks the Java entry in
            // the else branch.
            if (java.contains("java version \"")||java.contains("openjdk version \"")) {
                //exclude oracle 1.8, openjdk 1.7
                int n = java.indexOf(" version \"");
                if (n >= 0) {
                    n += " version \"".length();
                    int n2 = java.indexOf("\"",n);
                    if (n2 >= 0) {
                        // Dots are dropped so versions compare as integers: "11.0.2" gives 1102
                        // (passes), "1.8.0_201" gives "180_201", cut at '_' to 180 (fails the 1100
                        // bound). A major version alone, such as "17", counts as 1700.
                        String version = java.substring(n,n2);
                        version = (version.matches("[0-9]+") ? version + "00" : version)
                        .replace(".","")
                        ;
                        if (version.contains("_")) {
                            version = version.substring(0,version.indexOf("_"));
                        }
                        // A "-internal" build suffix becomes "00": "9-internal" gives "900", which
                        // fails the 1100 bound.
                        version=version.replace("-internal","00");
                        try {
                            
                            // Below 1100, the output is shown in red with an upgrade link for the
                            // "java" action; otherwise it is kept as it is, followed by spacing.
                            if (Integer.parseInt(version) < 1100) {
                                java = HTML.font_color_red(java) + "<br>"
                                + HTML.a_href(this, "java", "JDK >= 11 is required for Java Client SDK, if you want to use it. Click here to upgrade to a newer version of Java (JDK).<br><br>");
                            } else {
                                java += "<br><br>";
                            }
                            
                        } catch (NumberFormatException e) {
                            // If the cleaned version still isn't numeric, the output stays
                            // unformatted and only the parse error is logged.
                            Log.error(e.toString());
                        }
                    }
                }
            } else {
                java = "";
            }
            javac = Shell.run(Shell.esc(Config.sJavacPath)+" -version");
            if (javac.contains("javac ")) {
                //exclude oracle 1.8, openjdk 1.7
                // "javac 17.0.15" or "javac 1.8.0_201": the version runs to the end of the line.
                int n = javac.indexOf("javac ");
                if (n >= 0) {
                    n += "javac ".length();
                    // The version must end in a newline. Output without one skips the check and is
                    // shown unformatted.
                    int n2 = javac.indexOf("\n",n);
                    if (n2 >= 0) {
                        String version = javac.substring(n,n2);
                        version = (version.matches("[0-9]+") ? version + "00" : version)
                        .replace(".","")
                        ;
                        if (version.contains("_")) {										version = version.substring(0,version.indexOf("_"));
                        }
                        version=version.replace("-internal","00");
                        try {
                            
                            // Same cut at '_' and same 1100 bound as for java: "javac 1.8.0_201"
                            // gives 180, which fails.
                            if (Integer.parseInt(version) < 1100) {
                                javac =
                                HTML.font_color_red(javac)
                                + "<br>"
                                + HTML.a_href(this, "java", "JDK >= 11 is required. Click here to upgrade to a newer version of Java (JDK).<br><br>");
                            }  else {
                                javac += "<br><br>";
                            }
                        } catch (NumberFormatException e) {
                            Log.error(e.toString());
                        }
                    }
                }
            } else {
                // Output without "javac " is shown in red with a download link instead of a
                // version check.
                javac =
                HTML.font_color_red(javac)
                + "<br>"
                + HTML.a_href(this, "java", "JDK >= 11 is required for Java Client SDK, if you want to use it. Click here to download Java (JDK), if you want to use the Fabric Java SDK for client development.");
            }
        }
        
        if (!OSDetector.isWindows()) {
            // unzip runs with no arguments, and output mentioning "unzip" is taken as installed
            // and replaced by a short message. Otherwise the configured path and the output are
            // shown in red. This probe is skipped on Windows, where the UNZIP section is also left
            // off the page.
            unzip = Shell.run(Shell.esc(Config.sUnzipPath));
            if (!unzip.contains("unzip") && !ssh.contains("unzip:")) {
                unzip = HTML.font_color_red(Config.sUnzipPath + " " + unzip);
            } else {
                unzip = "unzip found";
            }
        }
        
        // tar is probed on every platform, since the downloaded archive is extracted with it.
        tar = Shell.run(Shell.esc(Config.sTarPath));
        if (!tar.contains("tar") && !ssh.contains("tar:")) {
            tar = HTML.font_color_red(Config.sTarPath + " " + tar);
        } else {
            tar = "tar found";
        }
        
        if (Config.bFullVersion) {
            // ssh and scp run with no arguments and are judged by their usage text: "ssh" or
            // "usage" for ssh, "scp " for scp. Both are probed and shown only in the full version.
            ssh = Shell.run(Shell.esc(Config.sSSHPath));
            if (!ssh.contains("ssh") && !ssh.contains("usage")) {
                ssh = HTML.font_color_red(Config.sSSHPath + " " + ssh);
            } else {
                ssh = "ssh found";
            }
            
            scp = Shell.run(Shell.esc(Config.sSCPPath));
            if (!scp.contains("scp ")) {
                scp = HTML.font_color_red(Config.sSCPPath + " " + scp);
            } else {
                scp = "scp found";
            }
        }
        
        // "Docker version 20.10.7, build ..." gives "20", the text between the prefix and the
        // first dot, which passes. "1.13.1" gives "1", below 17, so the output turns red with an
        // upgrade link.
        docker = Shell.run(Shell.esc(Config.sDockerPath) + " --version");
        if (!docker.contains("Docker version ")) {
            // Missing or unrecognised Docker output doesn't stop `init`; the binary setup below
            // still runs.
            docker = HTML.font_color_red(docker) + "<br>" + HTML.a_href(this, "docker", "Click here to download Docker.");
        } else {
            int n = docker.indexOf("Docker version ");
            if (n >= 0) {
                n += "Docker version ".length();
                int n2 = docker.indexOf(".",n);
                if (n2 >= 0) {
                    String version = docker.substring(n,n2);
                    try {
                        
                        if (Integer.parseInt(version) < 17) {
                            docker =
                            HTML.font_color_red(docker)
                            + "<br>"
                            + HTML.a_href(this, "docker", "Click here to upgrade to a newer version of Docker.");
                            // Returning here skips the binary setup; the page is still built, with
                            // the upgrade link.
                            afterFabricBinaryDownload();
                            return;
                        }
                    } catch (NumberFormatException e) {
                        // When the major version isn't numeric, the Docker output is kept
                        // unformatted and setup continues.
                        Log.error(e.toString());
                    }
                }
            }
        }
        
        // If the binaries directory can't be created, `init` returns before
        // `afterFabricBinaryDownload`, so no page content is set.
        if (!FileSystem.directoryExists(Config.sBinariesPath)) {
            if (!FileSystem.mkdir(Config.sBinariesPath)) {
                Log.error(
                "Could not create bin directory within installation directory of Chaincoder: "+
                Config.sBinariesPath);
                return;
            }
        }
        
        // The download runs only when the extracted tools directory is missing. The `showAndWait`
        // inside it blocks here until the dialog closes, so extraction starts only after the
        // download task has ended.
        if (!FileSystem.directoryExists(Config.sBinariesToolPath)) {
            downloadFabricBinaryInstallation();
        }
        
        afterFabricBinaryDownload();
    }
    
    /**
     * Callable from any thread, because the header change is posted to the JavaFX thread. It reads
     * the static `alert` when the posted code runs, so `alert` must be set by then.
     */
    public static void progressInfo(String s) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                alert.setHeaderText(s);
            }
        });
    }
    
    /**
     * Returns this platform's archive name with a leading separator, ready to append to
     * `Config.sBinariesPath`. On any other platform it returns "".
     */
    private static String getBinaryName() {
        if (OSDetector.isMac())
        return File.separator+"hyperledger-fabric-darwin-amd64-1.4.0.tar.gz";
        if (OSDetector.isWindows())
        return File.separator+"hyperledger-fabric-windows-amd64-1.4.0.tar.gz";
        if (OSDetector.isLinux())
        return File.separator+"hyperledger-fabric-linux-amd64-1.4.0.tar.gz";
        return "";
    }
    
    /**
     * Returns false only when the archive exists and its digest differs from the one expected for
     * the platform; in that case the archive is deleted first. A missing archive, a match, or a
     * digest error (which is only logged) all give true.
     */
    private static boolean md5check() {
        boolean b = true;
        
        String sBinary = "";
        String md5 = "";
        
        if (OSDetector.isMac()) {
            sBinary = getBinaryName();
            md5 = "762a1ea9f0b13b33e2c4f9d0c3ffa3e5";
        } else if (OSDetector.isWindows()) {
            sBinary = getBinaryName();
            md5 = "207bf822ca79fca6b6ef31e071a5569a";
        } else if (OSDetector.isLinux()) {
            sBinary = getBinaryName();
            md5 = "74e8da101f19eae85737441bdf5fa0f0";
        }
        
        // With no archive yet there is nothing to verify, so `b` stays true and the caller's
        // `fileExists` test triggers the download.
        if (FileSystem.fileExists(Config.sBinariesPath+sBinary)) {
            progressInfo("MD5 checksum...");
            try {
                if (!MD5.checksum(md5,Config.sBinariesPath+sBinary)) {
                    Log.error("MD5 checksum failed... deleting downloaded file. Retry download again...");
                    FileSystem.delete(Config.sBinariesPath+sBinary);
                    b = false;
                }
            } catch (NoSuchAlgorithmException e) {
                Log.error(e.toString());
            } catch (IOException e) {
                Log.error(e.toString());
            }
        }
        return b;
    }
    
    public void downloadFabricBinaryInstallation() {
        
        // Each call replaces the shared static `alert`, which redirects `progressInfo` to this
        // dialog.
        alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("Fabric Binary Download");
        alert.setHeaderText("Preparing...");
        alert.setContentText("");
        
        ProgressIndicator progressIndicator = new ProgressIndicator();
        alert.setGraphic(progressIndicator);
        // The default button is replaced by Cancel alone, so the user can only cancel. In every
        // other case, the task's handlers close the dialog.
        alert.getButtonTypes().clear();
        alert.getDialogPane().getButtonTypes().add(ButtonType.CANCEL);
        
        // Captured so the anonymous task can pass this view to `HTTP.download`.
        InstallationView view = this;
        
        Task<Void> task = new Task<Void>() {
            @Override protected Void call() throws InterruptedException
            {
                
                
                // This is the task's only cancellation check, made once before any verification or
                // download.
                if (!isCancelled()) {
                    
                    boolean b = InstallationView.md5check();
                    
                    
                    
                    // The download happens when the archive is absent or failed verification
                    // (`md5check` has already deleted it), so a valid archive from an earlier run
                    // is reused.
                    if ((!FileSystem.fileExists(Config.sBinariesPath+InstallationView.getBinaryName()))
                    ||
                    !b) {
                        Log.clear();
                        Log.info("Downloading binaries of Fabric... about 30 MB to download from https://nexus.hyperledger.org");
                        if (OSDetector.isMac())
                        HTTP.download("https://nexus.hyperledger.org/content/repositories/releases/org/hyperledger/fabric/hyperledger-fabric/darwin-amd64-1.4.0/hyperledger-fabric-darwin-amd64-1.4.0.tar.gz",
                        Config.sBinariesPath+InstallationView.getBinaryName(),view);
                        else
                        if (OSDetector.isWindows())
                        HTTP.download("https://nexus.hyperledger.org/content/repositories/releases/org/hyperledger/fabric/hyperledger-fabric/windows-amd64-1.4.0/hyperledger-fabric-windows-amd64-1.4.0.tar.gz",
                        Config.sBinariesPath+InstallationView.getBinaryName(),view);
                        else if (OSDetector.isLinux())
                        HTTP.download("https://nexus.hyperledger.org/content/repositories/releases/org/hyperledger/fabric/hyperledger-fabric/linux-amd64-1.4.0/hyperledger-fabric-linux-amd64-1.4.0.tar.gz",
                        Config.sBinariesPath+InstallationView.getBinaryName(),view);
                        // The new archive is checked too: a mismatching one is deleted, so it is
                        // never extracted.
                        InstallationView.md5check();
                    }
                }
                
                
                return null;
            }
        };
        
        // Each of the three end states sets the header and then queues the close. Both go through
        // `Platform.runLater` in order, so the header is updated before the dialog closes and
        // `showAndWait` returns.
        task.setOnFailed(event -> {
            progressInfo("Failed");
            
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                                    
                    alert.hide();
                    alert.close();
                }
            });
            
        });
        
        task.setOnSucceeded(event -> {
            progressInfo("Succeeded");
            
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                                    
                    alert.hide();
                    alert.close();
                }
            });
            
        });
        
        task.setOnCancelled(event -> {
            progressInfo("Cancelled");
            
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                                    
                    alert.hide();
                    alert.close();
                }
            });
            
        });
        
        // A plain thread runs the task, keeping the JavaFX thread free to show and update the
        // dialog.
        Thread taskThread = new Thread(task);
        taskThread.start();
        
        // Blocks in a nested event loop until the dialog closes. The `isRunning` check keeps a
        // close after the task has ended from cancelling anything.
        Optional<ButtonType> result = alert.showAndWait();
        if (result.isPresent() && result.get() == ButtonType.CANCEL) {
            //user chose CANCEL or closed the dialog
            if (task.isRunning())
            task.cancel();
        }
        
    }
    
    /**
     * Extracts the downloaded archive into the binaries directory behind the same kind of progress
     * dialog as the download. If the tools directory already exists or the archive is missing, the
     * task does nothing and the dialog closes with "Succeeded".
     */
    public void afterFabricBinaryInstallation() {
        
        alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("Fabric Binary Installation");
        alert.setHeaderText("Preparing...");
        alert.setContentText("");
        
        ProgressIndicator progressIndicator = new ProgressIndicator();
        alert.setGraphic(progressIndicator);
        alert.getButtonTypes().clear();
        alert.getDialogPane().getButtonTypes().add(ButtonType.CANCEL);
        
        Task<Void> task = new Task<Void>() {
            @Override protected Void call() throws Exception
            {
                if (!FileSystem.directoryExists(Config.sBinariesToolPath)) {
                    
                    // Chooses the same archive names that `getBinaryName` returns.
                    String sBinary = "";
                    if (OSDetector.isMac())
                    sBinary = File.separator+"hyperledger-fabric-darwin-amd64-1.4.0.tar.gz";
                    else if (OSDetector.isWindows())
                    sBinary = File.separator+"hyperledger-fabric-windows-amd64-1.4.0.tar.gz";
                    else if (OSDetector.isLinux())
                    sBinary = File.separator+"hyperledger-fabric-linux-amd64-1.4.0.tar.gz";
                    
                    if (
                    FileSystem.fileExists(Config.sBinariesPath+sBinary)
                    ) {
                        
                        progressInfo("Extracting package...");
                        // Cancellation is checked once, just before extraction starts.
                        if (!isCancelled()) {
                            
                            Log.info("\nExtracting from downloaded tar.gz: "+Config.sBinariesPath+sBinary);
                            String s = 
                            Config.sBinariesPath+sBinary;
                            Log.info("\n");
                            
                            // tar unpacks the gzipped archive with -C, so files land under the
                            // binaries directory whatever the working directory is. tar's output
                            // is logged.
                            String df = Shell.esc(Config.sTarPath)+
                            " xfz "+
                            Shell.esc(s)+" -C "+ Shell.esc(Config.sBinariesPath)
                            ;
                            Log.info(Shell.run(df));
                            
                            Log.info("\nExtracted tar.gz: "+Config.sBinariesPath+sBinary);
                            
                            // Sets the execute bit on the three tools, so the configtxgen and
                            // cryptogen actions on the page can run them.
                            if (OSDetector.isMac() || OSDetector.isLinux()) {
                                //chmod
                                Log.info(Shell.run("chmod +x "+Shell.esc(Config.sBinariesToolPath)+"/configtxgen"));
                                Log.info(Shell.run("chmod +x "+Shell.esc(Config.sBinariesToolPath)+"/configtxlator"));
                                Log.info(Shell.run("chmod +x "+Shell.esc(Config.sBinariesToolPath)+"/cryptogen"));
                            }
                            
                            if (OSDetector.isWindows()) {
                                //copy .exe paths
                                FileSystem.copy(Config.sBinariesToolPath+File.separator+"configtxgen",
                                Config.sBinariesToolPath+File.separator+"configtxgen.exe");
                                FileSystem.copy(Config.sBinariesToolPath+File.separator+"cryptogen",
                                Config.sBinariesToolPath+File.separator+"cryptogen.exe");
                            }
                            
                        }
                        
                    }
                }
                
                return null;
            }
        };
        
        task.setOnFailed(event -> {
            progressInfo("Failed");
            
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                                    
                    alert.hide();
                    alert.close();
                }
            });
            
        });
        
        task.setOnSucceeded(event -> {
            progressInfo("Succeeded");
            
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                                    
                    alert.hide();
                    alert.close();
                }
            });
            
        });
        
        task.setOnCancelled(event -> {
            progressInfo("Cancelled");
            
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                                    
                    alert.hide();
                    alert.close();
                }
            });
            
        });
        
        Thread taskThread = new Thread(task);
        taskThread.start();
        
        Optional<ButtonType> result = alert.showAndWait();
        if (result.isPresent() && result.get() == ButtonType.CANCEL) {
            //user chose CANCEL or closed the dialog
            if (task.isRunning())
            task.cancel();
        }
        
    }
    
    /**
     * Runs extraction if needed, offers to pull missing Fabric images, then builds the page. It is
     * the only place in this class that sets the HTML, and `init` reaches it both on the normal
     * path and on the old-Docker path.
     */
    public void afterFabricBinaryDownload() {
        
        
        if (!FileSystem.directoryExists(Config.sBinariesToolPath)) {
            
            afterFabricBinaryInstallation();
            
        }
        
        
        // The pull runs only if the user agrees. Success or failure is logged, and the page is
        // built either way.
        if (!Docker.allImagesOfFabricInstalled()) {
            if (Log.alertYesNo(
            "Getting (missing) docker images of Fabric...",
            "About 10 GB to download.")) {
                Log.info("\n\nGetting (missing) docker images of Fabric (about 10 GB). Please wait ...");
                if (!Docker.pullAllImagesOfFabric()) {
                    Log.error("Could not pull all docker images.");
                } else {
                    Log.info("Pulled all docker images.");
                }
                
            }
        }
        
        
        // Substring tests on the directory listing decide whether each tool appears as a link to
        // its handler or as a red "not found".
        String listing = FileSystem.ls(Config.sBinariesToolPath);
        
        if (listing.contains("configtxgen")) {
            binaries += HTML.a_href(this, "configtxgen", "configtxgen")+" ";
        } else {
            binaries += HTML.font_color_red("configtxgen not found")+"<br>";
        }
        if (listing.contains("cryptogen")) {
            binaries += HTML.a_href(this, "cryptogen", "cryptogen")+" ";
        }
        else {
            binaries += HTML.font_color_red("cryptogen not found");
        }
        
        
        images = Shell.run(Shell.esc(Config.sDockerPath)+" images");
        String[] ss = images.split("\n");
        images = "";
        // Keeps rows for Fabric and Chaincoder images plus chaincode images. Because && binds
        // tighter than ||, the "dev-" and "-chaincode1-" tests are applied together.
        for (int i=0; i < ss.length; i++ ) {
            if (
            ss[i].contains("hyperledger/fabric")||
            ss[i].contains("chaincoder")||
            ss[i].startsWith("dev-")
            &&ss[i].contains("-chaincode1-")
            ) { images += ss[i]+"\n";}
        }
        // Runs of two or more spaces separate columns, while single spaces stay inside values. "a
        // b" (four spaces) becomes "a@@b", then "a</td><td></td><td>b", and removing the empty
        // cell leaves "a</td><td>b". "2 weeks ago" stays one cell.
        while (images.contains("  ")) {
            images=images.replace("  ", "@");
        }
        images=images.replace("@", "</td><td>");
        images=images.replace("<td></td>", "");
        // Each line end closes the row and opens the next first cell. The surrounding table string
        // supplies the opening and final closing tags.
        images=images.replace("\n", "</td></tr><td>");
        images ="<table class='table-condensed'><tr><th valign='top'>REPOSITORY</th><th valign='top'>TAG</th><th valign='top'>IMAGE ID</th><th valign='top'>CREATED</th><th valign='top'>SIZE</th></tr><tr><td>"+images+"</td></tr></table>";
        
        // Only data cells get the monospace tags, since header cells are written as <th
        // valign='top'> and don't match.
        images=images.replace("<td>", "<td>"+HTML.font_monospace_tagopen());
        images=images.replace("</td>", HTML.font_monospace_tagend()+"</td>");
        
        
        // Sections follow the probes: Java only in the full version with the Java SDK, UNZIP only
        // off Windows, and SSH and SCP only in the full version. The environment block links to
        // `paths`.
        this.init(
        HTML.body(
        "<table><tr><td valign='top'><h5>Guide</h5>Chaincoder helps you with the correct installation as it automatically performs the downloads of docker images and fabric binaries and checks installation requirements like docker.</td></tr></table><br>"
        +
        (Config.bFullVersion&&Config.isSDKJava()?
        "<blockquote><h3>Java</h3>"+
        HTML.font_monospace(java)+
        HTML.font_monospace(javac)
        +"</blockquote>":"")
        +
        "<table><tr>"
        +
        (
        !OSDetector.isWindows()?
        "<td>"+"<blockquote><h3>UNZIP</h3>"+HTML.font_monospace(unzip)+"</blockquote>"+"</td>":""
        )
        +
        "<td>"+
        "<blockquote><h3>TAR</h3>"+
        HTML.font_monospace(tar)+"</blockquote>"+"</td>"
        +
        (Config.bFullVersion?"<td>"+"<blockquote><h3>SSH</h3>"+
        HTML.font_monospace(ssh)+"</blockquote>"+"</td>":"")
        +
        (Config.bFullVersion?"<td>"+
        "<blockquote><h3>SCP</h3>"+
        HTML.font_monospace(scp)+"</blockquote>"+"</td>":"")
        +
        "<td>"+
        "<blockquote><h3>Docker</h3>"+
        HTML.font_monospace(docker)+"</blockquote>"+"</td>"
        +
        "</tr></table>"
        +
        "<blockquote><h3>Fabric Binaries</h3>"+
        HTML.font_monospace(binaries)+"</blockquote>"
        
        +
        "<blockquote><h3>Fabric Docker Images</h3>"+
        images+"</blockquote>"
        
        +
        "<blockquote><h3>Chaincoder Environment</h3> "+
        HTML.a_href(this,"paths","Change")+"<br>" +
        HTML.font_monospace(Config.getConfig()) + " </blockquote>"
        )
        );
    }
    
    
    
    /**
     * Opens the JDK download page in the desktop browser; a malformed URL is only logged.
     */
    public void java(){
        try {
            Desktop.openWebpage(new URL("http://www.oracle.com/technetwork/java/javase/downloads/index.html"));
        } catch (MalformedURLException e) {
            Log.error(e.toString());
        }
    }
    
    /**
     * Same as `java`, for the Docker download page.
     */
    public void docker(){
        try {
            Desktop.openWebpage(new URL("https://www.docker.com/get-docker"));
        } catch (MalformedURLException e) {
            Log.error(e.toString());
        }
    }
    
    /**
     * Creates an empty chaincoder.txt under the resources path if it is missing, so there is
     * always a file to open for editing.
     */
    public void paths(){
        String s = Config.sResourcesPathURL+File.separator+"chaincoder.txt";
        if (!FileSystem.fileExists(s)) {
            FileSystem.empty(s);
        }
        Desktop.openFile(s);
    }
    
    /**
     * Passes the tool's version output and its help text to `Log.alert`.
     */
    public void configtxgen(){
        String k = Shell.run(Shell.esc(Config.sBinariesToolPath)+File.separator+"configtxgen --version");
        Log.alert(k,Shell.run(Shell.esc(Config.sBinariesToolPath)+File.separator+"configtxgen --help"));
    }
    
    /**
     * Same as `configtxgen`, except that this tool takes "version" as a subcommand instead of a
     * flag.
     */
    public void cryptogen(){
        String k = Shell.run(Shell.esc(Config.sBinariesToolPath)+File.separator+"cryptogen version");
        Log.alert(k,Shell.run(Shell.esc(Config.sBinariesToolPath)+File.separator+"cryptogen --help"));
    }
}
