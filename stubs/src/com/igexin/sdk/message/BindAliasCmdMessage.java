// Stand-in for the Getui push SDK's BindAliasCmdMessage (the SDK and its server can't be had here).
package com.igexin.sdk.message;

/** The result of a bindAlias command: its serial number and result code. */
public class BindAliasCmdMessage extends GTCmdMessage {
    private final String sn, code;

    public BindAliasCmdMessage(String sn, String code) {
        super(10010);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
