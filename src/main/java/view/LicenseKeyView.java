/*
 * Shows and stores the license key. The constructor reads the key file under
 * Config.sChaincoderDataPath, keeps the key in the static sLicenseKey when it passes insaneCheck,
 * and renders a form whose text and Save link depend on that result. save, reached from the page's
 * change handler or the Save link, reads the typed value back through the static instance, checks
 * it, writes it to the file and sets Config.bFullVersion. getCopy must have built the view before
 * save runs, because getLicenseKeyInput reads through instance.
 */
package view;

import core.Chaincoder4;
import core.Config;

import java.io.File;

import util.FileSystem;
import util.HTML;
import util.HtmlView;
import util.Log;

public class LicenseKeyView extends HtmlView {

    private static LicenseKeyView instance = null;

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Builds a new view on every call and replaces instance, which is the object
     * getLicenseKeyInput reads from.
     */
    public static LicenseKeyView getCopy() {
        instance = new LicenseKeyView();
        return instance;
    }

    /**
     * Accepts a string only if Integer.parseInt takes it whole and the number is a multiple of 7.
     * "14" and "0" pass and "15" fails. Empty, untrimmed, non-numeric or out-of-int-range text
     * throws and yields false.
     */
    private static boolean insaneCheck(final String s) {
        int n = 0;
        try {
            n = Integer.parseInt(s);
            if ((n % 7) == 0) {
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String getLicenseKeyInput() {
        String s = "";
        final Object o = instance.runJavaScript("document.getElementById(\"licenseKey\").value");
        if (o != null) {
            s = o.toString();
        }
        return s;
    }

    public LicenseKeyView() {

        //Load sLicenseKey
        String s = readLicenseKeyFromFile().trim();
        if (insaneCheck(s)) {
            sLicenseKey = s;
        }

        // b is true when no valid key is known; it selects the warning text, the Save link and the
        // guide panel.
        boolean b = !insaneCheck(sLicenseKey);
        init(HTML.body(
                "<form name='form1'>"
                        + "<table>"
                        + "<tr>"
                        + "<td valign='top'>"
                        + "<table width='1%'><tr><td valign='top'><blockquote>"
                        + "<h3>License Key</h3>"
                        + " <h4><input type='text' id='licenseKey' value='" + sLicenseKey + "' " + HTML.onchange(this, "onLicenseKeyChanged") + "'><br><br></h4>"
                        + ((b) ? "Entered license key is not valid or empty" : "Professional edition activated. Thanks for supporting this project!")
                        + "</blockquote>"
                        + "<blockquote>"
                        + ((b) ? "<h4>" + HTML.a_href(this, "save", "Save") + "</h4>" : "")
                        + "</td></td></tr></table>"
                        + "</form>"
                        + "<td valign='top'>"
                        + "<h3><br>&nbsp;</h3><div id='mylog'>"
                        + ((b) ? "<h5>Guide</h5>Where\u2019s the fun using Chaincoder if others don\u2019t know? Order a Chaincoder Professional License today, and support it! If you like Chaincoder or if you like what Chaincoder is doing for the Hyperledger Fabric community, please order now. " : "")
                        + "</div>"
                        + "</td>"
                        + "</tr>"
                        + "</table>"
        ));
    }

    private static boolean writeLicenseKeyToFile(final String s) {
        final String ss = Config.sChaincoderDataPath + File.separator + "licensekey.txt";
        return (FileSystem.writeFileUTF8(ss, s));
    }

    private static String readLicenseKeyFromFile() {
        final String s = Config.sChaincoderDataPath + File.separator + "licensekey.txt";
        if (!FileSystem.fileExists(s)) {
            return "";
        }
        return (FileSystem.readFileUTF8(s));
    }

    private static String sLicenseKey = "";

    public void save() { //invoked via JavaScript
        // The raw field value is checked untrimmed, so surrounding spaces make it fail; an invalid
        // entry only reopens the dialog.
        if (!insaneCheck(getLicenseKeyInput())) {
            Chaincoder4.showLicenseKeyDialog();
            return;
        }
        Log.clear();
        // A failed write is only logged; the key is still taken and the full version is set for
        // this session.
        if (!writeLicenseKeyToFile(getLicenseKeyInput())) {
            Log.info("Warning. Failed to write license key to disc.");
        }
        sLicenseKey = getLicenseKeyInput();
        Config.bFullVersion = true;
        Chaincoder4.showLicenseKeyDialog();
        Log.info("Thanks for ordering. Professional edition activated. Please restart Chaincoder, because changes only take effect after a restart.");
    }

    public void onLicenseKeyChanged() { //invoked via JavaScript
        save();
    }

    /**
     * Reads the file on every call instead of using sLicenseKey, so the result reflects the last
     * successful write.
     */
    public static boolean isLicenseKeyValid() {
        if (!insaneCheck(readLicenseKeyFromFile().trim())) {
            return false;
        }
        return true;
    }

}
