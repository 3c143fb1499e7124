/*
 * Lets a shop owner bind a new bank card or change a bound one, then reports through the activity
 * result whether a save succeeded. onCreate restores its flags, or fetches the bank list first
 * with withdrawBanks, and then calls show, which builds the bank spinner and reads the card fields
 * from the intent or the saved state. initData fills the masked views and picks the mode: SMS
 * verification for a first binding, or locked fields that unlock after phone verification.
 * initStatus switches the fields between editable and locked. onSave checks the input, submits it
 * with accountSet, and redraws through initData; finish then turns the changed flag into
 * RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.BankInfoMeta;
import com.dormevio.zhiyue.android.utils.BankSpinner;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.admin.ClipSpinAdapter;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.List;

/**
 * 绑定或修改银行卡
 */
public class ShopAccountCardBindActivity extends FrameActivityBase {

	/**
	 * Keys shared by the intent extras and the saved-state bundle; VERIFY_CODE is also read from
	 * the result data in onActivityResult.
	 */
	static final String ITEMID = "ITEMID";
	static final String PHONE_NUM = "PHONE_NUM";
	static final String BANK_NAME = "BANK_NAME";
	static final String ACCOUNT_NUM = "ACCOUNT_NUM";
	static final String USER_NAME = "USER_NAME";
	static final String IS_MODIFY = "IS_MODIFY";
	static final String CHANGED = "CHANGED";
	static final String VERIFY_CODE = "VERIFY_CODE";
	static final String BANK_INFOS = "BANK_INFOS";

	String bankName;
	String phoneNum;
	String accountNum;
	String userName;
	String verifyCode;
	/**
	 * Value returned by accountSms; checkVerifyCode compares a hash of the typed code against it.
	 */
	String smsVerify;
	String itemId;
	/**
	 * Bank list from withdrawBanks; it survives recreation through a ZhiyueBundle id rather than
	 * inside the Bundle itself.
	 */
	List<BankInfoMeta> bankInfos;

	BankSpinner bankSpinner;

	static final int REQUEST_VERIFY_PHONE = 1;

	/**
	 * Set to true by initData once accountNum is non-blank, which locks the fields behind phone
	 * verification.
	 */
	boolean isModify = false;
	/**
	 * Tells onSave whether to read and check the typed SMS code or to use verifyCode unchanged.
	 */
	boolean inputVerifyCode = false;
	/**
	 * Set only after a successful save; finish maps it to RESULT_OK, otherwise RESULT_CANCELED.
	 */
	boolean changed = false;
	int remains;

	public static void startForResult(Activity activity, String itemId,
			String phoneNum, String account, String bankName, String userName,
			String verifyCode, int requestCode) {

		Intent intent = new Intent(activity, ShopAccountCardBindActivity.class);
		intent.putExtra(ITEMID, itemId);
		intent.putExtra(PHONE_NUM, phoneNum);
		intent.putExtra(ACCOUNT_NUM, account);
		intent.putExtra(BANK_NAME, bankName);
		intent.putExtra(USER_NAME, userName);
		intent.putExtra(VERIFY_CODE, verifyCode);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_account_card_binding);
		initSlidingMenu(true);

		if (savedInstanceState != null) {
			isModify = savedInstanceState.getBoolean(IS_MODIFY);
			changed = savedInstanceState.getBoolean(CHANGED);
			verifyCode = savedInstanceState.getString(VERIFY_CODE);
			if (savedInstanceState.containsKey(BANK_INFOS)) {
				long id = savedInstanceState.getLong(BANK_INFOS);
				// Reads back the list that onSaveInstanceState stored under this id.
				bankInfos = (List<BankInfoMeta>) ZhiyueBundle.getInstance().peek(id);
			}
		} else {
			// On a fresh start the verify code comes from the caller, for example one already
			// obtained through phone verification.
			verifyCode = getIntent().getStringExtra(VERIFY_CODE);
		}

		((TextView) findViewById(R.id.header_title))
				.setText(R.string.account_manage);

