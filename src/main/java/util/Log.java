/*
 * Routes messages to the main window's log area and shows modal JavaFX dialogs. info adds escaped
 * text to a static log and shows the whole log each time, while error shows only its own message
 * and also prints it to standard output.
 */
package util;

import core.Chaincoder4;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class Log {
    private static String sLog = "";

    public static void clear() {
        sLog = "";
        Chaincoder4.showLog("");
    }

    public static void clear(String s) {
        sLog = "";
        Chaincoder4.showLog(s);
    }

    /**
     * & is replaced first so the &lt; and &gt; added next are not escaped twice; "a<b" becomes
     * "a&lt;b". Entries are joined with no separator.
     */
    public static void info(String s) {
        s = s.replace("&", "&amp;");
        s = s.replace("<", "&lt;");
        s = s.replace(">", "&gt;");
        sLog += s;
        Chaincoder4.showLog(sLog);
    }

    /**
     * Replaces what is shown with this one message and does not add it to the kept log.
     */
    public static void error(String s) {
        Chaincoder4.showLog("error: "+s);
        System.out.println("error: "+s);
    }

    public static void alert(String s, String ss) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setHeaderText(s);
        alert.setContentText(ss);
        alert.showAndWait();
    }

    public static void alertError(String s, String ss) {
        Alert alert = new Alert(Alert.AlertType.WARNING);
        alert.setHeaderText(s);
        alert.setContentText(ss);
        alert.showAndWait();
    }

    /**
     * Blocks until the dialog closes and returns true only when OK was pressed.
     */
    public static boolean alertYesNo(String s, String ss) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION,
                "", ButtonType.OK, ButtonType.CANCEL);
        alert.setHeaderText(s);
        alert.setContentText(ss);
        Optional<ButtonType> result = alert.showAndWait();
        if (result.get() == ButtonType.OK) {
            return true;
        } else {
            return false;
        }
    }
}
