// Stand-in for the secure-keyboard library's TokenKeyboardView (no registry serves it): a
// masked numeric field whose getToken posts the typed password, with the user's qid and cookies,
// to the stand-in server's https://pay.example/YaMobi/verifyPhonePwd and hands the answer to the
// QcoinBaseResponseHandler (data.token on success).
package com.qihoo.safepay.keyboard;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.zentero.framework.net.HttpConnection;
import com.zentero.framework.net.RequestParams;
import com.zentero.framework.net.callback.TaskRequester;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class TokenKeyboardView extends EditText {

	public TokenKeyboardView(Context context) {
		super(context);
		setSingleLine();
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	}

	public void getToken(Context context, final QcoinBaseResponseHandler handler, String type, String qid,
			String qcookie, String tcookie) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("qid", qid);
		params.put("phonepwd", getText().toString());
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", "Q=" + qcookie + ";T=" + tcookie);
		new HttpConnection(context).request("https://pay.example/YaMobi/verifyPhonePwd", headers, params,
				new TaskRequester() {
					@Override
					public void onSuccess(Header[] headers, String content) {
						handler.handle(content);
					}

					@Override
					public void onFailed(int stateCode) {
						handler.handleFailure(stateCode);
					}
				});
	}
}
