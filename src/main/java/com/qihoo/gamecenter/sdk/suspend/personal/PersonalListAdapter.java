/*
 * Adapter that feeds WelfareItem rows to a list. updateItems replaces the held rows and asks the
 * list to redraw. getView reuses or creates a PersonalListItemHolder for each row, stores it in
 * the row view's tag, and binds the item at that position. The package name and parameter string
 * given to the constructor are handed to every new holder.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.suspend.data.model.WelfareItem;

import java.util.ArrayList;

/**
 * 个人中心列表的Adapter
 */
public class PersonalListAdapter extends BaseAdapter {
	
	ArrayList items = new ArrayList();
	
	
	Context context;
	String packageName = "";
	String paramInfo = "";
	
	public PersonalListAdapter(Context context, String packageName, String paramInfo){
		super();
		this.context = context;
		this.packageName = packageName;
		this.paramInfo = paramInfo;
	}
	
	
	public WelfareItem getEntry(int index){
		WelfareItem entry = null;
		// Only the upper bound is checked. An index at or past the end, e.g. 3 in a list of size
		// 3, returns null instead of throwing.
		if ( index <= items.size() -1 ){
			entry = (WelfareItem)items.get(index);
		}
		
		return entry;
	}
	
	public void updateItems(ArrayList items){
		// A null argument leaves the current rows untouched, and an empty list clears them. The
		// elements are copied into this adapter's own list, so later changes to the caller's list
		// show only after the next update.
		if ( items != null ){
			this.items.clear();
			this.items.addAll(items);
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		PersonalListItemHolder holder = null;
		View v = null;
		
		// A recycled row already carries its holder in the tag set below, so only rebinding is
		// needed.
		if ( convertView != null ){
			v = convertView;
			holder = (PersonalListItemHolder)v.getTag();
		}
		else {
			holder = new PersonalListItemHolder(context,packageName,paramInfo);
			v = holder.rootView;
			v.setTag(holder);
		}
		
		holder.bindItem(this.getEntry(position));
		
		return v;
	}

}
