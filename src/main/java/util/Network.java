/*
 * Builds the strings that point a peer CLI at a given organization: environment settings for its
 * admin identity, peer0 address and TLS files, and an orderer's CA file and address. The plain
 * versions use paths under peer/crypto, written as -e "NAME=value" flags. The remote versions use
 * sampleconfig/crypto and shell export statements joined by " ; ".
 */
package util;

public class Network {

    /**
     * For name "Org1" and domain "d", this gives the address peer0.d:7051 and the MSP id Org1MSP.
     * The config path points at Admin@d's msp folder.
     */
    public static String peer(String sName, String sDomain) {
        return "-e \"CORE_PEER_MSPCONFIGPATH=/opt/gopath/src/github.com/hyperledger/fabric/peer/crypto/peerOrganizations/" + sDomain + "/users/Admin@" + sDomain + "/msp\" " +
                "-e \"CORE_PEER_ADDRESS=peer0." + sDomain + ":7051\" " +
                "-e \"CORE_PEER_LOCALMSPID=" + sName + "MSP\" " +
                "-e \"CORE_PEER_TLS_ROOTCERT_FILE=/opt/gopath/src/github.com/hyperledger/fabric/peer/crypto/peerOrganizations/" + sDomain + "/peers/peer0." + sDomain + "/tls/ca.crt\"";
    }

    /**
     * The TLS CA certificate of orderer sName in domain sDomain, named tlsca.<domain>-cert.pem.
     */
    public static String orderer_cafile(String sName, String sDomain) {
        return "/opt/gopath/src/github.com/hyperledger/fabric/peer/crypto/ordererOrganizations/" + sDomain + "/orderers/" + sName + "." + sDomain + "/msp/tlscacerts/tlsca."+ sDomain + "-cert.pem";
    }

    /**
     * Unlike peer, this also exports the peer's TLS server certificate and key. The last export
     * has no trailing separator.
     */
    public static String peer_remote(String sName, String sDomain) {
        return "export CORE_PEER_MSPCONFIGPATH=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto/peerOrganizations/" + sDomain + "/users/Admin@" + sDomain + "/msp ; " +
                "export CORE_PEER_ADDRESS=peer0." + sDomain + ":7051 ; " +
                "export CORE_PEER_LOCALMSPID=" + sName + "MSP ; " +
                "export CORE_PEER_TLS_ROOTCERT_FILE=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto/peerOrganizations/" + sDomain + "/peers/peer0." + sDomain + "/tls/ca.crt ; "+
                "export CORE_PEER_TLS_CERT_FILE=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto/peerOrganizations/" + sDomain + "/peers/peer0." + sDomain + "/tls/server.crt ; "+
                "export CORE_PEER_TLS_KEY_FILE=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto/peerOrganizations/" + sDomain  + "/peers/peer0." + sDomain + "/tls/server.key";
    }

    /**
     * Same file as orderer_cafile but under sampleconfig/crypto.
     */
    public static String orderer_cafile_remote(String sName, String sDomain) {
        return "/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto/ordererOrganizations/" + sDomain + "/orderers/" + sName + "." + sDomain + "/msp/tlscacerts/tlsca."+ sDomain + "-cert.pem";
    }

    /**
     * For "orderer" and "d", returns orderer.d:7050.
     */
    public static String orderer_address(String sName, String sDomain) {
        return sName + "." + sDomain + ":7050";
    }


}
