/*
 * Holds one game's room directly in data, beside ret and msg.
 */
package com.albevel.moe.api.model.result;

import com.albevel.moe.api.model.RoomInfo;

public class RoomInfoResult extends BaseResult {
    public RoomInfo data;
}
