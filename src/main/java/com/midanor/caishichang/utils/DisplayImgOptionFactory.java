/*
 * Builds Universal Image Loader display options that cache images in memory and on disk, and show
 * one placeholder drawable while loading, for an empty URI and on failure.
 */
package com.midanor.caishichang.utils;

import com.midanor.caishichang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载的显示配置
 */
public class DisplayImgOptionFactory {

	public static DisplayImageOptions getCustomImgOptions() {
		return options(R.drawable.ic_launcher);
	}

	/**
	 * 640x245的广告图
	 */
	public static DisplayImageOptions getCustomImgOptions640() {
		return options(R.drawable.defalut_640x245);
	}

	/**
	 * One drawable serves all three placeholder states; only that drawable differs between the two
	 * public getters.
	 */
	private static DisplayImageOptions options(int defaultImage) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
}
