/*
 * Holds program-wide settings as static fields: tool commands, versions, the data and resource
 * folders and the paths of the open project. init runs first, from Chaincoder4.start: it adapts
 * tool names to the OS, derives every resource path from the data folder, lets afterSetup restore
 * the last project path and apply chaincoder.txt overrides, then fills the per-project paths.
 * openProject checks that a folder holds chaincode, deploy, network and sdk subfolders, stores and
 * records it, then updates the window through Chaincoder4 and resets the views. Views read these
 * statics, so a path must be set before the view using it is shown.
 */
package core;

import java.io.File;

import util.FileSystem;
import util.Log;
import util.OSDetector;

import view.BlockView;
import view.BlockchainView;
import view.CLICommandLineView;
import view.CLIView;
import view.ChaincodeHelpView;
import view.ChaincodeView;
import view.ConfigView;
import view.DeployView;
import view.InstallationView;
import view.NetworkView;
import view.SDKJavaView;

	/**
	 * All fields are static and shared by the whole program, so a path changed here is seen by
	 * every view at once.
	 */
	public class Config 
	{		
		/**
		 * Checked by checkPro, getConfig and several titles; init sets it to true.
		 */
		public static boolean bFullVersion=true;

		public static final String sFabricVersion="1.4";

		/**
		 * init appends " (Personal edition)" when bFullVersion is false.
		 */
		public static String sChaincoderVersion="1.01 Beta";
		public static String sChaincoderJarPath="";
		public static String sChaincoderJarName="";
		public static String sChaincoderInstallationPath="";
		public static String sChaincoderDataPath="";
		/**
		 * These defaults stay as they are on macOS; init replaces some for Windows and Linux, and
		 * chaincoder.txt can override all of them except sJavacPath.
		 */
		public static String sJavaPath="java";
		public static String sJavacPath="javac";
		public static String sShellPath="/bin/bash";
		public static String sUnzipPath="unzip";
		public static String sTarPath="tar";
		public static String sSSHPath="/usr/bin/ssh";
		public static String sSCPPath="scp";
		public static String sDockerPath="/usr/local/bin/docker";
		public static String sDockerComposerPath="/usr/local/bin/docker-compose";

		/**
		 * Builds an HTML listing of the current tool paths, one key per line ending in a line
		 * break; the JavaPath line appears only in the full version, and the key names match those
		 * read from chaincoder.txt.
		 */
		public static String getConfig()
		{
			return
		(bFullVersion?"JavaPath = "+sJavaPath+"<br>":"")+
		"ShellPath = "+sShellPath+
		"<br>TarPath = "+sTarPath+
		"<br>UnzipPath = "+sUnzipPath+
		"<br>SSHPath = "+sSSHPath+
		"<br>SCPPath = "+sSCPPath+
		"<br>DockerPath = "+sDockerPath+
		"<br>DockerComposerPath = "+sDockerComposerPath+
		"<br>ChaincoderInstallationPath = "+sChaincoderInstallationPath+
		"<br>ChaincoderDataPath = "+sChaincoderDataPath+"<br>";			
		}

		/**
		 * Set by setProjectPath; it ends with a separator, unlike the other project paths.
		 */
		public static String sDeployLocalPath="";

		/**
		 * Bash-style command separator and export keyword; init switches them to "&" and "set" on
		 * Windows.
		 */
		public static String cmdSeperator=";";
		public static String cmdExport="export";
	    
		public static void init()			
		{
			// On Windows bare command names replace the absolute defaults, and cmd becomes the
			// shell.
			if (OSDetector.isWindows())
			{
				sSSHPath			="ssh";
				cmdExport			="set";
				cmdSeperator		="&";
				sShellPath="cmd";
				sDockerPath="docker";
				sDockerComposerPath="docker-compose";
				
			}
			
			// Linux keeps the bash and ssh defaults but uses bare docker and docker-compose names.
			if (OSDetector.isLinux())
			{
				sDockerPath="docker";
				sDockerComposerPath="docker-compose";
			}

			try
			{
			    //classes path
				sChaincoderInstallationPath = Config.class.getProtectionDomain().getCodeSource().getLocation().getPath();
				if (OSDetector.isWindows())
				{
					// On Windows the code source path starts with a slash before the drive letter,
					// e.g. "/C:/app/" becomes "C:/app/".
					if (sChaincoderInstallationPath.startsWith("/"))
					{
						sChaincoderInstallationPath=sChaincoderInstallationPath.substring(1);
					}
				}
			    if (OSDetector.isMac() && sChaincoderInstallationPath.endsWith("classes/"))
			    {
			    }
			    else if (OSDetector.isWindows())
			    {
			    	if (!sChaincoderInstallationPath.endsWith("classes/"))
			    	{
			    	}
			    	else
			    	{

			    	}
				}
			} 
			catch (Exception ex) 
			{
				// A failure is reported but init continues, and the installation path is assigned
				// again below.
				Log.alert(ex.toString(), "Trying to get current path of the running jar.");
				Log.error(ex.toString());
			}
			
			//projectpath chaincoderdatapath
			if (OSDetector.isMac())
			{
				// On macOS the base folder is Application Support/Chaincoder1 under the user's
				// home Library, with project data in its chaincoder_data folder.
				String applicationSupportDirectory	=System.getProperty("user.home")+"/Library/Application Support/Chaincoder1";
				sChaincoderInstallationPath			=applicationSupportDirectory;
				sChaincoderDataPath					=sChaincoderInstallationPath+File.separator+"chaincoder_data";
			}
			else
			{
				// Other systems build the base folder from the APPDATA environment variable.
				String applicationSupportDirectory	=System.getenv("APPDATA")+File.separator+"Chaincoder1";
				sChaincoderInstallationPath			=applicationSupportDirectory;
				sChaincoderDataPath					=sChaincoderInstallationPath+File.separator+"chaincoder_data";
			}
			// Tool and resource folders hang off the data path: with data path D these are D/bin,
			// D/bin/bin, D/bin/res and D/bin/res/project.
			sBinariesPath				=sChaincoderDataPath		+File.separator+"bin";
			sBinariesToolPath			=sChaincoderDataPath		+File.separator+"bin"+File.separator+"bin";
			sResourcesPathFileSystem	=sChaincoderDataPath		+File.separator+"bin"+File.separator+"res";
			sProjectTemplatePath		=sChaincoderDataPath		+File.separator+"bin"+File.separator+"res"+File.separator+"project";

			// Examples sit under the installation folder, not under chaincoder_data.
			sExamplesPath				=sChaincoderInstallationPath+File.separator+"examples";

			sGradlePath					=sChaincoderDataPath		+File.separator+"bin"+File.separator+"res"+File.separator+"gradle";
			// Same folder as sResourcesPathFileSystem with each separator turned into "/", e.g.
			// C:\A\chaincoder_data gives C:/A/chaincoder_data/bin/res; it is also used as a file
			// path for lastprojectpath.txt and chaincoder.txt.
			sResourcesPathURL			=sChaincoderDataPath.replace(File.separator, "/")+"/bin/res";
			sCryptogenPath				=sBinariesToolPath+File.separator+"cryptogen";
			sConfigtxgenPath			=sBinariesToolPath+File.separator+"configtxgen";
			sUnzipPath9					=sResourcesPathFileSystem;
			//set to default projectpath
			sProjectPath=sChaincoderDataPath;
			
			bFullVersion=true;
			
			sChaincoderVersion+=bFullVersion?"":" (Personal edition)";
			// afterSetup must follow the path setup because it reads files under
			// sResourcesPathURL, and must precede setProjectPath so the per-project paths use the
			// restored last project.
			afterSetup();
			setProjectPath(sProjectPath);
		}
	    
		/**
		 * Splits the stored path into parent and name and opens it; if the folder fails the checks
		 * in openProject, only a log message results.
		 */
		public static void load_last_opened_project()
		{
			Config.openProjectFromPath(Config.sProjectPath);
		}

		
	    /**
	     * Derives the per-project folders and picks the chaincode language by which chaincode
	     * subfolder exists, checking go, then java, then node; the first found wins. If none
	     * exists, sChaincodePath and sChaincodeBaseFileName keep their earlier values, which are
	     * null before any match.
	     */
	    public static void setProjectPath(String projectPath)
	    {
	    	
			sDeployLocalPath		=projectPath+File.separator+"deploy"+File.separator;
			
			sJavaSDKPath			=projectPath+File.separator+"sdk"+File.separator+"java";
			sNodeSDKPath			=projectPath+File.separator+"sdk"+File.separator+"node";
			sGoSDKPath				=projectPath+File.separator+"sdk"+File.separator+"go";
			sNetworkPath			=projectPath+File.separator+"network";
			sCLIPath				=projectPath+File.separator+"cli";
			
	
			if (FileSystem.directoryExists(projectPath+File.separator+"chaincode"+File.separator+"go"))
			{
				sChaincodePath		=projectPath+File.separator+"chaincode"+File.separator+"go";
				sChaincodeBaseFileName="chaincode1.go";
			}
			else if (FileSystem.directoryExists(projectPath+File.separator+"chaincode"+File.separator+"java"))
			{
				sChaincodePath		=projectPath+File.separator+"chaincode"+File.separator+"java";
				sChaincodeBaseFileName="SimpleChaincode.java";
			}
			else if (FileSystem.directoryExists(projectPath+File.separator+"chaincode"+File.separator+"node"))
			{
				sChaincodePath=projectPath+File.separator+"chaincode"+File.separator+"node";
				sChaincodeBaseFileName="chaincode1.js";
			}
			// The CLI script is a batch file on Windows and a shell script elsewhere.
			if (OSDetector.isWindows()) {sCLIFileName="cli.bat";}else { sCLIFileName="cli.sh"; }
	    }
	    
	    /**
	     * The chaincode checks test for a base file inside sChaincodePath, while the SDK checks
	     * only test that the folder exists.
	     */
	    public static boolean isChaincodeGo()
	    {
		      return FileSystem.fileExists(sChaincodePath+File.separator+"chaincode1.go");
	    }
	    
	    public static boolean isChaincodeJava()
	    {
		      return FileSystem.fileExists(sChaincodePath+File.separator+"SimpleChaincode.java");
	    }
	    
	    public static boolean isSDKNodeJS()
	    {
	    	return FileSystem.directoryExists(sNodeSDKPath);
	    }
	    
	    public static boolean isSDKGo()
	    {
	    	return FileSystem.directoryExists(sGoSDKPath);
	    }
	    
	    public static boolean isSDKJava()
	    {
	    	return FileSystem.directoryExists(sJavaSDKPath);
	    }
	    
	    public static boolean isChaincodeNodeJS()
	    {
		      return FileSystem.fileExists(sChaincodePath+File.separator+"chaincode1.js");
	    }
	    
	    /**
	     * Splits only when a separator occurs after index 0: "/home/u/p1" opens "p1" in "/home/u",
	     * while a path without a separator, or with one only at its start, is ignored without a
	     * message.
	     */
	    public static void openProjectFromPath(String path)
	    {
	        int n=path.lastIndexOf(File.separator);
	        if (n>0)
	        {
	        	String sProjectPath=path.substring(0, n);
	        	String sProjectName=path.substring(n+1);
	            openProject(sProjectPath, sProjectName);
	        }
	    }
	    
	    public static void openProject(String sProjectPath, String sProjectName)
	    {
	    	// The parameters shadow the static fields of the same names, so the path is extended
	    	// locally and the statics are assigned through Config further down.
	    	sProjectPath+=File.separator+sProjectName;
	    	boolean b=true;
	        // The chain stops at the first missing folder; a project needs all four of chaincode,
	        // deploy, network and sdk.
	        if (b){if (!(b=FileSystem.directoryExists(sProjectPath+File.separator+"chaincode"))){}}
	        if (b){if (!(b=FileSystem.directoryExists(sProjectPath+File.separator+"deploy"))){}}
	        if (b){if (!(b=FileSystem.directoryExists(sProjectPath+File.separator+"network"))){}}
	        if (b){if (!(b=FileSystem.directoryExists(sProjectPath+File.separator+"sdk"))){}}
	        if (!b)
	        {
	            Log.clear();
	            Log.info("Invalid project directory");
	            return;
	        }
	        
	        Config.sProjectPath=sProjectPath;
	        Config.sProjectName=sProjectName;
			// Records the project so afterSetup restores it on the next start.
			FileSystem.writeFileUTF8(sResourcesPathURL+File.separator+"lastprojectpath.txt", sProjectPath);
	        openProjectDisplayChanges();
	    }
	    
		
	    public static void openProjectDisplayChanges()
	    {
	        // When the project path is still the data path, no project has been opened, and the
	        // About page is shown over the project view.
	        if (sProjectPath.equals(Config.sChaincoderDataPath))
	        {
	            Chaincoder4.showProject();
	            Chaincoder4.showAboutStartUp();
	        }
	        else
	        {
	            Chaincoder4.showProject();
	        }
	        // The title prefix carries the " - " separator only when there is a name.
	        if (!sProjectName.isEmpty())
	        {
			    Chaincoder4.setTitle(sProjectName+" - ");
	        }
	        else
	        {
			    Chaincoder4.setTitle("");
	        }
			// Needed here because openProject changes sProjectPath without deriving the sub-paths.
			setProjectPath(sProjectPath);

			// Resets the views that Chaincoder4 fetches through getInstance, after the paths above
			// are updated.
			ChaincodeHelpView.resetInstance();
			ChaincodeView.resetInstance();
			BlockView.resetInstance();
			BlockchainView.resetInstance();
			CLICommandLineView.resetInstance();
			CLIView.resetInstance();
			ConfigView.resetInstance();
			DeployView.resetInstance();
			InstallationView.resetInstance();
			NetworkView.resetInstance();
			SDKJavaView.resetInstance();
			
			Log.clear();
	    }
	    
	    /**
	     * Returns true in the full version; otherwise it alerts the user and returns false so the
	     * caller can skip the feature.
	     */
	    public static boolean checkPro()
	    {
	    	if (!bFullVersion)
	    	{
	    		Log.alert("Professional version only","Please upgrade to the professional edition of Chaincoder, if you want to use this feature.");
	    		return false;
	    	}
	    	return true;
	    }	
	    
	    public static String sProjectName="";
		/**
		 * After a successful openProject this holds the full folder, parent plus name.
		 */
		public static String sProjectPath="";//Chaincoder data path is default
		public static String sJavaSDKPath;
		public static String sNodeSDKPath;
		public static String sGoSDKPath;
		public static String sNetworkPath;
		/**
		 * Null until setProjectPath finds a chaincode folder.
		 */
		public static String sChaincodePath;
		public static String sChaincodeBaseFileName;
		public static String sCLIPath;
		public static String sCLIFileName;
		public static String sBinariesPath;
		public static String sBinariesToolPath;
		public static String sResourcesPathFileSystem;
		public static String sProjectTemplatePath;
		public static String sExamplesPath;
		public static String sGradlePath;
		public static String sResourcesPathURL;
		public static String sCryptogenPath;
		public static String sConfigtxgenPath;
		public static String sUnzipPath9;
		
		public static void afterSetup()
		{
			// A stored last project path, trimmed, replaces the default data path unless the file
			// is empty.
			if (FileSystem.fileExists(sResourcesPathURL+File.separator+"lastprojectpath.txt"))
			{
				String lastProjectPath=FileSystem.readFileUTF8(sResourcesPathURL+File.separator+"lastprojectpath.txt");
				if (!lastProjectPath.isEmpty())
				{
					sProjectPath=lastProjectPath.trim();
				}
			}

			String configPath=sResourcesPathURL+File.separator+"chaincoder.txt";
			// Without chaincoder.txt the defaults and OS-specific values from init stay in place.
			if (!FileSystem.fileExists(configPath))
			{
				return;
			}
			String text=FileSystem.readFileUTF8(configPath);
			// Splitting on "\n" together with the trim below also handles Windows line endings.
			// Lines starting with "#" and lines without "=" are skipped, unknown keys are ignored
			// and a repeated key keeps its last value; e.g. "DockerPath = /opt/docker" sets
			// sDockerPath to "/opt/docker".
			String lines[] = text.split("\n");
			
			for (int i=0;i<lines.length;i++)
			{
				String line=lines[i].trim();
				if (line.startsWith("#")) 
				{
					continue;
				}
				if (line.contains("="))
				{
					// At most two parts, so an empty value is read as "" and a value may hold '='
					String parts[] = line.split("=", 2);
					String left=parts[0].trim();
					String right=parts[1].trim();
					if (left.equals("JavaPath"))
					{
						sJavaPath=right;
					}
					else if (left.equals("ShellPath"))
					{
						sShellPath=right;
					}
					else if (left.equals("TarPath"))
					{
						sTarPath=right;
					}
					else if (left.equals("UnzipPath"))
					{
						sUnzipPath=right;
					}
					else if (left.equals("SSHPath"))
					{
						sSSHPath=right;
					}
					else if (left.equals("SCPPath"))
					{
						sSCPPath=right;
					}
					else if (left.equals("DockerPath"))
					{
						sDockerPath=right;
					}
					else if (left.equals("DockerComposerPath"))
					{
						sDockerComposerPath=right;
					}
				}
			}
		}

}
