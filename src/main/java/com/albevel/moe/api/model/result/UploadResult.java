/*
 * Both URLs sit at the top level of the result, not under a data field.
 */
package com.albevel.moe.api.model.result;

/**
 * Answer of an image upload: the image's URL and the URL of its large version.
 */
public class UploadResult extends BaseResult {
    public String imgurl;
    public String bigurl;
}
