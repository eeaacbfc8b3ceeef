/*
 * Builds Universal Image Loader display options for list images. Both public factories share one
 * private builder that caches in memory and on disk, stretches images to the target size and
 * rounds their corners. They differ only in the corner radius: 100 for the student image and 10
 * for the fair logo.
 */
package com.brivenia.company.util;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 列表中图片的显示配置：学生头像和招聘会logo
 */
public class DisplayImageOptions {

    public static com.nostra13.universalimageloader.core.DisplayImageOptions StudentDisplayImageOptions() {
        return build(100);
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions ZhaopinhuiDisplayImageOptions() {
        return build(10);
    }

    private static com.nostra13.universalimageloader.core.DisplayImageOptions build(int cornerRadius) {
        return new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(cornerRadius))
                .build();
    }
}
