// Stands in for the Bluetrum ABMate SDK's cmd.Request (not served).
package com.bluetrum.devicemanager.cmd;

/**
 * One request to the earbuds: a command and its payload (see Command for the frame).
 */
public class Request {

    private final byte mCommand;
    private final byte[] mPayload;

    protected Request(byte command, byte[] payload) {
        mCommand = command;
        mPayload = payload;
    }

    public byte getCommand() {
        return mCommand;
    }

    public byte[] getPayload() {
        return mPayload;
    }
}
