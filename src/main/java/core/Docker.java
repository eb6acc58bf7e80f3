/*
 * Drives a Hyperledger Fabric network through docker-compose and the docker command line, building
 * shell command strings from Config paths and running them with Shell.run, with the output logged.
 * The up and down pairs differ only in whether Chaincoder4.showDocker is called afterwards, and
 * each returns the compose command it ran. Tearing down also scans the container and image lists
 * and force-removes leftover Fabric, chaincoder and chaincode entries. Image installation pulls
 * the Fabric images on a background Task while a modal alert with a single cancel button blocks
 * the caller, and the static flag Shell.bContinueRun tells the pulls when to stop.
 */
package core;

import java.io.File;
import java.util.Optional;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ProgressIndicator;

import util.Log;
import util.Shell;

import view.InstallationView;

public class Docker {
	/**
	 * Starts the network, then refreshes the Docker view, and returns the command so the caller
	 * can show it.
	 */
	public static String up() {
		String command = upDontShow();
		Chaincoder4.showDocker();
		return command;
	}

	public static String upDontShow() {
		// The compose project name is exported in the same command line, ahead of the compose
		// call, so up and down both address the containers of project "net".
		String command = Config.cmdExport + " COMPOSE_PROJECT_NAME=net" + Config.cmdSeperator + " "
				+ Shell.esc(Config.sDockerComposerPath) +
				" -f " + Shell.esc(Config.sNetworkPath) + File.separator + "docker-compose-cli.yaml up -d";
		Log.info(Shell.run(command));
		return command;
	}

	public static String down() {
		String command = downDontShow();
		Chaincoder4.showDocker();
		return command;
	}

	public static String downDontShow() {
		// The --volumes option also deletes the network's volumes, and --remove-orphans takes away
		// containers of the project that the yaml file no longer lists.
		String command = Config.cmdExport + " COMPOSE_PROJECT_NAME=net" + Config.cmdSeperator + " "
				+ Shell.esc(Config.sDockerComposerPath) +
				" -f " + Shell.esc(Config.sNetworkPath) + File.separator + "docker-compose-cli.yaml down --volumes --remove-orphans";
		Log.info(Shell.run(command));

		// remove leftover Fabric, Chaincoder and chaincode containers
		String query = Shell.esc(Config.sDockerPath) + " ps -a --format \"{{.ID}}: {{.Image}}: {{.Names}}\"";
		String output = Shell.run(query);

		// Each line reads "ID: image: name". The ID is the text before the first colon and the
		// name is the trimmed text after the last one. For "a1b2: hyperledger/fabric-peer:latest:
		// peer0" that gives ID "a1b2" and name "peer0"; Fabric's images are looked for in the
		// whole line.
		String[] lines = output.split("\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			int colon = line.indexOf(":");
			int lastColon = line.lastIndexOf(":");
			String name = "";
			// The name stays empty when the line has no colon, so only the image test on the whole
			// line can match it.
			if (colon >= 0 && lastColon > 0) {
				name = line.substring(lastColon + 1).trim();
			}
			// A chaincode container matches when its name starts with "dev-" and contains
			// "-chaincode1-", for example "dev-peer0-chaincode1-1.0".
			if (line.contains("hyperledger/fabric") || name.contains("chaincoder") ||
					(name.startsWith("dev-") && name.contains("-chaincode1-"))) {
				// A line without a colon has no ID, so no rm is issued.
				if (colon >= 0) {
					String container = line.substring(0, colon);
					Log.info(Shell.run(Shell.esc(Config.sDockerPath) + " rm -f " + container));
				}
			}
		}

		// remove images built for chaincode
		query = Shell.esc(Config.sDockerPath) + " images --format \"{{.ID}}: {{.Repository}}\"";
		// Image lines read "ID: repository", and a repository name normally has no colon, so the
		// first and last colons coincide. For "f00d: dev-peer0-chaincode1-1.0-abc" the ID is
		// "f00d" and the name is everything after the colon.
		output = Shell.run(query);

		lines = output.split("\n");
		for (int i = 0; i < lines.length; i++) {
			String imageId = "";
			String name = "";
			String line = lines[i];
			int colon = line.indexOf(":");
			if (colon >= 0) {
				imageId = line.substring(0, colon);
			}
			colon = line.lastIndexOf(":");
			if (colon >= 0) {
				name = line.substring(colon + 1).trim();
			}
			// Only chaincode images are removed; the Fabric base images stay installed.
			if (name.startsWith("dev-") && name.contains("-chaincode1-")) {
				Log.info(Shell.run(Shell.esc(Config.sDockerPath) + " rmi -f " + imageId));
			}
		}
		return command;
	}

	/**
	 * Tests each repository name as a substring of the plain "docker images" table, so any tag
	 * counts as installed. It returns false at the first of the ten names that is missing, and
	 * true only when all ten are present.
	 */
	public static boolean allImagesOfFabricInstalled() {
		String docker = Shell.run(Shell.esc(Config.sDockerPath) + " images");
		if (docker.contains("hyperledger/fabric-ca") == false) {
			return false;
		}
		if (docker.contains("hyperledger/fabric-tools") == false) {
			return false;
		}
		if (docker.contains("hyperledger/fabric-orderer") == false) {
			return false;
		}
		if (docker.contains("hyperledger/fabric-peer") == false) {
			return false;
		}
		if (docker.contains("hyperledger/fabric-javaenv") == false) {
			return false;
		}
		if (docker.contains("hyperledger/fabric-ccenv") == false) {
			return false;
		}
		if (docker.contains("hyperledger/fabric-zookeeper") == false) {
			return false;
		}
		if (docker.contains("hyperledger/fabric-kafka") == false) {
			return false;
		}
		if (docker.contains("hyperledger/fabric-couchdb") == false) {
			return false;
		}
		if (docker.contains("hyperledger/fabric-baseos") == false) {
			return false;
		}
		return true;
	}

