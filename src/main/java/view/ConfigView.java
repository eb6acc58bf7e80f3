/*
 * Edits a plain-text network description and turns it into the YAML files a Hyperledger Fabric
 * network is started from. A single shared view shows config.txt from Config.sNetworkPath in an
 * HTML textarea, or a sample layout when the file is empty, and save writes the textarea back to
 * that file. getConfig cuts the file into its '#' sections by position, and the typed getters wrap
 * it. Each generateFile_ method rereads the file through those getters and pairs organizations,
 * peers, channels and policies by index, so the lists must line up entry for entry.
 * docker-compose-cli.yaml extends services by the names written into
 * base/docker-compose-base.yaml.
 */
package view;

import core.Config;

import java.io.File;

import util.FileSystem;
import util.HTML;
import util.HtmlView;
import util.Log;

/**
 * One shared instance holds the page; the static members work on config.txt directly and need no
 * instance.
 */
public class ConfigView extends HtmlView
{
    /**
     * Created lazily by getInstance and cleared by resetInstance; while set, the page keeps the
     * HTML built when it was created or last saved.
     */
    private static ConfigView instance = null;
    
    /**
     * Drops the shared view so the next getInstance builds a new one, whose constructor rereads
     * config.txt into the textarea.
     */
    public static void resetInstance()
    {
        instance = null;
    }
    
    public static ConfigView getInstance()
    {
        if (instance == null)
            instance = new ConfigView();
        return instance;
    }
    
    /**
     * Private so views come only from getInstance; the page is built at once from the current
     * file.
     */
    private ConfigView()
    {
        setupHtml();
    }
    
    private void setupHtml()
    {
        // The file text fills the textarea unchanged; an empty result selects the sample layout
        // below instead.
        String s = FileSystem.readFileUTF8(Config.sNetworkPath+File.separator+"config.txt");

        // The sample follows the format getConfig expects: text before the first '#' is ignored,
        // each '#' opens a section whose first line is its header, and sections come in the order
        // Organizations, Peers, Orderers, Channels, Policies. Peer i belongs to organization i and
        // policy i to channel i. The sample is only shown; nothing reaches the file until save.
        init(HTML.bodyConfigView("<form name='form1'><table><tr><td width='50%' valign='top'><h5>Guide</h5>Change network setup. Define organisations and related peers. For each organization, there must be a peer. Rename the channels used on all peers. Channel names must be all lower case, less than 250 characters long and match the regular expression: [a-z][a-z0-9.-]*<br><br> <textarea id=\"config\" rows=\"15\" cols=\"50\" style=' padding: 10px;'>"+
            (s.isEmpty() ? 
"\n"+
"\n"+
"#Organizations:\n"+
"Org1\n"+
"Org2\n"+
"Org3\n"+
"  \n"+
"#Peers:\n"+
"peer0.org1.fabricnet.example\n"+
"peer0.org2.fabricnet.example\n"+
"peer0.org3.fabricnet.example\n"+
"  \n"+
"#Orderers:\n"+
"orderer.fabricnet.example\n"+
"  \n"+  
"#Channels:\n"+
"channel1x2\n"+
"channel1x3\n"+
"channel2x3\n"+
"  \n"+ 
"#Policies:\n"+
"OR('Org1MSP.member', 'Org2MSP.member')\n"+
"OR('Org1MSP.member', 'Org3MSP.member')\n"+
"OR('Org2MSP.member', 'Org3MSP.member')\n"+ 
" \n"
            : s)+"</textarea><br><br>"+
HTML.a_href(this, "save", "Save")+
"<br><br>"+
"When you configure a channel, you can specify an Chaincode-level endorsement policy. An endorsement Chaincode-policy specifies the members who must approve or properly support a chaincode transaction before it is added to a block and transmitted to the ledger. Endorsement guarantees therefore the legality of a transaction. Set here the endorsement policy to be applied. Use AND, OR and name of organisations to define expressions for an endorsement policy. For an organisation name use 'NameOfOrganisationMSP.member' as an entry."+
"<br><blockquote><h3>Chaincodes</h3>chaincode1</blockquote></td>"+
"<td valign='top'><div id=\"mynetworkFA\"></div></td>"+
"</tr></table></form>"));

    }
    
