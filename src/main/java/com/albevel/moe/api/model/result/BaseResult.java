/*
 * The base of every result class here, each of which adds its own data fields.
 */
package com.albevel.moe.api.model.result;

/**
 * Every answer of the server: ret 1 is success, otherwise msg says why.
 */
public class BaseResult {
    public int ret;
    public String msg;
}
