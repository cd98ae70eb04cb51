/*
 * Static fields shared by every photo screen in the process, living as long as the process does.
 * TestPicActivity appends paths to drr, and PhotoActivity removes one index from drr and bmp and
 * decrements max.
 */
package com.ralsadex.xiaohuaidan.photo;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 发帖时选中的图片：drr是图片路径，bmp是已经读出的缩略图，max是已读出缩略图的路径数，number是最多可选的张数。
 */
public class Bimp {
	public static int number = 9;
	public static int max = 0;
	/**
	 * TestPicActivity compares drr.size() against number when deciding whether another pick is
	 * allowed.
	 */
	public static ArrayList<String> drr = new ArrayList<String>();
	/**
	 * PhotoActivity reads bitmaps by index here and shows bmp.size() in its title.
	 */
	public static ArrayList<Bitmap> bmp = new ArrayList<Bitmap>();
}
