// Stand-in for the Getui push SDK's GTCmdMessage (the SDK and its server can't be had here).
package com.igexin.sdk.message;

import java.io.Serializable;

/** The result of a command; its action code tells which kind it is. */
public class GTCmdMessage implements Serializable {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
