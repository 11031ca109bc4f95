/*
 * data is a bare list of strings, with no wrapper object.
 */
package com.albevel.moe.api.model.result;

import java.util.List;

public class HotwordResult extends BaseResult {
    public List<String> data;
}
