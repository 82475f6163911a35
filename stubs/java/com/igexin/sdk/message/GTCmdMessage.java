// Stand-in for the Getui push SDK's GTCmdMessage, not the vendor's code.
package com.igexin.sdk.message;

/**
 * The result of a push command; action tells which command.
 */
public class GTCmdMessage {

    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
