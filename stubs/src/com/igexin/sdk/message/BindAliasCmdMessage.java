// Stand-in for the Getui push SDK's BindAliasCmdMessage (the SDK and its server can't be had here).
package com.igexin.sdk.message;

/** The result of a bindAlias command. */
public class BindAliasCmdMessage extends GTCmdMessage {

    public BindAliasCmdMessage(String sn, String code) {
        super(10010, sn, code);
    }
}
