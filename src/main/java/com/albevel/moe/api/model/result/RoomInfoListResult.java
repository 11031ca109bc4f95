/*
 * data is the list of rooms itself, with no wrapper object.
 */
package com.albevel.moe.api.model.result;

import com.albevel.moe.api.model.AllRoomInfo;

import java.util.List;

public class RoomInfoListResult extends BaseResult {
    public List<AllRoomInfo> data;
}
