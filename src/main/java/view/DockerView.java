/*
 * Shows the Docker containers whose `ps` line mentions hyperledger or chaincoder as an HTML table,
 * with Shell and Logs links for each one. The `ps` output is marked with sentinel strings, turned
 * into cells by text replacement, then split on the name markers so the links can be inserted.
 * `shell` and `logs` open a terminal running `docker exec` or `docker logs` on the chosen name.
 */
package view;

import core.Config;
import core.Docker;

import util.HTML;
import util.HtmlView;
import util.Shell;
import util.Terminal;

public class DockerView extends HtmlView {
	
	private String ps = "";
	
	public DockerView() {
		
		// Each output line reads #<>#name#</>#@id@image@ports, so the name can still be found
		// after the '@' separators become cells.
		ps = Shell.run(Shell.esc(Config.sDockerPath)+" ps -a --format \"#<>#{{.Names}}#</>#@{{.ID}}@{{.Image}}@{{.Ports}} \"");
		String[] ss = ps.split("\n");
		ps="";
		for (int i=0; i < ss.length; i++ ) {
			if (ss[i].contains("hyperledger")||ss[i].contains("chaincoder")) { ps += ss[i]+"\n";}
		}
		ps=ps.replace("@", "</td><td>");
		ps=ps.replace("\n", "</td></tr><td valign='top'>");
		ps ="<table class='table-condensed'><tr><th valign='top'>NAMES</th>"
				+ "<th valign='top'></th>"
				+ "<th valign='top'></th>"
				+ "<th valign='top'>CONTAINER ID</th><th valign='top'>IMAGE</th>"
				+ "<th valign='top'>PORTS</th></tr><tr><td valign='top'>"+ps+"</td></tr></table>";
		ps=ps.replace("<td>", "<td valign='top'>");
		// Each piece except the last ends in "#<>#name". The name becomes its own cell, followed
		// by Shell and Logs cells, and the "@" after "#</>#" opens the ID cell. That gives six
		// cells, matching the six headers.
		ss = ps.split("#</>#");
		
		for (int i=0; i < ss.length; i++) {
			String k = ss[i];
			int n = k.indexOf("#<>#");
			if (n>=0) {
				String container = k.substring(n+"#<>#".length());
				String left = k.substring(0,n);
				ss[i] = 
						left +
						container +
						"</td><td valign='top'><a href='#' onclick='"+getClass().getSimpleName()+".shell(\""+container+"\" )'>Shell</a></td>" +
						"<td valign='top'><a href='#' onclick='"+getClass().getSimpleName()+".logs(\""+container+"\" )'>Logs</a>"
				;	
			}
		}
		
		ps = "";
		for (int i=0; i < ss.length; i++) { ps += ss[i]; }
		ps=ps.replace("#<>#", "");
		ps=ps.replace("#</>#", "");
		
		this.init( (
				HTML.body(
						"<blockquote><h3>Fabric Docker Containers</h3>"
				+ps+ "</blockquote>"
				+ "<blockquote><h5>Guide</h5>"
				+ "This view shows how many nodes are running on the local docker network. "
				+ "Log files are created specifically for each node on your network. "
				+ "Logs are the best way to find detailed information about a node's performance.\n"
				+ "</blockquote>"
				)
				));
	}
	
	public void up() {
		Docker.up();
	}
	
	public void down() {
		Docker.down();
	}
	
	// VIEW-BUTTONS
	public void shell(Object o) {
		// The argument must be a String container name, or the cast throws.
		Terminal.runInNewWindow(Shell.esc(Config.sDockerPath)+" exec -it "+((String)o)+" bash");
	}
	
	public void logs(Object o) {
		Terminal.runInNewWindow(Shell.esc(Config.sDockerPath)+" logs "+((String)o)+" -f" );
	}

}
