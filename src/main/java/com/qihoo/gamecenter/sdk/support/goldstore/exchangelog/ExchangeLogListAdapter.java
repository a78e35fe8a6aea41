/*
 * Adapts a list of exchange records to list rows built in code, each holding an icon, a title and
 * an arrow, with icons fetched by the async image base class. createView builds a row.
 * bindViewWithImage then finds the row's children through a ViewHolder cached in the row tag,
 * shows the bitmap or a default icon, sets the item name and attaches a click that opens the gift
 * detail. getCachePath supplies the image cache directory, which is chosen by free storage space.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.exchangelog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.StorageUtils;
import com.qihoo.gamecenter.sdk.login.plugin.utils.PathUtils;
import com.qihoo.gamecenter.sdk.support.component.imagelist.AsyncImageListAdapter;
import com.qihoo.gamecenter.sdk.support.goldstore.appstore.AppStoreHelper;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.io.File;

public class ExchangeLogListAdapter extends AsyncImageListAdapter {
	private Drawable defaultIcon = null;
	
	public ExchangeLogListAdapter(Activity activity, ListView listView, int logTag) {
		super(activity, listView, logTag);
		// Fallback icon, loaded once per adapter and shown whenever a row's bitmap is null.
		defaultIcon = PayResources.getInstance(activity).getDrawable(4194442);
	}
	
	private View createItemView(Context context) {
		// The row root uses AbsListView.LayoutParams because it is placed directly in a ListView;
		// every row is 91dp tall.
		LinearLayout itemViewContainer = new LinearLayout(context);
		itemViewContainer.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtils.dipToPx(context, 91)));
		itemViewContainer.setOrientation(LinearLayout.HORIZONTAL);
		itemViewContainer.setGravity(Gravity.CENTER_VERTICAL);
		PayResources.getInstance(context).applyDrawable(itemViewContainer, 12583057);
		
		ImageView iconView = new ImageView(context);
		// The fixed ids given to the three children are the ones ViewHolder.bindViews looks up, so
		// changing one means changing both places.
		iconView.setId(10000001);
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(context, 60),
				DisplayUtils.dipToPx(context, 60));
		imgParams.leftMargin = DisplayUtils.dipToPx(context, 12);
		iconView.setLayoutParams(imgParams);
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		itemViewContainer.addView(iconView);
		
		TextView textView = new TextView(context);
		textView.setId(10000002);
		// Width 0 with weight 1 lets the title fill all space left between the 60dp icon and the
		// fixed-size arrow.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		textParams.leftMargin = DisplayUtils.dipToPx(context, 10);
		textView.setLayoutParams(textParams);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 19));
		textView.setTextColor(0xFF333333);
		itemViewContainer.addView(textView);
		
		ImageView arrowView = new ImageView(context);
		arrowView.setId(10000003);
		LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(context, 8.5f),
				DisplayUtils.dipToPx(context, 15));
		arrowParams.rightMargin = DisplayUtils.dipToPx(context, 10);
		arrowView.setLayoutParams(arrowParams);
		arrowView.setScaleType(ImageView.ScaleType.FIT_XY);
		PayResources.getInstance(context).applyDrawable(arrowView, 4194440);
		itemViewContainer.addView(arrowView);
		return itemViewContainer;
	}
	
	private ViewHolder getViewHolder(View parent) {
		Object tag = parent.getTag();
		// The first bind of a row stores a holder in its tag; later binds of the recycled row
		// reuse it instead of searching the children again.
		if ((tag == null) || !(tag instanceof ViewHolder)) {
			tag = new ViewHolder();
			((ViewHolder)tag).bindViews(parent);
			parent.setTag(tag);
		}
		return (ViewHolder)tag;
	}
	
	public class ViewHolder {
		public ImageView iconView = null;
		public TextView titleView = null;
		public ImageView arrowView = null;

		public void bindViews(View parent) {
			iconView = (ImageView) parent.findViewById(10000001);
			titleView = (TextView) parent.findViewById(10000002);
			arrowView = (ImageView) parent.findViewById(10000003);
		}
	}
	
	private String getImageCacheDir(Context context) {
		String str = null;
		// Shared storage is used only when more than 1 MiB (1024 * 1024 bytes) is available,
		// otherwise the app's internal cache directory; both paths end in
		// imgcache/goldexchangelog/.
		if (StorageUtils.getAvailableSize() > 1024 * 1024) {
			str = PathUtils.getStorageDir(context) + File.separator + 
					"imgcache" + File.separator +
					"goldexchangelog" + File.separator;
		}
		else
			str = context.getCacheDir() + File.separator +
					"imgcache" + File.separator +
					"goldexchangelog" + File.separator;
		File f = new File(str);
		// The path is returned whether or not mkdirs created anything, since it also returns false
		// when the directory already exists.
		f.mkdirs();
		return str;
	}
	
	@Override
	public int getImagesPerItem() {
		// Each row has exactly one image, the icon of its ItemInfo.
		return 1;
	}
	
	@Override
	public View createView(Context context, int index) {
		return createItemView(context);
	}
	
	@Override
	public void bindViewWithImage(int position, View parent, int index, Bitmap icon, Object data) {
		ViewHolder holder = getViewHolder(parent);
		if (icon == null) {
			holder.iconView.setImageDrawable(defaultIcon);
		}
		else
			holder.iconView.setImageBitmap(icon);
		// The gift id is copied into a final local so the listener opens the gift bound at this
		// time; rebinding a recycled row replaces the listener.
		ItemInfo info = (ItemInfo)data;
		holder.titleView.setText(info.name);
		final String giftId = info.giftId;
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SupportLog.info("ExchangeLogListAdapter", "item ", giftId, " clicked!");
				AppStoreHelper.openGiftDetail(context, giftId, true);
			}
		});
	}
	
	@Override
	public void bindView(int position, View view, int index) {
	}
	
	@Override
	public String getCachePath() {
		// Each call repeats the free-space check and mkdirs, so the chosen directory can change
		// between calls.
		return getImageCacheDir(context);
	}
}
