/*
 * Builds Universal Image Loader display options that show one placeholder drawable while loading,
 * on an empty URI and on failure, decoding as RGB_565. getImageOptions and getImageNoSaveOptions
 * each keep one static options object and rebuild it only when asked for a different drawable than
 * last time; getImageDisOptions adds rounded corners and builds a new object on every call.
 */
package com.teldaza.interlife.utils;

import android.graphics.Bitmap;

import com.teldaza.interlife.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoderUtil {
	/**
	 * The drawable the cached options were last built for; it is read by getImageOptions.
	 */
	private static int res = R.drawable.default_persion_img;
	private static DisplayImageOptions options = null;
	public static DisplayImageOptions getImageOptions(int drawbleImg){
		// Only the most recent drawable is remembered, so alternating between two drawables
		// rebuilds the options on each call.
		if(options == null || drawbleImg != res){
			res = drawbleImg; 
			options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.considerExifParams(true)
				.showImageForEmptyUri(drawbleImg)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(drawbleImg)// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnLoading(drawbleImg)// 设置图片在下载期间显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build();// 构建完成
			
		}
		
		return options;
	}
	
	public static DisplayImageOptions getImageDisOptions(int drawbleImg,int round){
		// Nothing is cached here, so each call allocates new options; round is handed to
		// RoundedBitmapDisplayer as the corner radius.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(round))// 显示圆角
				.showImageForEmptyUri(drawbleImg)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(drawbleImg)// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnLoading(drawbleImg)// 设置图片在下载期间显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build();// 构建完成
		
		return options;
	}
	
	/**
	 * 不存储在Memory中
	 */
	private static DisplayImageOptions mNoOptions = null;
	/**
	 * Starts equal to res's default, but mNoOptions is null at first, so the first call builds
	 * options whatever drawable it asks for.
	 */
	private static int mNoRes = R.drawable.default_persion_img;
	public static DisplayImageOptions getImageNoSaveOptions(int drawbleImg){
		// Compares against mNoRes, the drawable mNoOptions was last built for.
		if(mNoOptions == null || drawbleImg != mNoRes){
			mNoRes = drawbleImg;
			mNoOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(false)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.considerExifParams(true)
				.showImageForEmptyUri(drawbleImg)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(drawbleImg)// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnLoading(drawbleImg)// 设置图片在下载期间显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build();// 构建完成
		}
		return mNoOptions;
	}
}