    /**
     * Returns the entries of one '#' section of config.txt, or null when the file splits into
     * fewer than four '#' parts or ends before that section. Sections are found by position, not
     * by header text. Organizations must be the first '#' section, then Peers, Orderers, Channels
     * and Policies, and no entry may contain '#'.
     */
    public static String[] getConfig(String sGroup)
    {
        // Each call rereads the file, so results follow its current contents, and callers that
        // loop pay one read per call.
        String s = FileSystem.readFileUTF8(Config.sNetworkPath+File.separator+"config.txt");
        // Drops carriage returns so Windows line ends leave no '\r' on entries split at '\n'.
        s = s.replace("\r", "");
        // With the sample layout, ss[0] is the two leading newlines and ss[1] to ss[5] start with
        // the headers Organizations: through Policies:.
        String[] ss = s.split("#");
        // Fewer than four parts means at most three '#' headers, and the whole file is then
        // treated as having no sections.
        if (ss.length >= 4)
        {
            // An unknown group name keeps n at 0 and so returns the lines of the text before the
            // first '#', minus its first line.
            int n = 0;
            if (sGroup.equals("Organizations")) n = 1;
            else if (sGroup.equals("Peers")) n = 2;
            else if (sGroup.equals("Orderers")) n = 3;
            else if (sGroup.equals("Channels")) n = 4;
            else if (sGroup.equals("Policies")) n = 5;

            // A file that ends before the asked section, e.g. without Policies, has none of it.
            if (n >= ss.length)
                return null;
            // trim removes the blank lines that end a section, e.g. 'Org3\n  \n' ends at 'Org3',
            // but spaces at the end of earlier entry lines are kept and reach the output.
            String k = ss[n].trim();
            // For the sample Peers section this gives four lines: 'Peers:' followed by the three
            // peer names.
            String[] kk = k.split("\n");
            // skip the section header line
            String[] kkk = new String[kk.length - 1];
            // A section holding only its header, or nothing at all after trimming, gives kk of
            // length one and so an empty array, not null.
            for (int i=0;i<kk.length - 1;i++)
            {
                kkk[i] = kk[i + 1];
            }
            return kkk;
        }
        return null;
    }
    
    public static String[] getOrganizations()
    {
        return getConfig("Organizations");
    }
    
    public static String[] getPeers()
    {
        return getConfig("Peers");
    }
    
    public static String[] getOrderers()
    {
        return getConfig("Orderers");
    }
    
    public static String[] getChannels()
    {
        return getConfig("Channels");
    }
    
    public static String[] getChannelPolicies()
    {
        return getConfig("Policies");
    }
    
    /**
     * Turns policy i into the space-separated organization names it mentions, e.g.
     * OR('Org1MSP.member', 'Org2MSP.member') becomes 'Org1 Org2'. An i not below the number of
     * policies throws an index exception.
     */
    public static String getChannelMembers(int i)
    {
        // A fresh array from a new read, so the edits below change no stored state.
        String[] ss = getChannelPolicies();
        // The keyword forms go before the bare '(' because removing '(' first would leave OR, AND
        // or OutOf glued to the first name.
        ss[i] = ss[i].replace("OR(", "");
        ss[i] = ss[i].replace("OutOf(", "");
        ss[i] = ss[i].replace("AND(", "");
        ss[i] = ss[i].replace("(", "");
        ss[i] = ss[i].replace(")", "");
        // Removing commas leaves the space that followed each one as the only separator; a policy
        // written without that space, e.g. 'Org1MSP.member','Org2MSP.member', ends as 'Org1Org2'.
        ss[i] = ss[i].replace(",", "");
        ss[i] = ss[i].replace("'", "");
        // Runs after the quotes are gone, so 'Org1MSP.member' reduces to the bare organization
        // name used as a YAML anchor in configtx.yaml.
        ss[i] = ss[i].replace("MSP.member", "");
        return ss[i];
    }
    
