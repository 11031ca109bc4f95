/*
 * The result's data holds a single string field, fdid.
 */
package com.albevel.moe.api.model.result;

public class OperationResult extends BaseResult {
    public Data data;

    public static class Data {
        /**
         * Id of the friend the operation was about.
         */
        public String fdid;
    }
}
