package util;

import core.Config;

import view.ConfigView;

public class HTML {
    /**
     * Wraps s, which must already be HTML since it is inserted without escaping, in a page styled
     * by style_help.css.
     */
    public static String help(String s) {
        return "<html><head><link rel='stylesheet' href='file://"+Config.sResourcesPathURL+"/style_help.css'></head><body>"
                + "<blockquote>"
                + s
                + "</blockquote>"
                + "</body></html>";
    }
    /**
     * Same wrapper as help but with no style sheet, so the text keeps the view's default look.
     */
    public static String help_sourcode(String s) {
        return "<html><head><body>"
                + "<blockquote>"
                + s
                + "</blockquote>"
                + "</body></html>";
    }
    /**
     * Plain content page; see body2 with bConfigView false.
     */
    public static String body(String s) {
        return body2(s, false);
    }

    /**
     * Content page that also carries the network diagram; see body2 with bConfigView true.
     */
    public static String bodyConfigView(String s) {
        return body2(s, true);
    }

    /**
     * Builds the page by appending to one string: the head is left open so the config branch can
     * add more links, styles and a script before the body starts. Only in the config case does the
     * body run draw() on load.
     */
    public static String body2(String s, boolean bConfigView) {
        String k = "<html><head><link rel='stylesheet' href='file://"+Config.sResourcesPathURL+"/style.css'>";
        if(bConfigView){
            k += "<link rel='stylesheet' href='file://"+Config.sResourcesPathURL+"/css/font-awesome.css'>";

            // Loads the vis library and sizes the diagram container to 500px high and full width.
            // The style tag opened here stays open and is closed at the end of the next appended
            // block.
            k += "  <script src=\"file://"+Config.sResourcesPathURL+"/vis/vis.js\"></script>" +
                    "<link rel='stylesheet' href='file://"+Config.sResourcesPathURL+"/vis/vis-network.min.css'>\n" +
                    "  <style>\n" +
                    "    #mynetworkFA {\n" +
                    "      height: 500px;\n" +
                    "      width: 100%;\n" +
                    "      border:0px;\n" +
                    "    }\n";
            // The snackbar is hidden until a "show" class is added to it; it then fades in over
            // 0.5s and starts fading out after a 2.5s delay.
            k += " /* The snackbar - position it at the bottom and in the middle of the screen */" +
                    " #snackbar {\n" +
                    "  visibility: hidden; /* Hidden by default. Visible on click */\n" +
                    "  min-width: 250px; /* Set a default minimum width */\n" +
                    "  margin-left: -125px; /* Divide value of min-width by 2 */\n" +
                    "  background-color: #333; /* Black background color */\n" +
                    "  color: #fff; /* White text color */\n" +
                    "  text-align: center; /* Centered text */\n" +
                    "  border-radius: 2px; /* Rounded borders */\n" +
                    "  padding: 16px; /* Padding */\n" +
                    "  position: fixed; /* Sit on top of the screen */\n" +
                    "  z-index: 1; /* Add a z-index if needed */\n" +
                    "  left: 50%; /* Center the snackbar */\n" +
                    "  bottom: 30px; /* 30px from the bottom */\n" +
                    "}\n" +
                    "\n" +
                    "/* Show the snackbar when clicking on a button (class added with JavaScript) */\n" +
                    "#snackbar.show {\n" +
                    "  visibility: visible; /* Show the snackbar */\n" +
                    "  /* Add animation: Take 0.5 seconds to fade in and out the snackbar.\n" +
                    "  However, delay the fade out process for 2.5 seconds */\n" +
                    "  -webkit-animation: fadein 0.5s, fadeout 0.5s 2.5s;\n" +
                    "  animation: fadein 0.5s, fadeout 0.5s 2.5s;\n" +
                    "}\n" +
                    "\n" +
                    "/* Animations to fade the snackbar in and out */\n" +
                    "@-webkit-keyframes fadein {\n" +
                    "  from {bottom: 0; opacity: 0;}\n" +
                    "  to {bottom: 30px; opacity: 1;}\n" +
                    "}\n" +
                    "\n" +
                    "@keyframes fadein {\n" +
                    "  from {bottom: 0; opacity: 0;}\n" +
                    "  to {bottom: 30px; opacity: 1;}\n" +
                    "}\n" +
                    "\n" +
                    "@-webkit-keyframes fadeout {\n" +
                    "  from {bottom: 30px; opacity: 1;}\n" +
                    "  to {bottom: 0; opacity: 0;}\n" +
                    "}\n" +
                    "\n" +
                    "@keyframes fadeout {\n" +
                    "  from {bottom: 30px; opacity: 1;}\n" +
                    "  to {bottom: 0; opacity: 0;}\n" +
                    "}   </style>";

            // optionsFA maps each node group (channel, peer, orderer) to a FontAwesome icon with
            // its own size and color. The nodes array is opened with "[{" so that each node's
            // fields can follow directly.
            k+=" <script language=\"JavaScript\">\n" +
                    "    function draw() {\n" +
                    "      var optionsFA = {\n" +
                    "        groups: {\n" +
                    "          channel: {\n" +
                    "            shape: 'icon',\n" +
                    "            icon: {\n" +
                    "              face: 'FontAwesome',\n" +
                    "              code: '\\uf0ec',\n" +
                    "              size: 50,\n" +
                    "              color: '#57169a'\n" +
                    "            }\n" +
                    "          },\n" +
                    "          peer: {\n" +
                    "            shape: 'icon',\n" +
                    "            icon: {\n" +
                    "              face: 'FontAwesome',\n" +
                    "              code: '\\uf1c0',\n" +
                    "              size: 50,\n" +
                    "              color: '#aa00ff'\n" +
                    "            }\n" +
                    "         },\n" +
                    "          orderer: {\n" +
                    "            shape: 'icon',\n" +
                    "            icon: {\n" +
                    "              face: 'FontAwesome',\n" +
                    "              code: '\\uf1b3',\n" +
                    "              size: 50,\n" +
                    "              color: '#f0a30a'\n" +
                    "            }\n" +
                    "          }\n" +
                    "        }\n" +
                    "      };\n" +
                    "\n" +
                    "      // create an array with nodes\n" +
                    "      var nodesFA = [{\n";
            // Node ids are the String.hashCode of each name, for example "a" gives 97; the edges
            // below use the same hashes to point at these nodes. Each peer and each channel is
            // followed by "}, {", which opens the next node's object.
            for (int i=0; i < ConfigView.getPeers().length; i++){
                String sPeerName = ConfigView.getPeers()[i];
                k+="        id: " + sPeerName.hashCode() + ",\n" +
                        "        label: '" + sPeerName + "',\n" +
                        "        group: 'peer'\n";
                k+="      }, {\n";
            }
            for (int i=0; i < ConfigView.getChannels().length; i++){
                String sChannelName = ConfigView.getChannels()[i];
                k+="        id: " + sChannelName.hashCode() + ",\n" +
                        "        label: '" + sChannelName + "',\n" +
                        "        group: 'channel'\n";
                k+="      }, {\n";
            }
            // Orderers write the separator only before the second and later ones, so the last
            // orderer's object is the one closed by the "}]" that follows.
            for (int i=0; i < ConfigView.getOrderers().length; i++){
                String sOrdererName = ConfigView.getOrderers()[i];
                if( i > 0 ){
                    k+="      }, {\n";
                }
                k+="        id: " + sOrdererName.hashCode() + ",\n" +
                        "        label: '" + sOrdererName + "',\n" +
                        "        group: 'orderer'\n";
            }
            // Closes the node array and opens the edge array with its first object.
            k+="      }];\n" +
                    "\n" +
                    "      // create an array with edges\n" +
                    "      var edges = [{\n";

            // connect channels to the orderer and each channel to its members
            for ( int i=0; i<ConfigView.getChannels().length ; i++) {
                String sChannelName = ConfigView.getChannels()[i];
                // Channels after the first start a new edge object. Each channel's first edge goes
                // to the first orderer, so at least one orderer must be configured.
                if( i > 0 ){
                    k+="      }, {\n";
                }
                k+="        from: " + sChannelName.hashCode() + ",\n" +
                        "        to: " + ConfigView.getOrderers()[0].hashCode() + "\n";
                // Members are organization names separated by single spaces; "Org1 Org2" yields
                // two edges from this channel.
                String sChannelMembers = ConfigView.getChannelMembers(i);
                String ss[] = sChannelMembers.split(" ");
                for (int q=0; q<ss.length ; q++) {
                    String sOrganization = ss[q];
                    int y=0;
                    // Looks up the member's index among the organizations. That index is then used
                    // on getPeers(), so the peer and organization lists are read as parallel, one
                    // peer per organization at the same position.
                    for (y=0; y<ConfigView.getOrganizations().length ; y++) {
                        if (sOrganization.equals(ConfigView.getOrganizations()[y])) {
                            break;
                        }
                    }
                    // A separator is always needed here because the channel's orderer edge has
                    // already been written into the open object.
                    k+="      }, {\n";
                    k+="        from: " + sChannelName.hashCode() + ",\n" +
                            "        to: " + ConfigView.getPeers()[y].hashCode() + "\n";

                }
            }
            // Closes the edges and turns off node dragging, selection and zooming. The body's
            // onload runs draw(), so the mynetworkFA container already exists when the network is
            // created in it.
            k+=  "      }];\n" +
                    "\n"+
                    "var options = {\n" +
                    "  interaction:{\n" +
                    "  dragNodes:false,\n" +
                    "    selectable: false,"+
                    "    zoomView: false\n"+
                    "  }\n" +
                    "}\n" +
                    "\n"+
                    "      // create a network\n" +
                    "      var containerFA = document.getElementById('mynetworkFA');\n" +
                    "      var dataFA = {\n" +
                    "        nodes: nodesFA,\n" +
                    "        edges: edges\n" +
                    "      };\n" +
                    "\n" +
                    "      var networkFA = new vis.Network(containerFA, dataFA, optionsFA, background = \"rgba(250, 0, 0, 0)\");\n"+
                    "networkFA.setOptions(options);    }\n" +
                    "</script></head><body onload=\"draw()\">";

        }else {
            k+= "<body>";
        }
        // The caller's HTML goes in unescaped inside the blockquote for both page kinds.
        k+= "<blockquote>"
                + s
                + "</blockquote>"
                + "</body></html>";
        return k;
    }

    /**
     * Builds a link whose click calls a method on the Java object that HtmlView registers in the
     * page under the simple class name. For an object of class V and method "run", onclick is
     * V.run().
     */
    public static String a_href(Object o, String method, String s) {
        return "<a href='#' onclick='"+o.getClass().getSimpleName()+"."+method+"()'>"+s+"</a>";
    }

    /**
     * Attribute text for an input element, calling the named method on the registered object in
     * the same way as a_href.
     */
    public static String onchange(Object o, String method) {
        return "onchange='"+o.getClass().getSimpleName()+"."+method+"()'";
    }

    public static String font_color_red(String s) {
        return "<font color='red'>"+s+"</font>";
    }

    public static String font_monospace(String s) {
        return "<font face=\"monospace\">"+s+"</font>";
    }

    /**
     * Open and close tags sold apart so that content built in several pieces can share one
     * monospace font.
     */
    public static String font_monospace_tagopen() {
        return "<font face=\"monospace\">";
    }

    public static String font_monospace_tagend() {
        return "</font>";
    }

}
