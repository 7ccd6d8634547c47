// Stand-in for the Getui push SDK's UnBindAliasCmdMessage (the SDK and its server can't be had here).
package com.igexin.sdk.message;

/** The result of a unbindAlias command. */
public class UnBindAliasCmdMessage extends GTCmdMessage {

    public UnBindAliasCmdMessage(String sn, String code) {
        super(10011, sn, code);
    }
}
