package com.qihoo.gamecenter.sdk.support.component.imagelist;

/**
 * A list item with one remote image, loaded by AsyncImageListAdapter.
 */
public class ImageItem {
	public String imageUrl;
}
