package com.qihoo.gamecenter.sdk.pay.card;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.pay.model.PayCardItem;
import com.qihoo.gamecenter.sdk.pay.request.PayHttp;
import com.qihoo.gamecenter.sdk.pay.request.PayResultQuery;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The user's bank cards and the pay server's result query of an order. */
public final class PayCardManager {

    private static final ArrayList<PayCardItem> cards = new ArrayList<PayCardItem>();

    private PayCardManager() {
    }

    /** The result of an order: state 0 paid, 1 failed, 2 still processing. */
    public interface PayResultListener {
        void onPayResult(int state, String msg, PayResultQuery.PayResultItem item);
    }

    /** The cards last loaded (loadCardList); never null. */
    public static ArrayList getCardList() {
        return cards;
    }

    /** The first bound card of the list, or null. */
    public static PayCardItem boundCard() {
        for (PayCardItem card : cards) {
            if (card.isBound()) {
                return card;
            }
        }
        return null;
    }

    /** Loads the user's cards from the pay server; blocks, so it runs off the main thread. */
    public static void loadCardList(Context context, String userId, String token) {
        JSONObject json = PayHttp.call(context, "cards", "qihoo_user_id", userId, "access_token", token);
        JSONArray list = json == null ? null : json.optJSONArray("cards");
        synchronized (cards) {
            cards.clear();
            for (int i = 0; list != null && i < list.length(); i++) {
                cards.add(new PayCardItem(list.optJSONObject(i)));
            }
        }
    }

    /**
     * Asks the pay server for the state of an order; the listener hears it on the main thread.
     * A failed request reports state -1.
     */
    public static void queryPayResult(final Context context, final String userId, final String orderId,
                                      final String token, final PayResultListener listener) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... v) {
                return PayHttp.call(context, "order/query", "qihoo_user_id", userId, "order_id", orderId,
                        "access_token", token);
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                if (json == null) {
                    listener.onPayResult(-1, "network error", null);
                } else {
                    listener.onPayResult(json.optInt("state", -1), json.optString("errmsg"),
                            new PayResultQuery.PayResultItem(json));
                }
            }
        }.execute();
    }
}