    /**
     * Text before the first dot, e.g. 'peer0' from peer0.org1.fabricnet.example; a name with no
     * dot gives an empty string.
     */
    public static String getHostname(String s)
    {
        int n = s.indexOf(".");
        if (n >= 0)
            return s.substring(0, n);
        return "";
    }
    
    /**
     * Text after the first dot, e.g. org1.fabricnet.example from peer0.org1.fabricnet.example or
     * fabricnet.example from orderer.fabricnet.example; a name with no dot gives an empty string.
     */
    public static String getDomain(String s)
    {
        int n = s.indexOf(".");
        if (n >= 0)
            return s.substring(n+1);
        return "";
    }

    /**
     * Writes crypto-config.yaml with one orderer organization per orderer line and one peer
     * organization per peer line, each asking for one peer node and one user.
     */
    public static void generateFile_crypto_config_yaml()
    {
        String s = "";
        s += "OrdererOrgs:\n";
        // The loop condition calls getOrderers, and so rereads config.txt, on every pass.
        for (int i=0;i<getOrderers().length;i++)
        {
              // Every orderer entry is named Orderer; only its domain and hostname vary.
              s += "  - Name: Orderer\n"; 
              s += "    Domain: "+getDomain(getOrderers()[i])+"\n";
              s += "    Specs:\n";
              s += "      - Hostname: "+getHostname(getOrderers()[i])+"\n";
        }
        s += "PeerOrgs:\n";
        for (int i=0;i<getPeers().length;i++)
        {
              // Peer i is named after organization i, so there must be at least as many
              // organizations as peers or this index throws. Example: Org1 with
              // peer0.org1.fabricnet.example gives Name Org1, Domain org1.fabricnet.example.
              s += "  - Name: "+getOrganizations()[i]+"\n"; 
              s += "    Domain: "+getDomain(getPeers()[i])+"\n";
              s += "    Template:\n";
              s += "      Count: 1\n";
              s += "    Users:\n";
              s += "      Count: 1\n";
        }
        // A failed write is only logged; the method returns normally either way.
        if (!FileSystem.writeFileUTF8(Config.sNetworkPath+File.separator+"crypto-config.yaml", s))
            Log.error("Failed to write to "+Config.sNetworkPath+File.separator+"crypto-config.yaml");
    }
    
