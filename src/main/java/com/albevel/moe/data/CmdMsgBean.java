/*
 * Pairs a command action name with its data, both held as Strings.
 */
package com.albevel.moe.data;

public class CmdMsgBean {

    public String action;

    public String data;
}
