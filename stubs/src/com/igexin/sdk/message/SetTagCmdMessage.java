// Stand-in for the Getui push SDK's SetTagCmdMessage (the SDK and its server can't be had here).
package com.igexin.sdk.message;

/** The result of a settag command: its serial number and result code. */
public class SetTagCmdMessage extends GTCmdMessage {
    private final String sn, code;

    public SetTagCmdMessage(String sn, String code) {
        super(10009);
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