		// show needs bankInfos for the spinner, so without a restored list it runs later in the
		// fetch callback with the same savedInstanceState.
		if (bankInfos != null && bankInfos.size() > 0) {
			show(savedInstanceState);
		} else {
			OrderAsyncTask task = new OrderAsyncTask(
					((ZhiyueApplication) getApplication()).getZhiyueModel());
			task.withdrawBanks(new GenericAsyncTask.Callback<List<BankInfoMeta>>() {

				@Override
				public void onBegin() {
					findViewById(R.id.header_progress).setVisibility(
							View.VISIBLE);
				}

				@Override
				public void handle(Exception e, List<BankInfoMeta> result,
						int newCount) {
					findViewById(R.id.header_progress).setVisibility(View.GONE);
					// A failed or empty fetch closes the screen, and finish reports
					// RESULT_CANCELED because nothing was saved.
					if (e != null) {
						notice(getString(R.string.get_fail) + e.getMessage());
						finish();
						return;
					}

					if (result != null && result.size() > 0) {
						bankInfos = result;
						show(savedInstanceState);
					} else {
						notice(R.string.get_fail);
						finish();
						return;
					}
				}
			});
		}

		findViewById(R.id.lay_body).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the body hides the keyboard; returning false lets the touch continue
				// to the views below.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v, getApplicationContext(),
							true);
				}
				return false;
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(IS_MODIFY, isModify);
		outState.putBoolean(CHANGED, changed);
		outState.putString(VERIFY_CODE, verifyCode);
		if (bankInfos != null && bankInfos.size() > 0) {
			// Only the id of the stored list goes into the Bundle, and onCreate passes that id to
			// peek.
			long id = ZhiyueBundle.getInstance().put(bankInfos);
			outState.putLong(BANK_INFOS, id);
		}
		// Saves the displayed values so that show restores them instead of the intent's originals,
		// which matters after a save has replaced them.
		outState.putString(PHONE_NUM, phoneNum);
		outState.putString(BANK_NAME, bankName);
		outState.putString(ACCOUNT_NUM, accountNum);
		outState.putString(USER_NAME, userName);
	}

	@Override
	public void finish() {
		if (changed) {
			setResult(Activity.RESULT_OK);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}

		super.finish();
	}

	private void show(Bundle savedInstanceState) {

		itemId = getIntent().getStringExtra(ITEMID);

		bankSpinner = new BankSpinner((Spinner) findViewById(R.id.spinner_card_bank_info),
                bankInfos, new BankSpinner.BankCallback() {
            @Override
            public boolean filter(BankInfoMeta info) {
                return false;
            }
        });
		bankSpinner.setAdapter(new ClipSpinAdapter(this,
                android.R.layout.simple_spinner_item,bankSpinner.getBankArray(), getLayoutInflater(), getResources(), bankSpinner.getBankSpinner(), true));

		((Spinner) findViewById(R.id.spinner_card_bank_info))
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 shows the free-text bank field; any other selection hides it.
						if (position != 0) {
							findViewById(R.id.edit_card_bank_info)
									.setVisibility(View.INVISIBLE);
						} else {
							findViewById(R.id.edit_card_bank_info)
									.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						findViewById(R.id.edit_card_bank_info).setVisibility(
								View.VISIBLE);
					}
				});

		if (savedInstanceState == null) {
			phoneNum = getIntent().getStringExtra(PHONE_NUM);
			bankName = getIntent().getStringExtra(BANK_NAME);
			accountNum = getIntent().getStringExtra(ACCOUNT_NUM);
			userName = getIntent().getStringExtra(USER_NAME);
		} else {
			phoneNum = savedInstanceState.getString(PHONE_NUM);
			bankName = savedInstanceState.getString(BANK_NAME);
			accountNum = savedInstanceState.getString(ACCOUNT_NUM);
			userName = savedInstanceState.getString(USER_NAME);
		}

		// After this call isModify, inputVerifyCode and the lock state of the fields match the
		// loaded data.
		initData(phoneNum, userName, bankName, accountNum);
	}

	/**
	 * The bank argument is the bank id; show and onSave both pass their bankName field, which
	 * holds that id. The phone and card numbers are shown masked.
	 */
	private void initData(String phoneNum, String cardUserName,
			String cardBankId, String cardNum) {

		((TextView) findViewById(R.id.text_phone_number_info))
				.setText(StringUtils.getCoveredPhoneNum(phoneNum));
		((EditText) findViewById(R.id.edit_card_name_info))
				.setText(cardUserName);
		((EditText) findViewById(R.id.edit_card_num_info))
				.setText(StringUtils.getCoveredCardNum(cardNum));

		if (StringUtils.isNotBlank(cardBankId)) {
			bankSpinner.setPos(cardBankId);
			findViewById(R.id.edit_card_bank_info).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.edit_card_bank_info).setVisibility(View.VISIBLE);
		}

		// The SMS row appears only when there is no card number and the intent carried no verify
		// code, so a first binding without a prior code has to verify by SMS. The check reads the
		// intent extra, not the verifyCode field.
		if (StringUtils.isBlank(cardNum)
				&& StringUtils.isBlank(getIntent().getStringExtra(VERIFY_CODE))) {
			findViewById(R.id.lay_sms_send).setVisibility(View.VISIBLE);
			inputVerifyCode = true;
			findViewById(R.id.btn_send_verify_code).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							OrderAsyncTask task = new OrderAsyncTask(
									((ZhiyueApplication) getApplication())
											.getZhiyueModel());
							task.accountSms(new GenericAsyncTask.Callback<VoSendSmsResult>() {

								@Override
								public void onBegin() {
									findViewById(R.id.header_progress)
											.setVisibility(View.VISIBLE);
									// The send button is disabled while the request runs, so
									// repeated taps do not send more SMS requests.
									findViewById(R.id.btn_send_verify_code)
											.setClickable(false);
								}

								@Override
								public void handle(Exception e,
										VoSendSmsResult result, int newCount) {
									findViewById(R.id.header_progress)
											.setVisibility(View.INVISIBLE);
									findViewById(R.id.btn_send_verify_code)
											.setClickable(true);
									// Success needs no exception and result code 0; the send
									// button is then replaced by the countdown, and the returned
									// verify value is kept for checkVerifyCode.
									if (e == null && result != null
											&& result.getResult() == 0) {
										startCodeResendWait(VERIFY_CODE_RESENT_DELAY);
										smsVerify = result.getVerify();
										return;
									}

									// The server message is used when present; otherwise a generic
									// error is shown.
									String errMsg;
									if (result != null
											&& StringUtils.isNotBlank(result
													.getMessage())) {
										errMsg = result.getMessage();
									} else {
										errMsg = getString(R.string.error_unknown);
									}
									notice(errMsg);
									return;
								}
							});
						}
					});
		} else {
			findViewById(R.id.lay_sms_send).setVisibility(View.GONE);
			inputVerifyCode = false;
		}

		if (StringUtils.isNotBlank(accountNum)) {
			isModify = true;
		}

		// In modify mode the fields stay locked until ShopAccountVerifyPhoneActivity returns
		// RESULT_OK, which onActivityResult handles.
		if (isModify) {
			findViewById(R.id.btn_edit_card).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_edit_card).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ShopAccountVerifyPhoneActivity.startForResult(
									getActivity(), REQUEST_VERIFY_PHONE);
						}
					});
			initStatus(false);
		} else {
			findViewById(R.id.btn_edit_card).setVisibility(View.GONE);
			initStatus(true);
		}
	}

	/**
	 * true clears the name and number fields, resets the spinner to position 0 and shows the save
	 * button; false disables the inputs and hides save.
	 */
	private void initStatus(boolean editStatus) {
		findViewById(R.id.edit_card_name_info).setEnabled(editStatus);
		findViewById(R.id.edit_card_num_info).setEnabled(editStatus);
		findViewById(R.id.spinner_card_bank_info).setEnabled(editStatus);

		if (editStatus) {
			((TextView) findViewById(R.id.edit_card_name_info)).setText("");
			((TextView) findViewById(R.id.edit_card_num_info)).setText("");
			((Spinner) findViewById(R.id.spinner_card_bank_info))
					.setSelection(0);
			findViewById(R.id.btn_save).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_save).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onSave();
						}
					});
		} else {
			findViewById(R.id.btn_save).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VERIFY_PHONE
				&& resultCode == RESULT_OK) {
			// The verify code returned by the phone check replaces the current one and is sent by
			// the next onSave; editing then unlocks.
			verifyCode = data.getStringExtra(VERIFY_CODE);
			findViewById(R.id.btn_edit_card).setVisibility(View.GONE);
			initStatus(true);
		}
	}

	private void onSave() {
		final String cardUserName = ((EditText) findViewById(R.id.edit_card_name_info))
				.getText().toString();
		final String cardBankId = bankSpinner.getBankId();
		final String cardNum = ((EditText) findViewById(R.id.edit_card_num_info))
				.getText().toString();

		// Name, bank id and card number must all be non-blank before anything is sent.
		if (StringUtils.isBlank(cardUserName)
				|| StringUtils.isBlank(cardBankId)
				|| StringUtils.isBlank(cardNum)) {
			notice(R.string.not_fill_required_field);
			return;
		}

		// The stored code is used unless the SMS row is shown, in which case the typed code must
		// pass both the format check and the hash check.
		String setVerifyCode = verifyCode;
		if (inputVerifyCode) {

			setVerifyCode = ((EditText) findViewById(R.id.edit_verify_code))
					.getText().toString();
			if (!StringUtils.isVerifyCode(setVerifyCode)) {
				notice(R.string.error_verify_code_format);
				return;
			}

			if (!checkVerifyCode(setVerifyCode, smsVerify)) {
				notice(R.string.error_check_verify_code);
				return;
			}
		}

		OrderAsyncTask task = new OrderAsyncTask(
				((ZhiyueApplication) getApplication()).getZhiyueModel());
		task.accountSet(itemId, cardNum, cardUserName, cardBankId, "",
				setVerifyCode, new GenericAsyncTask.Callback<AccountInfoMeta>() {

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
					}

					@Override
					public void handle(Exception e, AccountInfoMeta result,
							int newCount) {
						findViewById(R.id.header_progress).setVisibility(
								View.GONE);
						if (e != null) {
							notice(getString(R.string.action_fail)
									+ e.getMessage());
							return;
						}
						// Only code "0" counts as success; any other code shows the server message
						// and leaves the form as it is.
						if (!StringUtils.equals(result.getCode(), "0")) {
							notice(getString(R.string.action_fail)
									+ result.getMessage());
							return;
						}

						if (isModify) {
							notice(R.string.pay_card_modify_success);
						} else {
							notice(R.string.bind_success);
						}

						// The saved values become the displayed state. Since accountNum is now
						// non-blank, initData sets isModify, hides the SMS row and locks the
						// fields again.
						ShopAccountCardBindActivity.this.userName = cardUserName;
						ShopAccountCardBindActivity.this.bankName = cardBankId;
						ShopAccountCardBindActivity.this.accountNum = cardNum;
						initData(phoneNum, userName, bankName, accountNum);

						// Set last, so a failed request never reports RESULT_OK on finish.
						changed = true;
					}
				});
	}

	/**
	 * Trace for 300: the label shows 300 at once, and the first tick shows 300 again and drops
	 * remains to 299. Each later tick shows the next lower value, until the tick that shows 1
	 * brings remains to 0 and brings back the send button, about 300 seconds after the start.
	 */
	private void startCodeResendWait(int remains) {
		this.remains = remains;
		findViewById(R.id.btn_send_verify_code).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.btn_wait_verify_code)).setText(String
				.format(getString(R.string.pay_registe_waitting_verify_code),
						remains));
		findViewById(R.id.btn_wait_verify_code).setVisibility(View.VISIBLE);
		onEachSecond();
	}

	private void onEachSecond() {
		// The Handler is created on the UI thread, so each tick runs there and may update views;
		// each tick posts the next one until remains reaches 0.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				((TextView) findViewById(R.id.btn_wait_verify_code))
						.setText(String
								.format(getString(R.string.pay_registe_waitting_verify_code),
										remains));
				remains--;
				if (remains <= 0) {
					findViewById(R.id.btn_wait_verify_code).setVisibility(
							View.INVISIBLE);
					findViewById(R.id.btn_send_verify_code).setVisibility(
							View.VISIBLE);
				} else {
					onEachSecond();
				}
			}
		}, 1000);
	}

	/**
	 * Hashes the typed code joined to itself, for example "1234" becomes MD5 of "12341234", and
	 * compares it with smsVerify ignoring case.
	 */
	private boolean checkVerifyCode(String verifyCode, String smsVerify) {
		return MD5String.getMD5(verifyCode + verifyCode).equalsIgnoreCase(
				smsVerify);
	}

	/**
	 * Length of the resend countdown in seconds, with one tick per second in onEachSecond.
	 */
	static final int VERIFY_CODE_RESENT_DELAY = 300;
}
