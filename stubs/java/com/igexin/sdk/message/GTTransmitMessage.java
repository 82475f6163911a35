// Stand-in for the Getui push SDK's GTTransmitMessage, not the vendor's code.
package com.igexin.sdk.message;

/**
 * A pushed (pass-through) message: its payload bytes.
 */
public class GTTransmitMessage {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
