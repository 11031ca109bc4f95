/*
 * Wraps the config in data, beside BaseResult's ret and msg.
 */
package com.albevel.moe.api.model.result;

import com.albevel.moe.api.model.ConfigInfo;

public class ConfigResult extends BaseResult {
    public ConfigInfo data;
}
