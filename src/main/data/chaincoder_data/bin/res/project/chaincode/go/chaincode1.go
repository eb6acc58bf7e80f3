package main

import (
	"fmt"

	"github.com/hyperledger/fabric/core/chaincode/shim"
	pb "github.com/hyperledger/fabric/protos/peer"
)

// SimpleChaincode keeps one value per key: init and set write it, get reads it.
type SimpleChaincode struct {
}

// Init stores the key with its value, e.g. '{"Args":["init","dummy","0"]}'.
func (t *SimpleChaincode) Init(stub shim.ChaincodeStubInterface) pb.Response {
	_, args := stub.GetFunctionAndParameters()
	if len(args) != 2 {
		return shim.Error("Incorrect number of arguments. Expecting a key and a value")
	}
	if err := stub.PutState(args[0], []byte(args[1])); err != nil {
		return shim.Error(err.Error())
	}
	return shim.Success(nil)
}

// Invoke writes with '{"Args":["set","dummy","99"]}' and reads with '{"Args":["get","dummy"]}'.
func (t *SimpleChaincode) Invoke(stub shim.ChaincodeStubInterface) pb.Response {
	function, args := stub.GetFunctionAndParameters()
	if function == "set" {
		if len(args) != 2 {
			return shim.Error("Incorrect number of arguments. Expecting a key and a value")
		}
		if err := stub.PutState(args[0], []byte(args[1])); err != nil {
			return shim.Error(err.Error())
		}
		return shim.Success([]byte(args[1]))
	}
	if function == "get" {
		if len(args) != 1 {
			return shim.Error("Incorrect number of arguments. Expecting a key")
		}
		value, err := stub.GetState(args[0])
		if err != nil {
			return shim.Error(err.Error())
		}
		if value == nil {
			return shim.Error("Key not found: " + args[0])
		}
		return shim.Success(value)
	}
	return shim.Error("Unknown function: " + function)
}

func main() {
	if err := shim.Start(new(SimpleChaincode)); err != nil {
		fmt.Printf("Error starting chaincode: %s", err)
	}
}
