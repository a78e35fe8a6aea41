/*
 * Backs the invite-friend list. Each row shows a friend's avatar, name, an optional status line
 * and an invite button whose label and enabled state come from the InviteRecordManager. Rows are
 * created by FriendListViewFactory and filled through onBindItem, which caches a ViewHolder in the
 * row's tag and binds it to an InviteFriendInfo. In free-invite mode, a tap on a row toggles
 * selectedUserId and refreshes the list. On rebind, the matching row expands its UserInfoView and,
 * once per selection, the list scrolls so that row's bottom is visible. SMS mode hides the status
 * line and leaves rows unclickable.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.social.plugin.PluginStrings;
import com.qihoo.gamecenter.sdk.social.plugin.resource.PluginHelper;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.PluginLogger;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendConstants;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListState;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListViewFactory;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.InviteRecordManager;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.UserInfoView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter.BaseListAdapter;

public class InviteFriendAdapter extends BaseListAdapter {

	/**
	 * Applied to each invite button only when its row is first built, so setClickListener must be
	 * called before rows are created for it to reach every row.
	 */
	private View.OnClickListener itemClickListener;
	/**
	 * When null, bindInfo skips the invited/inviting check and leaves the button's enabled state
	 * and label as they are.
	 */
	private InviteRecordManager inviteChecker;
	private boolean isSmsInvite;// 是否是短信邀请
	private String inviteText;

	/**
	 * The mode flag is stored here and read later by each ItemHolder. It picks the button label
	 * ("SMS invite" or "free invite"), whether the status line shows and whether the whole row is
	 * clickable.
	 */
	public InviteFriendAdapter(Activity activity,
			ListView listView, int type, boolean isSmsInvite ) {
		super(activity, listView, type);
		this.isSmsInvite = isSmsInvite;
		this.activity = activity;
		defaultAvatar = PluginHelper.getInstance(this.activity).getDrawable(1073741843);
		inviteText = this.isSmsInvite ? "短信邀请" : "免费邀请";
	}

	/**
	 * Reuses the holder stored in the view's tag. A missing tag, or one of another type, gets a
	 * new ViewHolder, which builds the row's ItemHolder and wires its listeners once.
	 */
	private ViewHolder getHolder(View v) {
		Object viewHolder = v.getTag();
		if ((viewHolder == null) || (!(viewHolder instanceof ViewHolder))) {
			viewHolder = new ViewHolder(v);
			v.setTag(viewHolder);
		}
		return (ViewHolder) viewHolder;
	}

	private Drawable defaultAvatar;
	/**
	 * userId of the one row whose UserInfoView is expanded; null means no row is expanded.
	 */
	private String selectedUserId = null;
	/**
	 * Set when a row is newly selected and cleared by the first bind of that row, so the scroll
	 * runs once per selection.
	 */
	private boolean pendingRefresh = false;

	public class ViewHolder {
		public InviteFriendInfo info;

		public class ItemHolder {
			public View itemView;
			public ImageView avatarView;
			public TextView nameView;
			public Button inviteButton;
			public TextView statusView;
			public UserInfoView userInfoView;

			/**
			 * Looks up the child views by fixed ids and sets listeners once per row view; later
			 * binds only change the content.
			 */
			public ItemHolder(View itemView) {
				this.itemView = itemView;
				avatarView = (ImageView)this.itemView.findViewById(10000012);
				nameView = (TextView)this.itemView.findViewById(10000050);
				inviteButton = (Button)this.itemView.findViewById(10000051);
				statusView = (TextView)this.itemView.findViewById(10000061);

				userInfoView = (UserInfoView)this.itemView.findViewById(10000128);
				inviteButton.setText(inviteText);
				if (itemClickListener != null) {
					inviteButton.setOnClickListener(itemClickListener);
				}
				if (isSmsInvite) {
					statusView.setVisibility(View.GONE);
				} else {
					statusView.setVisibility(View.VISIBLE);
				}
				
				// （免费邀请）整行可点击
				if (!isSmsInvite) {
					// The row listener finds its ViewHolder through this same view's tag, which
					// getHolder sets.
					this.itemView.setOnClickListener(inviteClickListener);
				}
			}

			public void showUserInfo() {
				userInfoView.setVisibility(View.VISIBLE);
				userInfoView.bind(null,
						info.userId,
						info.nickName,
						userInfoState);
			}

			public void hideUserInfo() {
				userInfoView.setVisibility(View.GONE);
				userInfoView.unbind();
			}
		}

		public ItemHolder holder;
		public ViewHolder(View itemView) {
			holder = new ItemHolder(itemView);
		}

		private void setAvatar(final int position, final Bitmap avatar) {
			if (avatar != null) {
				holder.avatarView.setImageBitmap(avatar);
			} else {
				holder.avatarView.setImageDrawable(defaultAvatar);
			}
		}

		private void bindInfo(final int position, final InviteFriendInfo info) {
			// The name and status views are updated only when their text differs, so rebinding the
			// same friend leaves them untouched.
			if (!info.nickName.equals(holder.nameView.getText())) {
				holder.nameView.setText(info.nickName);
				holder.nameView.setSelected(true);
			}
			
			if (!isSmsInvite && !info.description.equals(holder.statusView.getText())) {
				holder.statusView.setText(info.description);
			}
			
			if (inviteChecker != null) {
				boolean enabled = true;
				String label = inviteText;
				// "Invited" wins over "inviting": a friend in both states shows "invited" (已邀请).
				// Both checks use the host package name with userId and phone.
				if (inviteChecker.isInvited(activity
						.getPackageName(), info.userId,
						info.phone, null)) {
					enabled = false;
					label = "已邀请";
				} else if (inviteChecker.isInviting(activity
						.getPackageName(), info.userId,
						info.phone, null)) {
					enabled = false;
					label = "邀请中";
				}
				holder.inviteButton.setEnabled(enabled);
				if (!label.equals(holder.inviteButton.getText())) {
					holder.inviteButton.setText(label);
				}
			}
			// The button's tag carries the bound InviteFriendInfo, which lets the listener from
			// setClickListener tell which friend was tapped.
			holder.inviteButton.setTag(info);
		}

		public void showUserInfo() {
			if (holder != null) {
				holder.showUserInfo();
			}
		}

		public void bind(final int position, final Bitmap avatar,
				final Object info) {
			setAvatar(position, avatar);
			if (info instanceof InviteFriendInfo) {
				this.info = (InviteFriendInfo) info;
				bindInfo(position, this.info);
			}
			// Every bind decides whether to expand or collapse, so a recycled row that showed
			// another friend's panel is collapsed.
			if (!TextUtils.isEmpty(selectedUserId)
					&& selectedUserId.equals(this.info.userId)) {
				showUserInfo();
				if (pendingRefresh) {
					pendingRefresh = false;
					// Posted rather than run inline, so the scroll happens after the binding pass
					// in progress has finished and the expanded row has its size.
					InviteFriendAdapter.this.handler.post(new Runnable() {

						@Override
						public void run() {
							InviteFriendAdapter.this.scrollToItem(position);
						}

					});
				}
			} else {
				hideUserInfo();
			}
		}

		public void hideUserInfo() {
			if (holder != null) {
				holder.hideUserInfo();
			}
		}
	}

	/**
	 * Converts an adapter position to a child index, then scrolls only when the row's bottom is
	 * below the list. For example, position 12 with first visible 10 and one header gives child 3.
	 * A bottom of 900 in a list 800 high scrolls by 100 over 100 ms. Returns silently if the row
	 * is off screen.
	 */
	private void scrollToItem(int position) {
		int childIndex = position - listView.getFirstVisiblePosition()
				+ listView.getHeaderViewsCount();
		View v = listView.getChildAt(childIndex);
		if (v == null) {
			return;
		}
		final int itemBottom = v.getBottom();
		final int listHeight = listView.getHeight();
		final int distance = itemBottom - listHeight;
		if (distance > 0) {
			listView.smoothScrollBy(distance, 100);
		}
	}

	private View.OnClickListener inviteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Offline taps return before the tag is read, so the selection does not change.
			if(!DisplayUtils.checkNetwork(
					activity,
					PluginStrings.getString(PluginStrings.ResourceKey.network_not_connected),
					null)){
				PluginLogger.debug("Plugin.InviteFriendAdapterMT", "net work inavailable return");
				return;
			}

			if (v == null) {
				return;
			}
			Object tag = v.getTag();
			if ((tag == null) || !(tag instanceof ViewHolder)) {
				return;
			}
			ViewHolder vh = (ViewHolder) tag;
			String userId = vh.info.userId;
			// Tapping the selected row collapses it. Tapping any other row selects it and requests
			// the one-time scroll. Either way, notifyDataSetChanged rebinds the visible rows.
			if (!TextUtils.isEmpty(selectedUserId) && selectedUserId.equals(userId)) {
				selectedUserId = null;
			} else {
				selectedUserId = userId;
				pendingRefresh = true;
			}
			notifyDataSetChanged();
		}
	};

	public void setClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public View createItemView(Context context, int viewType) {
		return FriendListViewFactory.createInviteFriendItem(context);
	}

	private Handler handler = new Handler();

	/**
	 * One StateBuilder shared by every row's UserInfoView.bind, cleared in notifyChanged.
	 */
	private FriendListState.StateBuilder userInfoState = new FriendListState.StateBuilder();

	@Override
	public synchronized void notifyChanged(boolean changed) {
		super.notifyChanged(changed);
		if (changed) {
			userInfoState.reset();
		}
	}

	@Override
	public void onBindView(int position, View convertView, int viewType) {
	}

	@Override
	public void onBindItem(int position, View convertView, int viewType,
			Bitmap avatar, Object info) {
		getHolder(convertView).bind(position, avatar, info);
	}

	@Override
	public int getListType() {
		return 1;
	}

	@Override
	public String getListTag() {
		return FriendConstants.INVITE_FRIEND;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	public void setInviteRecord(InviteRecordManager checker) {
		inviteChecker = checker;
	}
}