    /**
     * Writes base/docker-compose-base.yaml: one orderer service built from the first orderer line
     * and one service per peer line, keyed by the full peer name.
     */
    public static void generateFile_docker_compose_base_yaml()
    {
        String s = "";
        // Only orderer 0 is used here, so further orderer lines do not appear in this file; an
        // empty Orderers section makes this index throw.
        String sDomain = getDomain(getOrderers()[0]);
        s += "version: '2'\n\n";
        s += "services:\n\n";
        s += "  "+getOrderers()[0]+":\n";
        s += "    container_name: "+getOrderers()[0]+"\n";
        s += "    image: hyperledger/fabric-orderer\n";
        s += "    environment:\n";
        s += "      - ORDERER_GENERAL_LOGLEVEL=debug\n";
        s += "      - ORDERER_GENERAL_LISTENADDRESS=0.0.0.0\n";
        s += "      - ORDERER_GENERAL_GENESISMETHOD=file\n";
        s += "      - ORDERER_GENERAL_GENESISFILE=/var/hyperledger/orderer/orderer.genesis.block\n";
        s += "      - ORDERER_GENERAL_LOCALMSPID=OrdererMSP\n";
        s += "      - ORDERER_GENERAL_LOCALMSPDIR=/var/hyperledger/orderer/msp\n";
        s += "      # enabled TLS\n";
        s += "      - ORDERER_GENERAL_TLS_ENABLED=true\n";
        s += "      - ORDERER_GENERAL_TLS_PRIVATEKEY=/var/hyperledger/orderer/tls/server.key\n";
        s += "      - ORDERER_GENERAL_TLS_CERTIFICATE=/var/hyperledger/orderer/tls/server.crt\n";
        s += "      - ORDERER_GENERAL_TLS_ROOTCAS=[/var/hyperledger/orderer/tls/ca.crt]\n";
        s += "    working_dir: /opt/gopath/src/github.com/hyperledger/fabric\n";
        s += "    command: orderer\n";
        s += "    volumes:\n";
        s += "    - ../channel-artifacts/genesis.block:/var/hyperledger/orderer/orderer.genesis.block\n";
        // The domain in these volume paths is the same getDomain value written as the orderer's
        // Domain in crypto-config.yaml.
        s += "    - ../crypto-config/ordererOrganizations/"+sDomain+"/orderers/"+getOrderers()[0]+"/msp:/var/hyperledger/orderer/msp\n";
        s += "    - ../crypto-config/ordererOrganizations/"+sDomain+"/orderers/"+getOrderers()[0]+"/tls/:/var/hyperledger/orderer/tls\n";
        s += "    ports:\n";
        s += "      - 7050:7050\n\n";
        for (int i=0;i<getPeers().length;i++)
        {
            s += "  "+getPeers()[i]+":\n";
            s += "    container_name: "+getPeers()[i]+"\n";
            s += "    extends:\n";
            s += "      file: peer-base.yaml\n";
            s += "      service: peer-base\n";
            s += "    environment:\n";
            s += "      - CORE_PEER_ID="+getPeers()[i]+"\n";
            s += "      - CORE_PEER_ADDRESS="+getPeers()[i]+":7051\n";
            s += "      - CORE_PEER_GOSSIP_EXTERNALENDPOINT="+getPeers()[i]+":7051\n";
            // Each peer's gossip bootstrap points at its own address.
            s += "      - CORE_PEER_GOSSIP_BOOTSTRAP="+getPeers()[i]+":7051      \n";
            // The MSP ID is organization i plus 'MSP', e.g. Org2MSP, matching the ID that
            // configtx.yaml gives the same organization.
            s += "      - CORE_PEER_LOCALMSPID="+getOrganizations()[i]+"MSP\n";
            s += "    volumes:\n";
            s += "        - /var/run/:/host/var/run/\n";
            s += "        - ../crypto-config/peerOrganizations/"+getDomain(getPeers()[i])+"/peers/"+getPeers()[i]+"/msp:/etc/hyperledger/fabric/msp\n";
            s += "        - ../crypto-config/peerOrganizations/"+getDomain(getPeers()[i])+"/peers/"+getPeers()[i]+"/tls:/etc/hyperledger/fabric/tls\n";
            s += "    ports:\n";
            // Host ports step by 100 per peer so peers do not clash: peer 0 gets 7051/7053, peer 1
            // gets 7151/7153, peer 2 gets 7251/7253, all mapped to 7051/7053 inside the container.
            s += "      - "+(7051+100*i)+":7051\n";
            s += "      - "+(7053+100*i)+":7053\n";
            s += "\n";
        }
        if (!FileSystem.writeFileUTF8(Config.sNetworkPath+File.separator+"base"+File.separator+"docker-compose-base.yaml", s))
            Log.error("Failed to write to "+Config.sNetworkPath+File.separator+"base"+File.separator+"docker-compose-base.yaml");
    }
    
