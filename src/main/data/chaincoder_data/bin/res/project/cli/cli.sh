#!/bin/bash
# CLI commands for the local network. Each runs the peer command in the cli container;
# the CLI view shows more commands to copy here.
docker exec cli peer chaincode query -C channel1x2 -n chaincode1 -c '{"Args":["get","dummy"]}'
