/*
 * Handles the buyer section of an order preview: phone, address and comment fields looked up on
 * the activity by id. A phone passed to initView is treated as already verified and locked, while
 * a blank one leaves the field editable next to a button that opens a verification dialog. Only a
 * phone that went through setVerifiedPhone is kept in custormerPhone, so getUnfinishedFields and
 * getUserInput treat a typed but unverified number as missing. The address is prefilled from the
 * order's saved user data under the key "addr".
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.widget.CuttVerifyPhoneDialog;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * 买家信息的view
 */
public class OrderPreviewBuyerView {

	User user;

	Activity activity;

	/**
	 * Reused by getUserInput, which clears and refills it on each call, so every caller gets the
	 * same map instance.
	 */
	TreeMap<String, String> userInput;

	public OrderPreviewBuyerView(Activity activity, User user) {
		this.activity = activity;
		this.user = user;
		userInput = new TreeMap<String, String>();
	}

	public void initView(String phoneNum, Map<String, String> orderUserDataMap) {
		initUserInfo(phoneNum);

		// A null map or a blank "addr" leaves the address field as the layout set it.
		if (orderUserDataMap != null) {
			String address = orderUserDataMap.get("addr");
			if (StringUtils.isNotBlank(address)) {
				((EditText) activity.findViewById(R.id.edit_address)).setText(address);
			}
		}

	}

	private void initUserInfo(String phoneNum) {

		if (StringUtils.isBlank(phoneNum)) {
			// 未验证,显示空,让用户自己填, 旁边验证按钮
			((EditText) activity.findViewById(R.id.edit_phone)).setText("");
			((EditText) activity.findViewById(R.id.edit_phone)).setEnabled(true);
			((Button) activity.findViewById(R.id.btn_waitting_verify_code)).setText(R.string.pay_order_custormer_phone_verify);
			activity.findViewById(R.id.btn_waitting_verify_code).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The text currently typed is handed to the dialog as its starting number.
					doVerifyPhone(((EditText) activity.findViewById(R.id.edit_phone)).getText().toString());
				}
			});
		} else {
			// 已经验证过, 输入框锁定, 旁边修改按钮
			setVerifiedPhone(phoneNum);

		}

	}

	private void doVerifyPhone(String curPhoneNum) {

		new CuttVerifyPhoneDialog(activity, activity.getLayoutInflater(), new CuttVerifyPhoneDialog.PhoneVerifiedCallback() {
			@Override
			public void onPhoneVerified(String phoneNum) {
				// setVerifiedPhone labels the button for modifying, so the verified label must be
				// set after it to show; the number is then saved as this user's last buyer phone.
				setVerifiedPhone(phoneNum);
				((Button) activity.findViewById(R.id.btn_waitting_verify_code)).setText(R.string.pay_order_custormer_phone_verified);
				((ZhiyueApplication) activity.getApplication()).getUserSettings().setLastBuyerPhone(user.getId(), phoneNum);
			}
		}).createDialog(curPhoneNum, StringUtils.isNotBlank(curPhoneNum));
	}

	/**
	 * Set only by setVerifiedPhone; stays null until a phone is passed in or verified.
	 */
	String custormerPhone;

	private void setVerifiedPhone(String curPhoneNum) {

		custormerPhone = curPhoneNum;
		((EditText) activity.findViewById(R.id.edit_phone)).setText(custormerPhone);
		((EditText) activity.findViewById(R.id.edit_phone)).setEnabled(false);

		((Button) activity.findViewById(R.id.btn_waitting_verify_code)).setText(R.string.pay_order_custormer_phone_modify);
		activity.findViewById(R.id.btn_waitting_verify_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Changing a verified phone opens the dialog with an empty number rather than the
				// current one.
				doVerifyPhone("");
			}
		});
	}

	public String getCustormerPhone() {
		return custormerPhone;
	}

	/**
	 * Collects the keys of required fields still empty, "tel" and "addr", in sorted order.
	 */
	public Set<String> getUnfinishedFields() {
		Set<String> unfinishiFileds = new TreeSet<String>();

		if (StringUtils.isBlank(custormerPhone)) {
			unfinishiFileds.add("tel");
		}
		String address = ((EditText) activity.findViewById(R.id.edit_address)).getText().toString();
		if (StringUtils.isBlank(address)) {
			unfinishiFileds.add("addr");
		}
		return unfinishiFileds;
	}

	/**
	 * Only non-blank values are put, so a missing key means an empty field; the TreeMap keeps keys
	 * ordered addr, memo, tel.
	 */
	public TreeMap<String, String> getUserInput() {
		userInput.clear();
		if (StringUtils.isNotBlank(custormerPhone)) {
			userInput.put("tel", custormerPhone);
		}
		String address = ((EditText) activity.findViewById(R.id.edit_address)).getText().toString();
		if (StringUtils.isNotBlank(address)) {
			userInput.put("addr", address);
		}
		String memo = ((EditText) activity.findViewById(R.id.edit_comments)).getText().toString();
		if (StringUtils.isNotBlank(memo)) {
			userInput.put("memo", memo);
		}
		return userInput;
	}

}