    /**
     * Writes docker-compose-cli.yaml, which reuses the base file's services and adds a cli and a
     * chaincode container, all on the network named basic.
     */
    public static void generateFile_docker_compose_cli_yaml()
    {
        String s = "";
        s += "version: '2'\n\n";
        s += "networks:\n";
        s += "  basic:\n\n";
        s += "services:\n\n";
        
        // These service keys must equal those in docker-compose-base.yaml, since each extends the
        // service of the same name there; both files derive them from the same config lines.
        s += "  "+getOrderers()[0]+":\n";
        s += "    extends:\n";
        s += "      file:   base/docker-compose-base.yaml\n";
        s += "      service: "+getOrderers()[0]+"\n";
        s += "    container_name: "+getOrderers()[0]+"\n";
        s += "    networks:\n";
        s += "      - basic\n\n";
        
        for (int i=0;i<getPeers().length;i++)
        {
            s += "  "+getPeers()[i]+":\n";
            s += "    container_name: "+getPeers()[i]+"\n";
            s += "    extends:\n";
            s += "      file:  base/docker-compose-base.yaml\n";
            s += "      service: "+getPeers()[i]+"\n";
            s += "    networks:\n";
            s += "      - basic\n\n";
        }
        
        s += "  cli:\n";
        s += "    container_name: cli\n";
        s += "    image: hyperledger/fabric-tools\n";
        s += "    tty: true\n";
        s += "    environment:\n";
        s += "      - GOPATH=/opt/gopath\n";
        s += "      - CORE_VM_ENDPOINT=unix:///host/var/run/docker.sock\n";
        s += "      - CORE_LOGGING_LEVEL=DEBUG\n";
        s += "      - CORE_PEER_ID=cli\n";
        // The cli container talks to the first peer as the first organization, so peer 0 must
        // belong to organization 0.
        s += "      - CORE_PEER_ADDRESS="+getPeers()[0]+":7051\n";
        s += "      - CORE_PEER_LOCALMSPID="+getOrganizations()[0]+"MSP\n";
        s += "      - CORE_PEER_TLS_ENABLED=true\n";
        s += "      - CORE_PEER_TLS_CERT_FILE=/opt/gopath/src/github.com/hyperledger/fabric/peer/crypto/peerOrganizations/"+getDomain(getPeers()[0])+"/peers/"+getPeers()[0]+"/tls/server.crt\n";
        s += "      - CORE_PEER_TLS_KEY_FILE=/opt/gopath/src/github.com/hyperledger/fabric/peer/crypto/peerOrganizations/"+getDomain(getPeers()[0])+"/peers/"+getPeers()[0]+"/tls/server.key\n";
        s += "      - CORE_PEER_TLS_ROOTCERT_FILE=/opt/gopath/src/github.com/hyperledger/fabric/peer/crypto/peerOrganizations/"+getDomain(getPeers()[0])+"/peers/"+getPeers()[0]+"/tls/ca.crt\n";
        s += "      - CORE_PEER_MSPCONFIGPATH=/opt/gopath/src/github.com/hyperledger/fabric/peer/crypto/peerOrganizations/"+getDomain(getPeers()[0])+"/users/Admin@"+getDomain(getPeers()[0])+"/msp\n";
        s += "    working_dir: /opt/gopath/src/github.com/hyperledger/fabric/peer\n";
        s += "    volumes:\n";
        s += "        - /var/run/:/host/var/run/\n";
        s += "        - ./../chaincode/:/opt/gopath/src/github.com/chaincode\n";
        s += "        - ./crypto-config:/opt/gopath/src/github.com/hyperledger/fabric/peer/crypto/\n";
        s += "        - ./channel-artifacts:/opt/gopath/src/github.com/hyperledger/fabric/peer/channel-artifacts\n";
        s += "    depends_on:\n";
        s += "      - "+getOrderers()[0]+"\n";
        // cli waits for the orderer and every peer.
        for (int i=0;i<getPeers().length;i++)
        {
            s += "      - "+getPeers()[i]+"\n";
        }
        s += "    networks:\n";
        s += "      - basic\n\n";
        
        s += "  chaincode:\n";
        s += "    container_name: chaincode\n";
        s += "    image: hyperledger/fabric-ccenv\n";
        s += "    tty: true\n";
        s += "    environment:\n";
        s += "      - GOPATH=/opt/gopath\n";
        s += "      - CORE_VM_ENDPOINT=unix:///host/var/run/docker.sock\n";
        s += "      - CORE_LOGGING_LEVEL=DEBUG\n";
        s += "      - CORE_PEER_ID=chaincode\n";
        s += "      - CORE_PEER_ADDRESS="+getPeers()[0]+":7051\n";
        s += "      - CORE_PEER_LOCALMSPID=DEFAULT\n";
        s += "      - CORE_PEER_MSPCONFIGPATH=/etc/hyperledger/msp\n";
        s += "    working_dir: /opt/gopath/src/chaincode\n";
        // The sleep of 6000000 seconds, about 69 days, keeps the container running without any
        // other task.
        s += "    command: /bin/bash -c 'sleep 6000000'\n";
        s += "    volumes:\n";
        s += "        - /var/run/:/host/var/run/\n";
        s += "        - ./msp:/etc/hyperledger/msp\n";
        s += "        - ./../chaincode:/opt/gopath/src/chaincode\n";
        s += "    depends_on:\n";
        s += "      - "+getOrderers()[0]+"\n";
        for (int i=0;i<getPeers().length;i++)
        {
            s += "      - "+getPeers()[i]+"\n";
        }
        s += "    networks:\n";
        s += "      - basic\n\n";
        
        if (!FileSystem.writeFileUTF8(Config.sNetworkPath+File.separator+"docker-compose-cli.yaml", s))
            Log.error("Failed to write to "+Config.sNetworkPath+File.separator+"docker-compose-cli.yaml");
    }
    
