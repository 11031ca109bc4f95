package com.albevel.moe.config;

import cn.finalteam.galleryfinal.ImageLoader;

// SKELETON (issue 5): to be written
public class PicassoImageLoader implements ImageLoader {
}
