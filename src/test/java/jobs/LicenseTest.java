/*
 * Opens the license dialog and enters two keys that must both be refused. After each key it checks
 * that no key file is written, that validity stays false, and that a fresh page shows the refusal.
 * The short key goes through the field's change handler and the other through save, so both routes
 * are covered.
 */
package jobs;

import core.Chaincoder4;
import core.Config;

import java.io.File;

import org.junit.jupiter.api.Test;

import view.LicenseKeyView;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A key that is not valid is refused and not stored. */
class LicenseTest extends App {

    @Test
    void invalidKeysAreRefusedAndNotStored() throws Exception {
        run(Chaincoder4::showLicenseKeyDialog);
        for (String key : new String[]{"12345678", "key"}) {
            LicenseKeyView view = fx(LicenseKeyView::getCopy);
            page(view);
            js(view, "document.getElementById('licenseKey').value='" + key + "'");
            // the key field's change, then the Save link
            run(key.equals("key") ? view::save : view::onLicenseKeyChanged);
            assertFalse(new File(Config.sChaincoderDataPath, "licensekey.txt").exists());
            assertFalse(LicenseKeyView.isLicenseKeyValid());
            assertTrue(page(fx(LicenseKeyView::getCopy)).contains("Entered license key is not valid or empty"));
        }
    }
}
