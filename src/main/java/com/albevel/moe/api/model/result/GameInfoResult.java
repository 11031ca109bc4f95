/*
 * Holds one game directly in data, beside ret and msg.
 */
package com.albevel.moe.api.model.result;

import com.albevel.moe.api.model.GameInfo;

public class GameInfoResult extends BaseResult {
    public GameInfo data;
}