	/**
	 * Shows the image name as progress text, then pulls it. Failure is read from the output:
	 * "rror" matches both "Error" and "error", and "arning:" matches warnings. The output is
	 * logged only on failure.
	 */
	public static boolean pullImageOfFabric(String imageName) {
		InstallationView.progressInfo(imageName);
		String output = Shell.run(Shell.esc(Config.sDockerPath) + " pull " + imageName);
		if (output.contains("rror") || output.contains("arning:")) {
			Log.info(output);
			return false;
		} else {
			return true;
		}
	}

	public static boolean pullAllImagesOfFabric() {
		Shell.bContinueRun = true; /// reset here: a cancelled run clears it after its dialog closes
		// The alert is kept in the static InstallationView.alert so that the task's handlers can
		// close it. Its default buttons are cleared and only CANCEL is added, so the dialog ends
		// either through the user cancelling or through a handler closing it.
		InstallationView.alert = new Alert(Alert.AlertType.INFORMATION);
		InstallationView.alert.setTitle("Fabric Images Installation (about 10 GB)");
		InstallationView.alert.setHeaderText("Preparing...");
		InstallationView.alert.setContentText("Downloading... please wait... will take some time...");
		ProgressIndicator progressIndicator = new ProgressIndicator();
		InstallationView.alert.setGraphic(progressIndicator);
		InstallationView.alert.getButtonTypes().clear();
		InstallationView.alert.getDialogPane().getButtonTypes().add(ButtonType.CANCEL);

		// The handlers are registered in the instance initializer, before the task starts. JavaFX
		// calls Task state handlers on the application thread, and each handler closes the dialog
		// there. The failed and cancelled handlers also clear bContinueRun so that no further
		// pulls or polls begin.
		Task<Void> task = new Task<Void>() {
			{
				setOnFailed(event -> {
					InstallationView.progressInfo("Failed");
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							Shell.bContinueRun = false;
							InstallationView.alert.hide();
							InstallationView.alert.close();
						}
					});
				});
				setOnSucceeded(event -> {
					InstallationView.progressInfo("Succeeded");
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							InstallationView.alert.hide();
							InstallationView.alert.close();
						}
					});
				});
				setOnCancelled(event -> {
					InstallationView.progressInfo("Cancelled");
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							Shell.bContinueRun = false;
							InstallationView.alert.hide();
							InstallationView.alert.close();
						}
					});
				});
			}

			@Override
			protected Void call() throws InterruptedException {
				if (!isCancelled()) {
					String docker = Shell.run(Shell.esc(Config.sDockerPath) + " --version");
					if (docker.contains("Docker version ") == false) {
						Log.error("Docker not installed.");
						return null;
					}
					if (Shell.bContinueRun && pullImageOfFabric("hyperledger/fabric-ca:latest") == false) {
						return null;
					}
					if (Shell.bContinueRun && pullImageOfFabric("hyperledger/fabric-tools:latest") == false) {
						return null;
					}
					if (Shell.bContinueRun && pullImageOfFabric("hyperledger/fabric-orderer:latest") == false) {
						return null;
					}
					if (Shell.bContinueRun && pullImageOfFabric("hyperledger/fabric-peer:latest") == false) {
						return null;
					}
					if (Shell.bContinueRun && pullImageOfFabric("hyperledger/fabric-javaenv:latest") == false) {
						return null;
					}
					if (Shell.bContinueRun && pullImageOfFabric("hyperledger/fabric-javaenv:latest") == false) {
						return null;
					}
					if (Shell.bContinueRun && pullImageOfFabric("hyperledger/fabric-ccenv:latest") == false) {
						return null;
					}
					if (Shell.bContinueRun && pullImageOfFabric("hyperledger/fabric-zookeeper:latest") == false) {
						return null;
					}
					if (Shell.bContinueRun && pullImageOfFabric("hyperledger/fabric-kafka:latest") == false) {
						return null;
					}
					if (Shell.bContinueRun && pullImageOfFabric("hyperledger/fabric-couchdb:latest") == false) {
						return null;
					}
					if (Shell.bContinueRun && pullImageOfFabric("hyperledger/fabric-baseos:latest") == false) {
						return null;
					}
					Log.info(" Waiting for downloads to complete...");
					// Polls every 10 seconds until all images are listed or the flag is cleared.
					// Task.cancel interrupts this thread, so a sleeping poll ends with
					// InterruptedException.
					while (Shell.bContinueRun && allImagesOfFabricInstalled() == false) {
						Log.info(".");
						Thread.sleep(10000); /// 10 seconds
					}
				}
				return null;
			}
		};
		// The task runs on a plain thread so that showAndWait below can block without freezing the
		// pulls.
		Thread taskThread = new Thread(task);
		taskThread.start();

		// Blocks until the dialog closes. A CANCEL result stops a task that is still running,
		// which fires the cancelled handler.
		Optional<ButtonType> result = InstallationView.alert.showAndWait();
		if (result.isPresent()) {
		    if (result.get() == ButtonType.CANCEL) {
		    	if (task.isRunning()) {
			    	task.cancel();
		    	}
		    }
		}
		// Returns true in every case; the outcome is reported only through the dialog, the
		// progress text and the log.
		return true;
	}
}
