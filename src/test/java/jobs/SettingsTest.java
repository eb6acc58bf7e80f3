/*
 * Writes a chaincoder.txt of key = value lines, reloads Config through afterSetup and checks the
 * tool path each key sets. It then checks that the installation page's paths action opens that
 * file. All nine static paths that may change are saved first and restored in finally, and the
 * file is deleted, so later tests keep their configuration.
 */
package jobs;

import core.Config;

import org.junit.jupiter.api.Test;

import util.FileSystem;

import view.InstallationView;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** chaincoder.txt overrides the paths, and the installation page's Change opens that file. */
class SettingsTest extends App {

    @Test
    void eachKeyOverridesItsPathAndOtherLinesAreSkipped() throws Exception {
        String file = Config.sResourcesPathURL + "/chaincoder.txt";
        String[] saved = {Config.sJavaPath, Config.sShellPath, Config.sTarPath, Config.sUnzipPath, Config.sSSHPath,
                Config.sSCPPath, Config.sDockerPath, Config.sDockerComposerPath, Config.sProjectPath};
        // SCPPath and DockerComposerPath are decided by their later lines. DockerPath keeps docker
        // because its only line starts with #. The indented last line with trailing spaces is
        // trimmed to its bare value.
        write(file, "JavaPath = /opt/jdk/bin/java\nShellPath=/bin/sh\nTarPath = /usr/bin/tar\nUnzipPath = /usr/bin/unzip\n"
                + "SSHPath = ssh\nSCPPath =\nSCPPath = /usr/bin/scp\n# DockerPath = /nowhere/docker\nDockerComposerPath /nowhere\n"
                + "Editor = vi\n  DockerComposerPath = /usr/bin/docker-compose  \n");
        try {
            Config.afterSetup();
            assertEquals("/opt/jdk/bin/java /bin/sh /usr/bin/tar /usr/bin/unzip ssh /usr/bin/scp docker /usr/bin/docker-compose",
                    String.join(" ", Config.sJavaPath, Config.sShellPath, Config.sTarPath, Config.sUnzipPath, Config.sSSHPath,
                            Config.sSCPPath, Config.sDockerPath, Config.sDockerComposerPath));
        } finally {
            Config.sJavaPath = saved[0]; Config.sShellPath = saved[1]; Config.sTarPath = saved[2]; Config.sUnzipPath = saved[3];
            Config.sSSHPath = saved[4]; Config.sSCPPath = saved[5]; Config.sDockerPath = saved[6]; Config.sDockerComposerPath = saved[7];
            Config.sProjectPath = saved[8];
            FileSystem.delete(file);
        }

        InstallationView view = fx(InstallationView::getCopy);
        InstallationTest.checked(view);
        run(view::paths);
        until(() -> read(STATE + "/opened").contains(file + "\n"), "opened settings");
        // Opening the file for editing must leave it in place; it is deleted again afterwards.
        assertTrue(FileSystem.fileExists(file));
        FileSystem.delete(file);
    }
}
