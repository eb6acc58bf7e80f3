'use strict';

const shim = require('fabric-shim');

// Keeps one value per key: init and set write it, get reads it.
const Chaincode = class {

    // Stores the key with its value, e.g. '{"Args":["init","dummy","0"]}'.
    async Init(stub) {
        const args = stub.getFunctionAndParameters().params;
        if (args.length !== 2) {
            return shim.error('Incorrect number of arguments. Expecting a key and a value');
        }
        await stub.putState(args[0], Buffer.from(args[1]));
        return shim.success();
    }

    // Writes with '{"Args":["set","dummy","99"]}' and reads with '{"Args":["get","dummy"]}'.
    async Invoke(stub) {
        const ret = stub.getFunctionAndParameters();
        const args = ret.params;
        if (ret.fcn === 'set') {
            if (args.length !== 2) {
                return shim.error('Incorrect number of arguments. Expecting a key and a value');
            }
            await stub.putState(args[0], Buffer.from(args[1]));
            return shim.success(Buffer.from(args[1]));
        }
        if (ret.fcn === 'get') {
            if (args.length !== 1) {
                return shim.error('Incorrect number of arguments. Expecting a key');
            }
            const value = await stub.getState(args[0]);
            if (!value || value.length === 0) {
                return shim.error('Key not found: ' + args[0]);
            }
            return shim.success(value);
        }
        return shim.error('Unknown function: ' + ret.fcn);
    }
};

shim.start(new Chaincode());
