/*
 * The pack list sits one level down, in data.packlist, not directly in data.
 */
package com.albevel.moe.api.model.result;

import com.albevel.moe.api.model.GameInfo;

import java.util.List;

public class GameInfoListResult extends BaseResult {
    public Data data;

    public static class Data {
        public List<GameInfo> packlist;
    }
}
