/*
 * Three int counters sit under data: reply, atmsg and msg.
 */
package com.albevel.moe.api.model.result;

public class MsgCountResult extends BaseResult {
    public Data data;

    public static class Data {
        public int reply;
        public int atmsg;
        public int msg;
    }
}
