package view;

/**
 * One server's SSH login details and addresses, parsed from an ssh command line.
 */
class SSHConfig {

    String sSSHLoginCommand;
    String sSSHLoginPEMFilePath;
    String sSSHUserName;
    String sSSHUserNameUser;
    String sSSHUserNameLess;
    String sSSHUserPrivateKey;
    String sHostname;
    String sPrivateIP;
    String sPublicIP;

    public SSHConfig(String sSSHLoginCommand, String sHostname, String sPrivateIP, String sPublicIP) {
        this.sSSHLoginCommand = sSSHLoginCommand;

        String sCommand = sSSHLoginCommand;

        // Expects the form 'ssh -i "key.pem" ubuntu@host1', which yields the key path key.pem, the
        // user ubuntu and the host host1. Only the command and its flag are stripped, so a key in
        // ~/.ssh or a host such as my-instance stays whole. Fewer than two words left throws.
        sCommand = sCommand.replaceFirst("ssh", "");
        sCommand = sCommand.replaceFirst("-i", "");
        String[] parts = sCommand.trim().split(" ");

        sSSHUserPrivateKey = parts[0];
        sSSHLoginPEMFilePath = sSSHUserPrivateKey.replace("\"", "");
        sSSHUserName = parts[1];
        // Without '@', both the user and host parts are empty strings.
        if (parts[1].contains("@")) {
            sSSHUserNameUser = parts[1].substring(0, parts[1].indexOf("@"));
            sSSHUserNameLess = parts[1].substring(parts[1].indexOf("@") + 1);
        } else {
            sSSHUserNameUser = "";
            sSSHUserNameLess = "";
        }
        this.sHostname = sHostname;
        this.sPrivateIP = sPrivateIP;
        this.sPublicIP = sPublicIP;
    }

}
