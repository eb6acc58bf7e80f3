/*

Simple Java Client for Hyperlegder Fabric
=========================================
This source file provides query (read) and invoke (write) access to a running environment.

 - sets and gets a value from the ledger
 
Check the installation requirements under 'Installation' before running this source code file!
Start the Network before running this file.

*/ 

import java.io.*;

import java.security.*;
import java.security.spec.*;

import java.util.*;
import java.util.concurrent.*;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

import org.hyperledger.fabric.sdk.*;
import org.hyperledger.fabric.sdk.exception.*;
import org.hyperledger.fabric.sdk.security.*;


public class JavaSDKClient {
     
    public static void main(String[] args) {
        try {
          
            init(args);

            // the first organization with the peers of the first channel
            HFClient client = createClient(ORGANIZATIONS[0] + "MSP", PEERS[0]);
            Channel channel = createChannel(client, CHANNELS[0], channelPeers(0));
 
            query(client, channel, "get", new String[]{"dummy"});

            invoke(client, channel, "set", new String[]{"dummy", "99"});

            query(client, channel, "get", new String[]{"dummy"});

        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }
  
    /**
     * Run a query calling a function with arguments for reading from the
     * blockchain
     *
     * @param client
     * @param channel
     * @param sFunctionName
     * @param args
     */
    static void query(HFClient client, Channel channel, String sFunctionName, String[] args) {
        QueryByChaincodeRequest qpr = client.newQueryProposalRequest();
        qpr.setChaincodeID(CHAINCODE_ID);

        qpr.setFcn(sFunctionName);
        qpr.setArgs(args);
        
        Collection<ProposalResponse> res;
        try {
            res = channel.queryByChaincode(qpr);

            for (ProposalResponse pres : res) {
                String s = new String(pres.getChaincodeActionResponsePayload());

                System.out.println(s);
            }
        } catch (InvalidArgumentException ex) {
            System.out.println(ex.toString());
        } catch (ProposalException ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Invoke a function with arguments for writing into the blockchain
     *
     * @param client
     * @param channel
     * @param sFunctionName
     * @param args
     */
    static void invoke(HFClient client, Channel channel, String sFunctionName, String[] args) {
        TransactionProposalRequest req = client.newTransactionProposalRequest();
        req.setChaincodeID(CHAINCODE_ID);
        req.setFcn(sFunctionName);
        req.setArgs(args); 

        final Collection<ProposalResponse> responses;
        try {

            responses = channel.sendTransactionProposal(req, channel.getPeers());

            CompletableFuture<BlockEvent.TransactionEvent> txFuture = channel.sendTransaction(responses, client.getUserContext());

            BlockEvent.TransactionEvent event;
            try {
                event = txFuture.get();
                System.out.println(event.toString());
            } catch (InterruptedException ex) {
                System.out.println(ex.toString());
            } catch (ExecutionException ex) {
                System.out.println(ex.toString());
            }
        } catch (ProposalException ex) {
            System.out.println(ex.toString());
        } catch (InvalidArgumentException ex) {
            System.out.println(ex.toString());
        }
    }

    // helper functions

    static String PATH_CRYPTO_CONFIG;
    static String[] ORGANIZATIONS;
    static String[] ORDERERS;
    static String[] PEERS;
    static String[] IPS;
    static String[] CHANNELS;
    static String[] POLICIES;
    static ChaincodeID CHAINCODE_ID;

    /**
     * Arguments: crypto-config path, organizations, orderers, peers, addresses (the orderer's
     * first, then one for each peer), channels, policies and chaincode id. Each list is one
     * argument with its items separated by spaces.
     */
    static void init(String[] args) {
        PATH_CRYPTO_CONFIG = args[0];
        ORGANIZATIONS = args[1].split(" ");
        ORDERERS = args[2].split(" ");
        PEERS = args[3].split(" ");
        IPS = args[4].split(" ");
        CHANNELS = args[5].split(" ");
        // a policy holds spaces itself, so the policies are split after their closing brackets
        POLICIES = args[6].replace("\\ ", " ").split("(?<=\\)) ");
        CHAINCODE_ID = ChaincodeID.newBuilder().setName(args[7]).build();
    }

    // text after the first dot: peer0.org1.chaincoder.org gives org1.chaincoder.org
    static String domain(String sHost) {
        return sHost.substring(sHost.indexOf(".") + 1);
    }

    // the peers of the organizations named in the policy of channel i
    static String[] channelPeers(int i) {
        List<String> peers = new ArrayList<String>();
        for (int y = 0; y < ORGANIZATIONS.length; y++) {
            if (POLICIES[i].contains("'" + ORGANIZATIONS[y] + "MSP.")) {
                peers.add(PEERS[y]);
            }
        }
        return peers.toArray(new String[0]);
    }

    static String readFile(File file) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            return sb.toString();
        }
    }

    /**
     * A client acting as the admin of the organization of the given peer, with the admin's
     * certificate and private key from the crypto-config tree.
     */
    static HFClient createClient(String sMspId, String sPeer) throws Exception {
        String sDomain = domain(sPeer);
        File msp = new File(PATH_CRYPTO_CONFIG, "peerOrganizations/" + sDomain + "/users/Admin@" + sDomain + "/msp");

        final String sCert = readFile(new File(msp, "signcerts/Admin@" + sDomain + "-cert.pem"));
        File[] keys = new File(msp, "keystore").listFiles();
        final PrivateKey key;
        try (PEMParser parser = new PEMParser(new FileReader(keys[0]))) {
            Security.addProvider(new BouncyCastleProvider());
            key = new JcaPEMKeyConverter().getPrivateKey((PrivateKeyInfo) parser.readObject());
        }
        final Enrollment enrollment = new Enrollment() {
            public PrivateKey getKey() {
                return key;
            }
            public String getCert() {
                return sCert;
            }
        };
        User admin = new User() {
            public String getName() {
                return "Admin@" + sDomain;
            }
            public Set<String> getRoles() {
                return new HashSet<String>();
            }
            public String getAccount() {
                return "";
            }
            public String getAffiliation() {
                return "";
            }
            public Enrollment getEnrollment() {
                return enrollment;
            }
            public String getMspId() {
                return sMspId;
            }
        };

        HFClient client = HFClient.createNewInstance();
        client.setCryptoSuite(CryptoSuite.Factory.getCryptoSuite());
        client.setUserContext(admin);
        return client;
    }

    static Properties tls(File pem, String sHost) {
        Properties properties = new Properties();
        properties.setProperty("pemFile", pem.getAbsolutePath());
        properties.setProperty("hostnameOverride", sHost);
        properties.setProperty("sslProvider", "openSSL");
        properties.setProperty("negotiationType", "TLS");
        return properties;
    }

    /**
     * The channel with the first orderer and the given peers, over TLS at the addresses of IPS.
     */
    static Channel createChannel(HFClient client, String sChannel, String[] peers) throws Exception {
        Channel channel = client.newChannel(sChannel);

        String sOrderer = ORDERERS[0];
        File ordererTls = new File(PATH_CRYPTO_CONFIG, "ordererOrganizations/" + domain(sOrderer) + "/orderers/" + sOrderer + "/tls/ca.crt");
        channel.addOrderer(client.newOrderer(sOrderer, "grpcs://" + IPS[0], tls(ordererTls, sOrderer)));

        for (String sPeer : peers) {
            int i = Arrays.asList(PEERS).indexOf(sPeer);
            File peerTls = new File(PATH_CRYPTO_CONFIG, "peerOrganizations/" + domain(sPeer) + "/peers/" + sPeer + "/tls/ca.crt");
            Peer peer = client.newPeer(sPeer, "grpcs://" + IPS[i + 1], tls(peerTls, sPeer));
            channel.addPeer(peer);
        }
        channel.initialize();
        return channel;
    }

}
