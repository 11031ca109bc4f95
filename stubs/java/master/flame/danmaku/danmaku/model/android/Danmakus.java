package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.IDanmakus;

// SKELETON stand-in (to be written)
public class Danmakus implements IDanmakus {
}
