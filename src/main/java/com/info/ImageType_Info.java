/*
 * Holds two list layout sizes, scaled to the screen, for the pay dialog.
 */
package com.info;

import android.widget.AbsListView;

/**
 * 
 * 按屏幕大小缩放后的支付界面图片尺寸
 *
 */
public class ImageType_Info {
	public AbsListView.LayoutParams pay_param;
	public AbsListView.LayoutParams payitem_param;
}
