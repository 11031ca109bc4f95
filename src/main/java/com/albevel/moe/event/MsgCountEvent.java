/*
 * Plain holder of three public int counters, msg, reply and atmsg, each starting at zero.
 */
package com.albevel.moe.event;

public class MsgCountEvent {
	public int msg;
	public int reply;
	public int atmsg;
}
