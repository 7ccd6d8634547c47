// Stand-in for the Getui push SDK's SetTagCmdMessage (the SDK and its server can't be had here).
package com.igexin.sdk.message;

/** The result of a settag command. */
public class SetTagCmdMessage extends GTCmdMessage {

    public SetTagCmdMessage(String sn, String code) {
        super(10009, sn, code);
    }
}
