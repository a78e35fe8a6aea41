/*
 * Lists the user's customer-service questions in a ListView and refetches them from the server on
 * every onResume, using an AsyncTask so the request runs off the main thread. The questions list
 * and the adapter rows are kept parallel: row i was built from questions entry i, so the click
 * listeners find the item by position. Taps are passed on as Handler messages with the ServiceItem
 * as obj, and nothing is sent until setHandler has been called.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClient;
import com.qihoo.gamecenter.sdk.support.component.CustomTabView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's questions, fetched each time the tab is shown. A tap opens the question's
 * conversation (message 4097); a long tap on one with a picture shows the picture (4099).
 */
public class MyQuestionsLayout extends CustomTabView.TabContent {

    private final Activity activity;
    /**
     * Parallel to the adapter's rows; both are cleared and refilled together on the main thread in
     * onPostExecute, so positions in the listeners stay valid.
     */
    private final List<ServiceItem> questions = new ArrayList<ServiceItem>();
    private final ArrayAdapter<String> adapter;
    private Handler handler;

    public MyQuestionsLayout(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes questions directly because adapter row i was added from
                // questions entry i.
                send(4097, questions.get(position));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ServiceItem item = questions.get(position);
                // optString turns a missing atta_url into "", so questions without a picture end
                // here; returning false leaves the long tap unconsumed.
                if (TextUtils.isEmpty(item.image)) {
                    return false;
                }
                send(4099, item);
                return true;
            }
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void send(int what, ServiceItem item) {
        // Without a handler the tap is dropped with no message.
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, item));
        }
    }

    @Override
    public void onResume() {
        // Each resume starts a new task; if two overlap, the list shows whichever result is posted
        // last.
        new AsyncTask<Void, Void, List<ServiceItem>>() {
            @Override
            protected List<ServiceItem> doInBackground(Void... params) {
                return fetchQuestions();
            }

            @Override
            protected void onPostExecute(List<ServiceItem> result) {
                // Clearing both before refilling keeps them aligned; an empty result, as after a
                // failed fetch, leaves the list empty.
                questions.clear();
                adapter.clear();
                for (ServiceItem item : result) {
                    questions.add(item);
                    adapter.add(item.time + "  " + item.content);
                }
            }
        }.execute();
    }

    private List<ServiceItem> fetchQuestions() {
        List<ServiceItem> items = new ArrayList<ServiceItem>();
        // The query carries the same app_key and user_id parameters that MessageStore adds to the
        // replies URL.
        String json = HttpClient.get(activity, MessageStore.BASE_URL + "list.json?" + MessageStore.userParams(activity));
        try {
            // Expected shape is {"content":{"questions":[...]}}; a parse error stops the loop, but
            // the items added before it stay in the returned list.
            JSONArray array = new JSONObject(json).getJSONObject("content").getJSONArray("questions");
            for (int i = 0; i < array.length(); i++) {
                JSONObject q = array.getJSONObject(i);
                ServiceItem item = new ServiceItem();
                item.id = q.getInt("id");
                item.time = q.optString("time");
                item.content = q.optString("content");
                item.image = q.optString("atta_url");
                // Every question from this list is marked replyable.
                item.replyable = true;
                items.add(item);
            }
        } catch (Exception e) {
            // no list: the tab stays empty
        }
        return items;
    }
}