    /**
     * Writes configtx.yaml: organization definitions with YAML anchors, orderer, application and
     * channel defaults, then a genesis profile holding every organization and one profile per
     * channel.
     */
    public static void generateFile_configtx_yaml()
    {
        String s = "";
                    
        s += "################################################################################\n";
        s += "#\n";
        s += "#   Section: Organizations\n";
        s += "#\n";
        s += "#   - This section defines the different organizational identities which will\n";
        s += "#   be referenced later in the configuration.\n";
        s += "#\n";
        s += "################################################################################\n";
        s += "Organizations:\n";
        s += "\n";
        s += "    - &OrdererOrg\n";
        s += "        Name: OrdererOrg\n";
        s += "\n";
        s += "        ID: OrdererMSP\n";
        s += "\n";
        // The orderer organization's MSP folder sits under the first orderer's domain, as in
        // crypto-config.yaml.
        s += "        MSPDir: crypto-config/ordererOrganizations/"+getDomain(getOrderers()[0])+"/msp\n";
        s += "\n";
        s += "        # Policies defines the set of policies at this level of the config tree\n";
        s += "        # For organization policies, their canonical path is usually\n";
        s += "        #   /Channel/<Application|Orderer>/<OrgName>/<PolicyName>\n";
        s += "        Policies:\n";
        s += "            Readers:\n";
        s += "                Type: Signature\n";
        s += "                Rule: \"OR('OrdererMSP.member')\"\n";
        s += "            Writers:\n";
        s += "                Type: Signature\n";
        s += "                Rule: \"OR('OrdererMSP.member')\"\n";
        s += "            Admins:\n";
        s += "                Type: Signature\n";
        s += "                Rule: \"OR('OrdererMSP.admin')\"\n";
        s += "\n";
        // Organization i takes its MSP folder and anchor peer from peer i, so peers must number at
        // least as many as organizations; with the rule in crypto-config.yaml that means equal
        // counts.
        for (int i=0;i<getOrganizations().length;i++)
        {
            // The anchor &Org1 is what the profiles below reference as *Org1, and what
            // getChannelMembers must produce.
            s += "    - &"+getOrganizations()[i]+"\n";
            s += "        Name: "+getOrganizations()[i]+"MSP\n";
            s += "\n";
            s += "        ID: "+getOrganizations()[i]+"MSP\n";
            s += "\n";
            s += "        MSPDir: crypto-config/peerOrganizations/"+getDomain(getPeers()[i])+"/msp\n";
            s += "\n";
            s += "        AnchorPeers:\n";
            s += "            - Host: "+getPeers()[i]+"\n";
            s += "              Port: 7051\n";
            s += "\n";
        }
        s += "################################################################################\n";
        s += "#\n";
        s += "#   SECTION: Orderer\n";
        s += "#\n";
        s += "#   - This section defines the values to encode into a config transaction or\n";
        s += "#   genesis block for orderer related parameters\n";
        s += "#\n";
        s += "################################################################################\n";
        s += "Orderer: &OrdererDefaults\n";
        s += "\n";
        s += "    OrdererType: solo\n";
        s += "\n";
        s += "    Addresses:\n";
        // Only the first orderer is listed as orderer address, on port 7050 as exposed in
        // docker-compose-base.yaml.
        s += "        - "+getOrderers()[0]+":7050\n";
        s += "\n";
        s += "    BatchTimeout: 2s\n";
        s += "\n";
        s += "    BatchSize:\n";
        s += "\n";
        s += "        MaxMessageCount: 10\n";
        s += "\n";
        s += "        AbsoluteMaxBytes: 99 MB\n";
        s += "\n";
        s += "        PreferredMaxBytes: 512 KB\n";
        s += "        \n";
        s += "    # Max Channels is the maximum number of channels to allow on the ordering\n";
        s += "    # network. When set to 0, this implies no maximum number of channels.\n";
        s += "    MaxChannels: 0\n";
        s += "    \n";
        s += "    Kafka:\n";
        s += "        Brokers:\n";
        s += "            - 127.0.0.1:9092\n";
        s += "\n";
        s += "    Organizations:\n";
        s += "\n";
        s += "    # Policies defines the set of policies at this level of the config tree\n";
        s += "    # For Orderer policies, their canonical path is\n";
        s += "    #   /Channel/Orderer/<PolicyName>\n";
        s += "    Policies:\n";
        s += "        Readers:\n";
        s += "            Type: ImplicitMeta\n";
        s += "            Rule: \"ANY Readers\"\n";
        s += "        Writers:\n";
        s += "            Type: ImplicitMeta\n";
        s += "            Rule: \"ANY Writers\"\n";
        s += "        Admins:\n";
        s += "            Type: ImplicitMeta\n";
        s += "            Rule: \"MAJORITY Admins\"\n";
        s += "\n";
        s += "        # BlockValidation specifies what signatures must be included in the block\n";
        s += "        # from the orderer for the peer to validate it.\n";
        s += "        BlockValidation:\n";
        s += "            Type: ImplicitMeta\n";
        s += "            Rule: \"ANY Writers\"\n";
        s += "\n";
        s += "\n";
        s += "################################################################################\n";
        s += "#\n";
        s += "#   SECTION: Application\n";
        s += "#\n";
        s += "#   - This section defines the values to encode into a config transaction or\n";
        s += "#   genesis block for application related parameters\n";
        s += "#\n";
        s += "################################################################################\n";
        s += "Application: &ApplicationDefaults\n";
        s += "\n";
        s += "    Organizations:\n";
        s += "\n";
        s += "    # Policies defines the set of policies at this level of the config tree\n";
        s += "    # For Application policies, their canonical path is\n";
        s += "    #   /Channel/Application/<PolicyName>\n";
        s += "    Policies:\n";
        s += "        Readers:\n";
        s += "            Type: ImplicitMeta\n";
        s += "            Rule: \"ANY Readers\"\n";
        s += "        Writers:\n";
        s += "            Type: ImplicitMeta\n";
        s += "            Rule: \"ANY Writers\"\n";
        s += "        Admins:\n";
        s += "            Type: ImplicitMeta\n";
        s += "            Rule: \"MAJORITY Admins\"\n";
        s += "\n";
        s += "################################################################################\n";
        s += "#\n";
        s += "#   CHANNEL\n";
        s += "#\n";
        s += "#   This section defines the values to encode into a config transaction or\n";
        s += "#   genesis block for channel related parameters.\n";
        s += "#\n";
        s += "################################################################################\n";
        s += "Channel: &ChannelDefaults\n";
        s += "\n";
        s += "    # Policies defines the set of policies at this level of the config tree\n";
        s += "    # For Channel policies, their canonical path is\n";
        s += "    #   /Channel/<PolicyName>\n";
        s += "    Policies:\n";
        s += "        # Who may invoke the API\n";
        s += "        Readers:\n";
        s += "            Type: ImplicitMeta\n";
        s += "            Rule: \"ANY Readers\"\n";
        s += "        # Who may invoke the API\n";
        s += "        Writers:\n";
        s += "            Type: ImplicitMeta\n";
        s += "            Rule: \"ANY Writers\"\n";
        s += "        # By default, who may modify elements at this config level\n";
        s += "        Admins:\n";
        s += "            Type: ImplicitMeta\n";
        s += "            Rule: \"MAJORITY Admins\"\n";
        s += "\n";
        s += "    # Capabilities describes the channel level capabilities, see the\n";
        s += "    # dedicated Capabilities section elsewhere in this file for a full\n";
        s += "    # description\n";
        s += "\n";
        s += "################################################################################\n";
        s += "#\n";
        s += "#   Profile\n";
        s += "#\n";
        s += "#   - Different configuration profiles may be encoded here to be specified\n";
        s += "#   as parameters to the configtxgen tool\n";
        s += "#\n";
        s += "################################################################################\n";
        s += "Profiles:\n";
        s += "\n";
        s += "    OrdererGenesis:\n";
        s += "        Orderer:\n";
        s += "            <<: *OrdererDefaults\n";
        s += "            Organizations:\n";
        s += "                - *OrdererOrg\n";
        s += "        Consortiums:\n";
        s += "            myConsortium:\n";
        s += "                Organizations:\n";
        // The consortium lists every organization, whether or not any channel uses it.
        for (int i=0;i<getOrganizations().length;i++)
        {
            s += "                    - *"+getOrganizations()[i]+"\n";
        }
        // Channel i takes its members from policy i, so there must be at least as many policies as
        // channels; each channel name becomes a profile key.
        for (int i=0;i<getChannels().length;i++)
        {
            
        s += "    "+getChannels()[i]+":\n";
        s += "        Consortium: myConsortium\n";
        s += "        Application:\n";
        s += "            <<: *ApplicationDefaults\n";
        s += "            Organizations:\n";
        String sChannelMembers = getChannelMembers(i);
        // Example: 'Org1 Org3' yields the entries *Org1 and *Org3; a name that is not one of the
        // organization anchors above leaves an alias with no anchor.
        String[] ss = sChannelMembers.split(" ");
        for (int y=0;y<ss.length;y++)
        {
            s += "                - *"+ss[y]+"\n";
        }
        }
        
        if (!FileSystem.writeFileUTF8(Config.sNetworkPath+File.separator+"configtx.yaml", s))
            Log.error("Failed to write to "+Config.sNetworkPath+File.separator+"configtx.yaml");
    }
    
    /**
     * Replaces config.txt with the textarea text, then rebuilds the page from the file; the
     * generated YAML files are not touched here.
     */
    public void save()
    {
        String s = "";
        // Reads the textarea from the page; a null result is saved as empty text.
        Object o = runJavaScript("document.getElementById(\"config\").value");
        if (o != null)
            s = o.toString();
        Log.clear();
        if (!FileSystem.writeFileUTF8(Config.sNetworkPath+File.separator+"config.txt", s))
            Log.error("Failed to write to "+Config.sNetworkPath+File.separator+"config.txt");
        else
        {
            Log.info("Config saved");
            // Rebuilding reads the file again, so the page shows what was stored; on a failed
            // write the old page stays.
            setupHtml();
        }
    }
}
