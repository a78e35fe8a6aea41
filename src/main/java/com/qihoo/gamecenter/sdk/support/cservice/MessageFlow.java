/*
 * A customer-service conversation view: a self-loading list of replies sits above an input bar
 * with a send button. Replies are fetched on a background AsyncTask, merged into messageCache, and
 * then copied into the items array that ReplyAdapter reads on the UI thread. setCurrentItem
 * selects a conversation and starts the first load, and list paging calls onLoadMore or
 * onLoadEarlier, which page from the first or last cached id. Sending posts the question, reloads
 * the list on success, and otherwise saves the text as a draft. Toasts go through the Handler
 * given by setHandler, so it must be set before any load or send can show one.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.download.ImageDownloader;
import com.qihoo.gamecenter.sdk.common.res.ResourceLookup;
import com.qihoo.gamecenter.sdk.common.utils.DebugLog;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClient;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服回复流程视图
 */
public class MessageFlow extends LinearLayout implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AutoLoadListView.OnLoadListener {

	private static final String TAG = MessageFlow.class.getSimpleName();
	private Activity activity;
	private AutoLoadListView listView;
    private CustEditText inputField;
	private Button attachButton;
	private ReplyAdapter adapter;
	/**
	 * Only one load is tracked at a time: loadReplies cancels this task before starting another,
	 * and deliver clears it when finished.
	 */
	private AsyncTask loadTask;
	/**
	 * Counts cooldown ticks after a rejected send. 0 means idle, and reaching 5 ends the cooldown
	 * and re-enables input.
	 */
	private int countdown = 0;
	private CustButton sendButton;
	private PayResources skin;
	private ServiceItem currentItem;
	private String attachmentUrl;
	private String draftText;
	private Handler handler;

	/**
	 * A snapshot of messageCache that ReplyAdapter reads. It is replaced, never edited in place,
	 * after each load, and it is emptied on reset or when the conversation changes.
	 */
	private ServiceItem[] items;

	/**
	 * Holds the merged replies of the current conversation. Its first and last entries supply the
	 * ids used to page newer and earlier replies.
	 */
	private TaskCache messageCache;

	public MessageFlow(Context context, Intent intent) {
		super(context);
		// The context must be an Activity, because it is cast here and used for dialogs, toasts
		// and child views.
		activity = (Activity) context;
		skin = PayResources.getInstance(activity);
		setOrientation(VERTICAL);
		setPadding(0, DisplayUtils.dipToPx(activity, 38), 0, 0);
		messageCache = new TaskCache(100);//消息数据缓存队列
		initViews();
	}

	/**
	 * Posts the question as a UTF-8 form body, with the session cookie set on the shared
	 * downloader, and returns the raw response text that handleResponse parses. The t field
	 * carries the current time in milliseconds.
	 */
	private String postQuestion(String text, int replyId) {
		ImageDownloader downloader = ImageDownloader.getInstance(mContext);
		downloader.setCookie(AccountState.getCookie());
		ArrayList<NameValuePair> requestPairs = new ArrayList<NameValuePair>();
		requestPairs.add(new BasicNameValuePair("app_key", DisplayUtils.getAppKey(activity)));
		requestPairs.add(new BasicNameValuePair("question", text));
		requestPairs.add(new BasicNameValuePair("tid", String.valueOf(replyId)));
		requestPairs.add(new BasicNameValuePair("user_id", AccountState.getUserId()));
		requestPairs.add(new BasicNameValuePair("t", String.valueOf(System
				.currentTimeMillis())));

		String url = "https://mgame.example/feedback/add.json";
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(requestPairs, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			SupportLog.info(TAG, "encoding exceptiion", e);
		}
		// Each form field is logged only when debug logging is on.
		if (DebugLog.enabled) {
			for (NameValuePair pair : requestPairs) {
				SupportLog.info(TAG, pair.getName(), "=", pair.getValue());
			}
		}
		return downloader.post(url, entity);
	}

