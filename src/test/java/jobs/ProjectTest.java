/*
 * Drives the main window's menus and the new-project form, then checks the projects they create or
 * open. menu finds a top-level menu by its text, and choose fires one of its items by text. form
 * rebuilds the new-project page, so each entry is made on a current page. The tests cover form
 * validation and creation for each chaincode language, and opening a valid and an invalid folder.
 * They also cover the examples and introduction, the help links and about, and the project page
 * filled in from readme.html.
 */
package jobs;

import core.Chaincoder4;
import core.Config;

import java.io.File;
import java.lang.reflect.Field;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;

import org.junit.jupiter.api.Test;

import util.FileSystem;

import view.AboutView;
import view.ChaincodeView;
import view.HelpView;
import view.NewProjectView;
import view.ProjectView;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** New project, open project, examples, help and about, project page. */
class ProjectTest extends App {

    static Menu menu(String name) throws Exception {
        // get() throws when no menu has that text, which fails the test at once.
        return fx(() -> ((MenuBar) mainWindow().getScene().getRoot().lookup(".menu-bar")).getMenus().stream()
                .filter(m -> m.getText().equals(name)).findFirst().get());
    }

    static void choose(Menu menu, String item) throws Exception {
        run(() -> menu.getItems().stream().filter(i -> item.equals(i.getText())).findFirst().get().fire());
    }

    /** The form as NewProjectView.getCopy builds it again from what was entered. */
    static NewProjectView form() throws Exception {
        // The page is read before the view is returned, as the tests do before scripting any view.
        NewProjectView view = fx(NewProjectView::getCopy);
        page(view);
        return view;
    }

    @Test
    void newProjectHoldsOnlyTheChosenChaincodeAndOpensWithIt() throws Exception {
        int m = mark();
        // With no location set, create only prints the prompt and makes nothing.
        run(form()::create);
        printed(m, "Please set path of project.");

        String parent = APPDATA + File.separator + "new";
        new File(parent).mkdirs();
        // The field is private and static, so it is made accessible and written with a null
        // target.
        Field location = NewProjectView.class.getDeclaredField("sProjectPath");
        location.setAccessible(true);
        location.set(null, parent + "-missing");   // what location()'s directory chooser sets
        assertTrue(page(form()).contains("Directory does not exists"));
        location.set(null, parent);

        // Each row holds the chaincode select's value, the folder name the project keeps, and the
        // file the editor must show.
        for (String[] language : new String[][]{{"golang", "go", "chaincode1.go"}, {"java", "java", "SimpleChaincode.java"}, {"node", "node", "chaincode1.js"}}) {
            NewProjectView view = form();
            js(view, "document.getElementById('name').value='p_" + language[1] + "'");
            run(view::onNameChanged);
            view = form();
            js(view, "document.getElementById('chaincode').value='" + language[0] + "'");
            run(view::onChaincodeChanged);
            run(form()::create);

            String project = parent + File.separator + "p_" + language[1];
            assertEquals(project, Config.sProjectPath);
            // The chaincode folder must contain only the chosen language's folder.
            assertEquals(language[1], FileSystem.ls(project + "/chaincode"));
            assertTrue(new File(project + "/cli/cli.sh").canExecute());
            // For node, the deployed orderer.yaml must match the orderer_node.yaml beside it.
            assertEquals(read(project + "/deploy/" + (language[1].equals("node") ? "orderer_node.yaml" : "orderer.yaml")), read(project + "/deploy/orderer.yaml"));
            run(Chaincoder4::showChaincode);
            ChaincodeView chaincode = fx(ChaincodeView::getInstance);
            // editor checks that the chaincode view shows exactly the file's text.
            editor(chaincode, read(project + "/chaincode/" + language[1] + "/" + language[2]));
        }
        // The last name entered, p_node, now exists, so the rebuilt form reports the clash.
        assertTrue(page(form()).contains("Project directory already exists"));
    }

    @Test
    void openProjectTakesValidFoldersOnly() throws Exception {
        String path = project("opened", "go");
        // The title is the project folder's name followed by the fixed IDE title.
        assertEquals("opened - Chaincoder IDE V1.01 Beta for Hyperledger Fabric V1.4", fx(() -> mainWindow().getTitle()));
        assertEquals(path, read(Config.sResourcesPathURL + "/lastprojectpath.txt"));

        new File(APPDATA + "/invalid/chaincode").mkdirs();
        int m = mark();
        // A folder holding only a chaincode subfolder is refused, and both the current project and
        // the remembered path stay unchanged.
        run(() -> Config.openProjectFromPath(APPDATA + File.separator + "invalid"));
        printed(m, "Invalid project directory");
        assertEquals(path, Config.sProjectPath);
        assertEquals(path, read(Config.sResourcesPathURL + "/lastprojectpath.txt"));
    }

    @Test
    void examplesMenuOpensEachExampleAndTheIntroduction() throws Exception {
        Menu examples = menu("Examples");
        // The null entry is an item with no text, placed between Introduction and the examples.
        assertEquals("[Introduction, null, example_go, example_java, example_node]",
                fx(() -> examples.getItems().stream().map(MenuItem::getText).toList().toString()));
        choose(examples, "example_java");
        assertTrue(Config.sProjectPath.endsWith("examples" + File.separator + "example_java"));
        assertTrue(Config.isChaincodeJava());
        choose(examples, "Introduction");
        // Introduction opens the data folder itself as the project, clears the remembered path and
        // falls back to Go.
        assertEquals(Config.sChaincoderDataPath, Config.sProjectPath);
        assertEquals("", read(Config.sResourcesPathURL + "/lastprojectpath.txt"));
        assertTrue(Config.isChaincodeGo());
    }

    @Test
    void helpLinksGoToTheDesktopOpenerAndAboutShowsTheVersions() throws Exception {
        choose(menu("Help"), "Hyperledger Fabric: A Distributed Operating System for Permissioned Blockchains");
        run(() -> new HelpView().fabricbinaries());
        // Opened links are appended one per line to the opened file under the state folder, and
        // the wait accepts them in either order.
        until(() -> read(STATE + "/opened").contains("https://arxiv.org/pdf/1801.10228.pdf\n")
                && read(STATE + "/opened").contains("linux-amd64-1.4.0.tar.gz\n"), "opened links");

        choose(menu("Help"), "About Chaincoder...");
        String about = page(fx(AboutView::new));
        assertTrue(about.contains("Chaincoder IDE") && about.contains("Version 1.01 Beta") && about.contains("Hyperledger Fabric V1.4"));
        until(() -> pages().contains("Version 1.01 Beta"), "About page");
    }

    @Test
    void projectPageShowsNameAndPathFromTheReadmeOrItsOwnText() throws Exception {
        String path = project("page", "go");
        String own = page(fx(ProjectView::new));
        assertTrue(own.contains("<h3>page</h3>") && own.contains("<code>" + path + "</code>"));

        write(path + "/readme.html", "<p id='n'>$$$PROJECTNAME$$$ in $$$PROJECTPATH$$$, $$$PROJECTNAME$$$</p>");
        String readme = page(fx(ProjectView::new));
        // Every placeholder is replaced, not only the first: the project name must appear twice.
        assertTrue(readme.contains("page in " + path + ", page"));
    }
}
