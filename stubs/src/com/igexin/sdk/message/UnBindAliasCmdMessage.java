// Stand-in for the Getui push SDK's UnBindAliasCmdMessage (the SDK and its server can't be had here).
package com.igexin.sdk.message;

/** The result of a unbindAlias command: its serial number and result code. */
public class UnBindAliasCmdMessage extends GTCmdMessage {
    private final String sn, code;

    public UnBindAliasCmdMessage(String sn, String code) {
        super(10011);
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