	/**
	 * 以指定消息索引从服务器加载回复列表
	 * @param lastPostId 当前索引
	 * @return 解析出的回复，没有时为null
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List fetchReplies(int questionId, int lastPostId,int more, boolean latests) {
		// The result is null when the server reports an error, the page has no posts, or the JSON
		// cannot be parsed. If posts exist but all are blank, the result is an empty list.
		List replies = null;
		String url = MessageStore.buildRepliesUrl(activity ,questionId, lastPostId, more);
		String json = HttpClient.get(activity, url);
		try {
			JSONObject root = new JSONObject(json);
			int code = root.getInt("error_code");
			// Only error_code 0 counts as success; any other code shows a retry toast.
			if (code == 0) {
				JSONObject content = root.getJSONObject("content");
				JSONArray array = content.getJSONArray("posts");
				int length = array.length();
				if (length <= 0) {
					showToast(latests ? "没有新的回复" : "没有更早的回复");
				} else {
					lastPostId = content.getInt("last_id");
					if (content.getInt("more") == 1) {
					}
					for (int i = 0; i < length; i++) {
						if (replies == null) {
							replies = new ArrayList();
						}
						JSONObject item = array.getJSONObject(i);
						String contentText = item.getString("content");
						//filter the null content record
						if (!TextUtils.isEmpty(contentText) && !TextUtils.isEmpty(contentText.trim())) {
							ServiceItem entity = new ServiceItem();
							entity.id = item.getInt("id");
							entity.time = item.getString("time");
							entity.content = contentText;
							entity.type = item.getInt("type");
							entity.attachUrl = item.getString("atta_url");
							replies.add(entity);//把新获得的消息填装到list中
						}
					}
				}
			} else {
				showToast("获取失败，请稍后重试！");
			}
		} catch (JSONException e) {
			SupportLog.info(TAG, "json parse exception!\n json: ", json, e.toString());
		} finally {
			// The finally block logs the URL and raw response on every path, including parse
			// failures.
			SupportLog.info(TAG, "URL: ", url, "\nResult:\n", json);
		}
		return replies;
	}

	//加载消息
	private void loadReplies(final int questionId,final boolean latests, final int lastPostId,
							 final ResultCallback callback) {//lastPostId消息队列起始消息索引
		// A cancelled AsyncTask does not run onPostExecute, so cancelling here stops an older
		// request from delivering over this one.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new AsyncTask<ServiceItem, Void, Object[]>() {

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			protected Object[] doInBackground(ServiceItem... params) {
				// Runs off the UI thread. New replies are merged into one end of the cache or the
				// other, and the whole cache, not just the new page, is returned.
				List items = fetchReplies(questionId, lastPostId, latests ? 1 : 0, !latests);
				if (latests) {
					messageCache.addLatest(items);
				} else {
					messageCache.addEarlier(items);
				}
				return messageCache.toArray();//重新从messageCache中获取item
			}

			@Override
			protected void onPostExecute(Object[] result) {
				deliver(result);
			}

			private void deliver(final Object[] result) {
				SupportLog.info("message", "Legnth: ", result.length);
				// The copy happens in onPostExecute, so the adapter's array only changes on the
				// main thread.
				items = new ServiceItem[result.length];//重置全局队列
				for (int i = 0; i < result.length; i++) {
					items[i] = (ServiceItem) result[i];
				}
				// The adapter is created lazily. setCurrentItem drops it, so the first load of a
				// new conversation installs a fresh adapter on the list.
				if (adapter == null) {
					adapter = new ReplyAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				if (!latests) {//加载后滚动到列表最后一项
					// Posting defers the selection until the list has laid out with the new count.
					listView.post(new Runnable() {
						@Override
						public void run() {
							int lastIndex = adapter.getCount() - 1;
							listView.setSelection(lastIndex);
						}
					});
				}
				listView.onLoadComplete(latests, true);
				loadTask = null;

				// The callback always receives code 0 and an empty message; callers use it only as
				// a completion signal.
				if (callback != null) {
					callback.onCompleted(0, "");
				}
			}

			;

		}.execute(new ServiceItem[] {});
	}

	/**
	 * 倒计时5秒之后才能再次发送一条提问信息
	 *
	 */
	private void scheduleCountdown(long delay) {
		// Each tick runs 1000 ms after the previous one. Called with 0, the first tick disables
		// input and shows "5s", and later ticks show 4s, 3s, 2s and 1s. When countdown reaches 5,
		// the next tick restores the label and re-enables both views, about five seconds after the
		// start.
		sendButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (countdown >= 5) {
					countdown = 0;
					sendButton.setText("发送");
					sendButton.setEnabled(true);
					inputField.setEnabled(true);
				} else {
					if (countdown == 0) {
						sendButton.setEnabled(false);
						inputField.setEnabled(false);
					}
					sendButton.setText((5 - countdown) + "s");
					countdown++;
					scheduleCountdown(1000);
				}
			}
		}, delay);
	}

	/**
	 * Posting through the handler lets fetchReplies call this from its background thread.
	 */
	private void showToast(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.show(activity, msg);
			}
		});
	}

	private void initViews() {
		// Weight 1 makes the list fill the space left above the fixed 47dp control bar.
		LinearLayout.LayoutParams lp = generateDefaultLayoutParams();
		lp.weight = 1;
		listView = new AutoLoadListView(activity);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
		listView.setDividerHeight(DisplayUtils.dipToPx(activity, 15));
		listView.setOnLoadListener(this);
		listView.setOnScrollListener(this);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundColor(Color.WHITE);
		addView(listView, lp);

		LinearLayout control = new LinearLayout(activity);
		control.setGravity(Gravity.CENTER);
		control.setOrientation(HORIZONTAL);
		skin.applyDrawable(control, -1073741801);
		control.setPadding(DisplayUtils.dipToPx(activity, 5), DisplayUtils.dipToPx(activity, 5), DisplayUtils.dipToPx(
				activity, 5), DisplayUtils.dipToPx(activity, 5));
		LinearLayout.LayoutParams lpControl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayUtils.dipToPx(activity, 47));
		addView(control, lpControl);

		sendButton = new CustButton(activity);
		sendButton.setText(ResourceLookup.getString(ResourceLookup.StringIds.cservice_btn_send));
		sendButton.setTextColor(Color.WHITE);
		// The button starts disabled until the text watcher sees non-blank input.
		sendButton.setEnabled(false);
		sendButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		skin.applyDrawable(sendButton, -1073741810, -1073741809, -1073741811);
		sendButton.setPadding(DisplayUtils.dipToPx(activity,10), 0,DisplayUtils.dipToPx(activity,10), 0);
		sendButton.applyFont();
		sendButton.applyStyle();
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendReply();
			}
		});
		sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(mContext,13.3f));


		inputField = new CustEditText(activity);
		inputField.setMaxLines(1);
		inputField.setGravity(Gravity.CENTER_VERTICAL);
		inputField.setHint(ResourceLookup.getString(ResourceLookup.StringIds.cservice_editor_hint));
		inputField.setHintTextColor(Color.LTGRAY);
		// Input is capped at 1000 characters.
		inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});


		inputField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(mContext,13.3f));
		inputField.applyFont();
		inputField.applyStyle();
		inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Whitespace-only text is cleared. The resulting setText("") re-enters this
				// watcher, which then finds empty text and keeps the button disabled.
				String text = inputField.getText().toString();
				if (!TextUtils.isEmpty(text)){
					text = text.trim();
					if(TextUtils.isEmpty(text))
						inputField.setText("");
				}
				sendButton.setEnabled(!TextUtils.isEmpty(text));
			}
		});
		LinearLayout.LayoutParams bfLp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		bfLp.weight = 1;
		bfLp.leftMargin = DisplayUtils.dipToPx(activity, 5);
		bfLp.rightMargin = DisplayUtils.dipToPx(activity, 5);
		control.addView(inputField, bfLp);
		skin.applyDrawable(inputField, -1073741800);
		inputField.setPadding(DisplayUtils.dipToPx(activity, 7), DisplayUtils.dipToPx(activity, 5),DisplayUtils.dipToPx(activity, 7),DisplayUtils.dipToPx(activity, 5));
		control.addView(sendButton);
	}

	private void showLoading(final String msg) {
		LoadingDialog.INSTANCE.show(activity, msg);
	}

	private void hideLoading() {
		LoadingDialog.INSTANCE.dismiss();
	}

	private void sendReply() {//发送提问问题，提问成功随即刷新item列表
		final String text = inputField.getText().toString().trim();
		// Nothing is sent when both the trimmed text and the attachment are empty.
		if (TextUtils.isEmpty(text) && TextUtils.isEmpty(attachmentUrl))
			return;
		// The id of the last cached reply becomes the starting index for the reload after a
		// successful send, or 0 when the cache is empty.
		Object obj = messageCache.peekLast();
		int replyId = (obj != null && obj instanceof ServiceItem) ? ((ServiceItem) obj).id : 0;
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				// The question is posted under the current conversation's id, so currentItem must
				// be set before sending.
				return postQuestion(text, currentItem.id);
			}

			protected void onPreExecute() {
				showLoading(ResourceLookup.getString(ResourceLookup.StringIds.cservice_msg_sending));
			}

			;

			@Override
			protected void onPostExecute(String json) {
				handleResponse(json);
			}

			;

			private void handleResponse(String json) {
				SupportLog.info(TAG, "json: ", json);
				try {
					JSONObject root = new JSONObject(json);
					// optInt with a default of -1 makes a missing error_code count as a failure.
					int code = root.optInt("error_code", -1);
					if (code == 0) {
						JSONObject content = root.getJSONObject("content");
						int errorCode = content.getInt("error_code");
						String error = content.optString("error");
						if (errorCode == 0) {
							int isOk = content.getInt("is_ok");
							if (isOk == 1) {
								//从网络重新获取消息
								loadReplies(currentItem.id, false, replyId, new ResultCallback() {
									@Override
									public void onCompleted(int code, String msg) {
										hideLoading();
										inputField.setText("");
									}
								});
								MessageStore.clearDraft(activity, currentItem.id);
								// Returning early skips the hideLoading and saveDraft calls below,
								// since success clears the draft instead.
								return;
							}
						} else {
							if (TextUtils.isEmpty(error))
								showToast(ResourceLookup
										.getString(ResourceLookup.StringIds
												.cservice_msg_send_failure));
							else {
								showToast(content.getString("error"));
							}
							// A server-side rejection starts the five-second send cooldown.
							scheduleCountdown(0);
						}
					} else {
						showToast(ResourceLookup.getString(ResourceLookup.StringIds.cservice_msg_send_failure));
					}
				} catch (JSONException e) {
					SupportLog.info(TAG, "json parse exception!\n json: ", json, e
							.toString());
				}
				// This is reached on every non-success path, including is_ok other than 1 and
				// parse failures, so the typed text survives as a draft.
				hideLoading();
				MessageStore.saveDraft(activity , currentItem.id, text);
			}

			;
		}.execute(new String[] { text });
	}

	/**
	 * Empties the input, cache and items and hides any loading dialog. The current conversation
	 * and adapter are kept.
	 */
	public void reset() {
		inputField.setText("");
		inputField.clearFocus();
		messageCache.clear();
		items = new ServiceItem[0];
		hideLoading();
	}

	public void setCurrentItem(ServiceItem currentItem) {
		attachmentUrl = null;
		this.currentItem = currentItem;
		messageCache.clear();
		items = new ServiceItem[0];
		// Notifying before the adapter is dropped makes the list redraw empty while the new
		// conversation loads.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		adapter = null;
		if (this.currentItem != null) {
			// Restores any draft saved for this conversation by a failed send.
			draftText = MessageStore.loadDraft(activity, this.currentItem.id);
		}
		if (inputField != null) {
			inputField.setText(draftText);
			// Focus is requested 200 ms later rather than immediately.
			inputField.postDelayed(new Runnable(){
				@Override
				public void run() {
					inputField.requestFocus();
				}
			} , 200);
		}
		if(this.currentItem != null){
			showLoading("数据加载，请稍候...");
			// The first load starts from index 0 and hides the loading dialog when done.
			loadReplies(this.currentItem.id, false, 0, new ResultCallback() {
				@Override
				public void onCompleted(int code, String msg) {
					hideLoading();
				}
			});
		}
	}

	public void setAttachment(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
		// A non-empty url tags the button for deletion and swaps its drawables. Null or empty
		// leaves the button unchanged.
		if (!TextUtils.isEmpty(this.attachmentUrl) && attachButton != null) {
			attachButton.setTag("to_del_attachment");
			skin.applyDrawable(attachButton, 1073741850,
					1073741849, 0);
		}
	}

	/**
	 * 重新加载最新的记录(以服务器记录为依据)
	 */
	@Override
	public void onLoadMore() {
		// Pages newer replies from the first cached id, or from 0 when the cache is empty.
		Object obj = messageCache.peekFirst();
		int replyId = (obj != null && obj instanceof ServiceItem) ? ((ServiceItem) obj).id : 0;
		loadReplies(currentItem.id, true, replyId, null);
	}

	/**
	 * 加载更早的记录
	 */
	@Override
	public void onLoadEarlier() {
		// Pages earlier replies from the last cached id, or from 0 when the cache is empty.
		Object obj = messageCache.peekLast();
		int replyId = (obj != null && obj instanceof ServiceItem) ? ((ServiceItem) obj).id : 0;
		loadReplies(currentItem.id, false, replyId, null);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling keeps an in-flight load from delivering into the list after detach.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		inputField.clearFocus();
	}

	/**
	 * Signals that an asynchronous load has finished.
	 */
	private interface ResultCallback {
		public void onCompleted(int code, String msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only replyable ServiceItems are forwarded, as message 4099 with the item as obj, and
		// only when a handler has been set.
		Object obj = parent.getAdapter().getItem(position);
		if (obj != null && obj instanceof ServiceItem) {
			if (handler != null) {
				ServiceItem item = (ServiceItem) obj;
				if (item.replyable) {
					Message msg = Message.obtain();
					msg.what = 4099;
					msg.obj = item;
					handler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** 加载消息适配器 */
	private class ReplyAdapter extends BaseAdapter {

		/**
		 * Reads the outer items array directly, so notifyDataSetChanged after deliver replaces
		 * that array shows the new snapshot.
		 */
		public ServiceItem getReply(int index) {
			return items[index];
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return getReply(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids come from each item's hashCode.
			return items[position].hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are rebound to the new position's item instead of being rebuilt.
			if (convertView != null) {
				RepliedListItemView view = (RepliedListItemView) convertView;
				view.bind(items[position]);
			} else {
				convertView = new RepliedListItemView(activity).bind(items[position]);
			}
			return convertView;
		}

	}

    /**
     * Must be called before anything that shows a toast, since showToast posts through this
     * handler.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
