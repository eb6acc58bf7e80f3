package jobs;

import core.Chaincoder4;
import core.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;

import util.FileSystem;
import util.HtmlView;

/**
 * Starts the program once per test JVM on an empty APPDATA (set with PATH and STUBS_STATE by the
 * build), answers each dialog that has an OK button with OK and keeps its texts, and keeps what
 * the program prints.
 */
public abstract class App {
    static final String APPDATA = System.getenv("APPDATA");
    static final String STATE = System.getenv("STUBS_STATE");
    static final StringBuffer out = new StringBuffer();
    static final List<String> dialogs = Collections.synchronizedList(new ArrayList<>());
    private static boolean started = false;
    /** The window's title and the open project right after the first start. */
    static String startTitle;
    static String startProject;

    @BeforeAll
    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        FileSystem.rmdir(APPDATA);
        FileSystem.rmdir(STATE);
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.append((char) b);
                console.write(b);
            }
        }, true));
        Thread closer = new Thread(App::answerDialogs);
        closer.setDaemon(true);
        closer.start();
        Thread program = new Thread(() -> Application.launch(Chaincoder4.class));
        program.setDaemon(true);
        program.start();
        for (boolean up = false; !up; Thread.sleep(100)) {
            try {
                up = fx(() -> mainWindow() != null);
            } catch (IllegalStateException toolkitNotYetStarted) {
            }
        }
        // the data folder is the project at first, and it shows the About page
        until(() -> pages().contains("Version 1.01 Beta"), "About page");
        startTitle = fx(() -> mainWindow().getTitle());
        startProject = Config.sProjectPath;
        // what the Fabric binary download would have extracted
        FileSystem.copyDirectory(new File("stubs/fabric-bin"), new File(Config.sBinariesToolPath));
    }

    static Stage mainWindow() {
        for (Window w : Window.getWindows()) {
            if (w instanceof Stage && ((Stage) w).getTitle() != null && ((Stage) w).getTitle().contains("Chaincoder IDE") && w.isShowing()) {
                return (Stage) w;
            }
        }
        return null;
    }

    /** The pages of the main window's web views. */
    static String pages() {
        String s = "";
        for (javafx.scene.Node n : mainWindow().getScene().getRoot().lookupAll(".web-view")) {
            s += ((javafx.scene.web.WebView) n).getEngine().executeScript("document.documentElement.innerHTML");
        }
        return s;
    }

    private static void answerDialogs() {
        while (true) {
            try {
                fx(() -> {
                    for (Window w : new ArrayList<>(Window.getWindows())) {
                        if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) {
                            DialogPane pane = (DialogPane) w.getScene().getRoot();
                            for (ButtonType type : pane.getButtonTypes()) {
                                if (type.getButtonData() == ButtonBar.ButtonData.OK_DONE) {
                                    dialogs.add(pane.getHeaderText() + "\n" + pane.getContentText());
                                    ((Button) pane.lookupButton(type)).fire();
                                    break;
                                }
                            }
                        }
                    }
                    return null;
                });
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
    }

    /** Runs c on the FX thread and waits for its result. */
    static <T> T fx(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        Platform.runLater(task);
        return task.get(180, TimeUnit.SECONDS);
    }

    static void run(Runnable r) throws Exception {
        fx(() -> {
            r.run();
            return null;
        });
    }

    /** Waits until the condition, checked on the FX thread, holds. */
    static void until(BooleanSupplier condition, String what) throws Exception {
        until(condition, what, 120000);
    }

    static void until(BooleanSupplier condition, String what, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!fx(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    static void loaded(HtmlView view) throws Exception {
        until(() -> view.getWebEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED, "page of " + view.getClass().getSimpleName());
    }

    /** Waits until the editor page holds the view's text. */
    static void editor(HtmlView view, String text) throws Exception {
        loaded(view);
        until(() -> text.equals(view.runJavaScript("typeof editor === 'undefined' ? null : editor.getValue()")), "editor of " + view.getClass().getSimpleName());
    }

    static String page(HtmlView view) throws Exception {
        loaded(view);
        return fx(() -> (String) view.runJavaScript("document.documentElement.innerHTML"));
    }

    static void js(HtmlView view, String script) throws Exception {
        fx(() -> view.runJavaScript(script));
    }

    static int mark() {
        return out.length();
    }

    static String printed(int mark) {
        return out.substring(mark);
    }

    /** Waits until the program has printed text since mark. */
    static void printed(int mark, String text) throws Exception {
        until(() -> printed(mark).contains(text), text);
    }

    static String read(String path) {
        return FileSystem.readFileUTF8(path);
    }

    static void write(String path, String text) throws IOException {
        new File(path).getParentFile().mkdirs();
        Files.writeString(new File(path).toPath(), text);
    }

    /** What the Docker stand-in recorded as run in a container. */
    static String ranIn(String container) {
        return read(STATE + "/docker/containers/" + container + "/records.json");
    }

    /** Name and image of each container of the Docker stand-in, one a line. */
    static String containers() {
        String s = "";
        for (String name : FileSystem.ls(STATE + "/docker/containers").split("\n")) {
            if (FileSystem.fileExists(STATE + "/docker/containers/" + name + "/container.json")) {
                s += name + " " + read(STATE + "/docker/containers/" + name + "/container.json").replaceAll(".*\"image\": \"([^\"]*)\".*", "$1") + "\n";
            }
        }
        return s;
    }

    /** A new project from the template with only the chaincode of language (go, java, node), opened. */
    static String project(String name, String language) throws Exception {
        String path = APPDATA + File.separator + "projects" + File.separator + name;
        FileSystem.rmdir(path);
        FileSystem.mkdir(path);
        FileSystem.copyDirectory(new File(Config.sProjectTemplatePath), new File(path));
        for (String other : new String[]{"go", "java", "node"}) {
            if (!other.equals(language)) {
                FileSystem.rmdir(path + "/chaincode/" + other);
            }
        }
        run(() -> Config.openProject(APPDATA + File.separator + "projects", name));
        return path;
    }
}
