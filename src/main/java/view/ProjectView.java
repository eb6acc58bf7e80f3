package view;

import core.Config;

import java.io.File;

import util.FileSystem;
import util.HTML;
import util.HtmlView;

/*

	Default introduction page

	Reads the readme file from within the project if present.

		Required substitutions

		$$$PROJECTNAME$$$	Name of project
		$$$PROJECTPATH$$$	Path of project

*/

//---------------------------------------------------------------------------

public class ProjectView extends HtmlView {

    public ProjectView() {

	  String s = "";

	  // A readme.html inside the project takes precedence over the built-in page. Every occurrence
	  // of each placeholder is replaced, not just the first.
	  if (FileSystem.fileExists(Config.sProjectPath + File.separator + "readme.html")) {
		s = FileSystem.readFileUTF8(Config.sProjectPath + File.separator + "readme.html");
		s = s.replace("$$$PROJECTNAME$$$",Config.sProjectName);
		s = s.replace("$$$PROJECTPATH$$$",Config.sProjectPath);
	  }
	  else {
		// With no readme, an empty project name falls back to the heading "Introduction".
		s =
			// Name
			"<h3>" + (Config.sProjectName.isEmpty() ? "Introduction" : Config.sProjectName) + "</h3>" +
			// Path
			"<code>" + Config.sProjectPath + "</code>" +
			"<br><br> " +
			"<br><b>Next steps</b> " +
			"<br><br>Check for installation requirements by clicking on installation. Then open the config and check. After that go to Network and start up the docker-based blockchain locally." +
			"<br><br>";
		}

	  init(HTML.body(s));
    }

}

//------------------------------------------------------------------------------
