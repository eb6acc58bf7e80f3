package view;

import core.Config;

import util.HTML;
import util.HtmlView;

/*

	About page

	Name of the program with its version and the version of Fabric it is made for.

*/

//---------------------------------------------------------------------------

public class AboutView extends HtmlView {

    public AboutView() {

	  String s =
			"<h3>Chaincoder IDE</h3>" +
			"Version " + Config.sChaincoderVersion +
			"<br><br>for Hyperledger Fabric V" + Config.sFabricVersion +
			"<br><br>";

	  init(HTML.body(s));
    }

}

//------------------------------------------------------------------------------
