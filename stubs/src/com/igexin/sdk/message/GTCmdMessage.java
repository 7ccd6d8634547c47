// Stand-in for the Getui push SDK's GTCmdMessage (the SDK and its server can't be had here).
package com.igexin.sdk.message;

import java.io.Serializable;

/** The result of a command: its action code tells which kind it is; tag and alias kinds carry a serial number and a result code. */
public class GTCmdMessage implements Serializable {
    private final int action;
    private final String sn, code;

    public GTCmdMessage(int action, String sn, String code) {
        this.action = action;
        this.sn = sn;
        this.code = code;
    }

    public int getAction() {
        return action;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
