package com.zentero.qcoinpay.payview.page;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.common.ResourceStrings;
import com.zentero.qcoinpay.common.ResourceStrings.StringKey;
import com.zentero.qcoinpay.config.QcoinConfig;
import com.zentero.qcoinpay.json.models.OrderInfo;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.listener.PayViewListener;
import com.zentero.qcoinpay.payview.PageBase;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;

/**
 * The Q-coin pay page: the order (product, amount, balance) and, below it, the pay step that fits
 * the user (PayController pages). Sub pages (set or reset the pay password) cover it.
 */
public class PayMainPage extends PageBase {

	private final PayViewListener mListener;
	private final TextView mOrderText;
	private final LinearLayout mStep;
	private OrderModel mOrder;
	public final PayStatus payStatus = new PayStatus();

	public PayMainPage(QcoinActivity activity, OrderInfo orderInfo, PayViewListener listener) {
		super(activity, StringKey.pay_title);
		mListener = listener;
		mOrderText = addText("");
		mStep = new LinearLayout(activity);
		mStep.setOrientation(LinearLayout.VERTICAL);
		mColumn.addView(mStep);
		QcoinConfig.supportFlag = "N";
	}

	public void setOrder(OrderModel order) {
		mOrder = order;
		QcoinConfig.supportFlag = "Y";
		mOrderText.setText(order.get("product_name") + "\n" + ResourceStrings.getString(StringKey.qcoin_amount)
				+ ": " + order.get("amount") + "\n" + ResourceStrings.getString(StringKey.qcoin_balance) + ": "
				+ order.get("qcoin_balance"));
		payStatus.controller.updateOrder(order);
	}

	/** Puts a sub page over the pay page (under the loading cover). */
	public void addView(View view) {
		mRoot.addView(view, mRoot.getChildCount() - 1);
	}

	public boolean isSubPageShowing() {
		return mRoot.getChildCount() > 2;
	}

	public void closeSubPage() {
		if (isSubPageShowing()) {
			mRoot.removeViewAt(mRoot.getChildCount() - 2);
		}
	}

	/** No order is shown yet. */
	public boolean isRootPage() {
		return mOrder == null;
	}

	public void backToMain() {
		while (isSubPageShowing()) {
			closeSubPage();
		}
		payStatus.controller.refresh();
	}

	/** The chosen pay type and whether the balance covers the order. */
	public class PayStatus {
		public String payType;
		public final PayController controller = new PayController();

		public void setPayType(String type) {
			payType = type;
		}

		public boolean hasRemaining() {
			try {
				return Integer.parseInt(mOrder.get("qcoin_balance")) >= Integer.parseInt(mOrder.get("amount"));
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * The pay step: 0 pay with the Q-coin pay password, 1 pay confirmed by the mobile number, 2 set
	 * a pay password (or a mobile password) first, 4 the balance is too low.
	 */
	public class PayController {
		private int mPage = -1;
		private MobileKeyBoardEditView mPwd;
		private View mPay;

		public void updateOrder(OrderModel order) {
			if (!payStatus.hasRemaining()) {
				showPage(4);
			} else if ("Y".equals(order.hasPayPwd)) {
				showPage(0);
			} else if ("Y".equals(order.mobilePwdFlag)) {
				showPage(1);
			} else {
				showPage(2);
			}
		}

		public void showPage(int page) {
			mPage = page;
			mStep.removeAllViews();
			mPwd = null;
			mPay = null;
			if (page == 0) {
				mPwd = new MobileKeyBoardEditView(mActivity);
				mPwd.setHint(ResourceStrings.getString(StringKey.pay_pwd_hint));
				mStep.addView(mPwd);
				setKeyboardField(mPwd);
				mPay = button(StringKey.pay_now, v -> mListener.clickBuy(v, "MOBILE_QCOIN", mOrder.get("amount"),
						mPwd.getText().toString(), null, true));
				button(StringKey.forget_pay_pwd, v -> mListener.showNewWindow("MOBILE_QCOIN_RESET", mOrder.bindPhone,
						mOrder.userQuestion, null, mOrder.bindPhone == null ? "Y" : "N", v));
			} else if (page == 1) {
				mPay = button(StringKey.pay_now, v -> mListener.clickBuy(v, "MOBILE_QCOIN", mOrder.get("amount"),
						mOrder.bindPhone, null, false));
			} else if (page == 2) {
				button(StringKey.set_pay_pwd, v -> mListener.showNewWindow("MOBILE_QCOIN", mOrder.bindPhone, v));
				button(StringKey.set_mobile_pwd, v -> mListener.clickSetMobilePwd(QcoinConfig.qid,
						QcoinConfig.qcookie, QcoinConfig.tcookie, false));
			} else if (page == 4) {
				TextView low = new TextView(mActivity);
				low.setText(ResourceStrings.getString(StringKey.qcoin_balance) + " < "
						+ ResourceStrings.getString(StringKey.qcoin_amount));
				mStep.addView(low);
			}
		}

		private View button(StringKey label, View.OnClickListener onClick) {
			android.widget.Button b = new android.widget.Button(mActivity);
			b.setText(ResourceStrings.getString(label));
			b.setOnClickListener(onClick);
			mStep.addView(b);
			return b;
		}

		/** Shows the current step again after the delay, the password field focused. */
		public void restoreState(int delayMs) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refresh();
					if (mPwd != null) {
						showKeyboard();
					}
				}
			}, delayMs);
		}

		public boolean isShowingPwd() {
			return mPwd != null && isKeyboardShowing();
		}

		public void closePwdPage() {
			hideKeyboard();
		}

		/** After a wrong password: no more tries with it on this page. */
		public void setPwdEnabled(boolean enabled) {
			if (mPwd != null) {
				mPwd.setEnabled(enabled);
				mPay.setEnabled(enabled);
			}
		}

		public void refresh() {
			if (mPage >= 0) {
				showPage(mPage);
			}
		}
	}
}
