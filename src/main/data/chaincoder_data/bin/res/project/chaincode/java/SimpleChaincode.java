/*
 * Fabric chaincode that keeps one string value per key in the ledger state. init stores a key and
 * a value when the chaincode is instantiated. invoke picks the operation by function name: set
 * writes a value and returns it, get reads one back, and any other name is an error. main hands
 * the command-line arguments to the shim so the chaincode connects to its peer.
 */
package org.hyperledger.fabric.example;

import java.util.List;

import org.hyperledger.fabric.shim.ChaincodeBase;
import org.hyperledger.fabric.shim.ChaincodeStub;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Keeps one value per key: init and set write it, get reads it.
 */
public class SimpleChaincode extends ChaincodeBase {

    /**
     * Stores the key with its value, e.g. '{"Args":["init","dummy","0"]}'.
     */
    @Override
    public Response init(ChaincodeStub stub) {
        // getParameters holds only the arguments after the function name, so for init,dummy,0 it
        // is [dummy, 0].
        List<String> args = stub.getParameters();
        if (args.size() != 2) {
            return newErrorResponse("Incorrect number of arguments. Expecting a key and a value");
        }
        // An existing value under the same key is overwritten, so instantiating again resets it.
        stub.putStringState(args.get(0), args.get(1));
        return newSuccessResponse();
    }

    /**
     * Writes with '{"Args":["set","dummy","99"]}' and reads with '{"Args":["get","dummy"]}'.
     */
    @Override
    public Response invoke(ChaincodeStub stub) {
        String function = stub.getFunction();
        List<String> args = stub.getParameters();
        if (function.equals("set")) {
            if (args.size() != 2) {
                return newErrorResponse("Incorrect number of arguments. Expecting a key and a value");
            }
            stub.putStringState(args.get(0), args.get(1));
            // The stored value comes back as both the message and the payload, so a caller sees
            // what was written.
            return newSuccessResponse(args.get(1), args.get(1).getBytes(UTF_8));
        }
        if (function.equals("get")) {
            if (args.size() != 1) {
                return newErrorResponse("Incorrect number of arguments. Expecting a key");
            }
            String value = stub.getStringState(args.get(0));
            // An empty stored value counts as missing, so after set with "" a get on that key
            // fails.
            if (value == null || value.isEmpty()) {
                return newErrorResponse("Key not found: " + args.get(0));
            }
            return newSuccessResponse(value, value.getBytes(UTF_8));
        }
        return newErrorResponse("Unknown function: " + function);
    }

    public static void main(String[] args) {
        new SimpleChaincode().start(args);
    }

}
