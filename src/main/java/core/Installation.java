/*
 * Sets up Chaincoder's working directory on first start by copying two zip archives from the class
 * path into a new directory and extracting them with an external tool run through Shell. done
 * skips all of this when chaincoder_data already exists under the installation path. Otherwise it
 * shows two notices and calls installit, turning an IOException into an alert. installit refuses
 * to use a directory that already exists, so it only ever fills a fresh one.
 */
package core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

import util.FileSystem;
import util.Log;
import util.OSDetector;
import util.Shell;

public class Installation {
	public static boolean done2(Stage primaryStage) {
		return true;
	}
	public static boolean done(Stage primaryStage) {
		if (FileSystem.directoryExists(Config.sChaincoderInstallationPath + File.separator + "chaincoder_data")) {
			return true;
		}
		util.Log.alert("Post installation setup", "Chaincoder will now create its directory.");
		util.Log.alert("Post installation setup", "It will take some time...");
		try {
			// The installation path itself is the target. On later starts the check above looks
			// for chaincoder_data inside it.
			return installit(new File(Config.sChaincoderInstallationPath));
		} catch (IOException ex) {
			util.Log.alert(ex.toString(), "");
		}
		return false;
	}

	private static void openDialog() throws IOException {
		final DirectoryChooser chooser = new DirectoryChooser();
		File file = chooser.showDialog(null);
		if (file != null) {
			installit(file);
		}
	}

	// copies the bundled zip archives into the given directory and extracts them
	private static boolean installit(File file) throws IOException {
		String targetZip;
		URL url;
		String destination;
		if (file != null) {
			File dir = new File(file.getAbsolutePath());
			destination = dir.getAbsolutePath();
			// An existing directory stops the install, so no earlier data is overwritten.
			if (FileSystem.directoryExists(destination)) {
				Log.alert("Destination directory " + destination + " already exists. Stopping...", "");
				return false;
			}
			if (FileSystem.directoryExists(destination) == false) {
				if (FileSystem.mkdir(destination) == false) {
					Log.alert("Could not create directory " + destination, "Possible no write access?");
					return false;
				}
			}
			url = Chaincoder4.class.getResource("/chaincoder_data.zip");
			targetZip = dir.getAbsolutePath() + File.separator + "chaincoder_data.zip";
	        // The resource stream is copied with REPLACE_EXISTING, and a failed copy ends the
	        // install with false.
	        try (InputStream in = url.openStream()) {
				Files.copy (in, new File(targetZip).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				Log.alert("Could not copy zip file to " + destination, "Possible no write access?");
				return false;
			}
			// On Windows the archive is extracted with the tool at Config.sTarPath using -C, and
			// elsewhere with unzip using -d. The tool's output is only logged, so the result
			// depends on the copy steps alone.
			if (OSDetector.isWindows()) {
				String command = Shell.esc(Config.sTarPath) + " xfz " + Shell.esc(targetZip) + " -C " + Shell.esc(dir.getAbsolutePath());
				String output = Shell.run(command);
				Log.info(output);
			} else {
				String command = Shell.esc(Config.sUnzipPath) + " -q " + Shell.esc(targetZip) + " -d " + Shell.esc(dir.getAbsolutePath());
				String output = Shell.run(command);
				Log.info(output);
			}
			// The examples archive goes through the same copy and extract steps into the same
			// directory.
			url = Chaincoder4.class.getResource("/examples.zip");
			targetZip = dir.getAbsolutePath() + File.separator + "examples.zip";
	        try (InputStream in = url.openStream()) {
				Files.copy (in, new File(targetZip).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				Log.alert("Could not copy zip file to " + destination, "Possible no write access?");
				return false;
			}
			if (OSDetector.isWindows()) {
				Log.info(Shell.run(Shell.esc(Config.sTarPath) + " xfz " + Shell.esc(targetZip) + " -C " + Shell.esc(dir.getAbsolutePath())));
			} else {
				String command = Shell.esc(Config.sUnzipPath) + " -q " + Shell.esc(targetZip) + " -d " + Shell.esc(dir.getAbsolutePath());
				String output = Shell.run(command);
				Log.info(output);
			}
			return true;
		}
		return false;
	}
}
