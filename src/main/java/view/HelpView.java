/*
 * A help page with empty HTML whose `fabricbinaries` action opens the Fabric binaries download
 * link in the desktop browser, only logging a malformed link.
 */
package view;

import core.Chaincoder4;

import java.net.MalformedURLException;
import java.net.URL;

import util.Desktop;
import util.HtmlView;
import util.Log;

public class HelpView extends HtmlView {
	public HelpView() {
		this.init("");
	}
	
	public void fabricbinaries(){
		try {
			Desktop.openWebpage(new URL(Chaincoder4.getDownloadLinkBinaryFabric()));
		} catch (MalformedURLException e) {
			Log.error(e.toString());
		}
	}
}
