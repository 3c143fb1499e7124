/*
 * Runs a multi-step phone verification screen. The user enters a number and requests an SMS code,
 * then proves the code either by typing it or by sending an upload message to a number the server
 * supplies. After that the user submits a password through a set-password, bind or change-password
 * request. Step layouts listed in stepViewIds are shown one at a time through currentStep by
 * goNextStep and goPrevStep, and server calls go through task, whose callbacks either advance the
 * step or show the server's message. UploadMessageState chooses which view setUploadMessageState
 * shows and keeps a one-second check poll running while WAITING_RESULT, and the static
 * remainSeconds drives the resend countdown.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * The fields stepViewIds, stepButtonIds, smsType, contextDatas, task and application get no value
 * in this class, yet the listeners and step methods read them directly. They must be set before
 * any of these runs.
 */
public class VipStepsActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {

    /**
     * Keys under which the typed code and the verified number are stored in contextDatas. They are
     * also used as the result Intent extras when binding succeeds.
     */
    public static final String VERIFY_CODE = "VERIFY_CODE";
    public static final String PHONE_NUM = "PHONE_NUM";
    /**
     * Seconds left in the resend countdown. Because it is static, one value is shared by every
     * instance of this class. onEachSecond keeps ticking until it reaches 0 or below.
     */
    public static int remainSeconds = 0;
    /**
     * String resource restored as the header title in the INVALID state. The value 0 leaves the
     * title unchanged.
     */
    int headerTitleResId = 0;
    /**
     * Stage name reported by traceSMS. It becomes waitcode after a valid number is submitted,
     * waitupresult when the upload flow starts, and editdetail once the code is accepted.
     */
    String smsStep;

    /**
     * Issues every server request in this screen and is dereferenced without a null check.
     */
    MemberAsyncTask task;
    ZhiyueApplication application;

    /**
     * Process name passed to traceSMS; while it is blank, no trace is sent at all.
     */
    String smsProcess;

    /**
     * Last successful send result for each phone number, used for the local code check. A later
     * successful send to the same number replaces the entry.
     */
    Map<String, VoSendSmsResult> mapPhoneVerify = new TreeMap<String, VoSendSmsResult>();

    /**
     * 1: bind
     * 2: register
     */
    int smsType;

    /**
     * 上报消息状态
     */
    public enum UploadMessageState {
        /**
         * Ordinals are saved and restored by position, so reordering these constants changes what
         * a restored state means. INVALID shows the normal code-entry view, WAITING_RESULT shows
         * the upload view and polls the server, and SUCCESS enables the continue button.
         */
        INVALID,
        WAITING_RESULT,
        SUCCESS;
    }

    UploadMessageState uploadMessageState = UploadMessageState.INVALID;

    protected static final String SERVER_VERIFY = "SERVER_VERIFY";

    protected static final String SERVER_MESSAGE = "SERVER_MESSAGE";

    Map<String, String> contextDatas;

    /**
     * Parallel arrays indexed by currentStep. They hold the layout shown for each step and the
     * button that is disabled while that step's request runs.
     */
    int[] stepViewIds;
    int[] stepButtonIds;
    /**
     * Index into the step arrays. A value of -1 means no step layout is shown, and goPrevStep
     * moves to -1 just before finishing.
     */
    int currentStep;

    /**
     * Number last submitted for an SMS. It is saved across recreation and reported by traceSMS.
     */
    String phone;

    /**
     * Bundle keys used by onSaveInstanceState and recoverSavedInstanceState for the upload state,
     * the code, the four numbers and the phone.
     */
    static final String TRACE_PHONE_STATE = "TRACE_PHONE_STATE";
    static final String UPLOAD_MESSAGE_STATE = "upload_message_state";
    static final String UPLOAD_MESSAGE_CODE = "upload_message_code";
    static final String UPLOAD_MESSAGE_MOBILE_PHONE = "upload_message_mobile_phone";
    static final String UPLOAD_MESSAGE_UNICOM_PHONE = "upload_message_unicom_phone";
    static final String UPLOAD_MESSAGE_TELE_PHONE = "upload_message_tele_phone";
    static final String UPLOAD_MESSAGE_USER_PHONE = "upload_message_user_phone";

    /**
     * 上报消息的码，接入服务器返回
     */
    String upLoadMessageCode = "";

    /**
     * Destination numbers for the upload message, copied from the send result. A blank number
     * hides its row in the upload view.
     */
    String upLoadMessageMobilePhone = "";

    String upLoadMessageUnicomPhone = "";

    String upLoadMessageTelePhone = "";

    /**
     * Number the server reports as verified. It is filled from the poll's message on success,
     * shown in the success view, and used by the bind upload path.
     */
    String upLoadMessageUserPhone = "";

    /**
     * 是否允许通过上行短信验证
     */
    boolean canUpLoadMessage = true;

    /**
     * Saves the state as its ordinal, along with the upload code, the numbers and phone, so a
     * recreated screen can return to the same upload view.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(UPLOAD_MESSAGE_STATE, uploadMessageState.ordinal());
        outState.putString(UPLOAD_MESSAGE_CODE, upLoadMessageCode);
        outState.putString(UPLOAD_MESSAGE_MOBILE_PHONE, upLoadMessageMobilePhone);
        outState.putString(UPLOAD_MESSAGE_UNICOM_PHONE, upLoadMessageUnicomPhone);
        outState.putString(UPLOAD_MESSAGE_TELE_PHONE, upLoadMessageTelePhone);
        outState.putString(UPLOAD_MESSAGE_USER_PHONE, upLoadMessageUserPhone);
        outState.putString(TRACE_PHONE_STATE, phone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting to INVALID stops the check poll, because each posted run sends a request only
        // while the state is WAITING_RESULT.
        uploadMessageState = UploadMessageState.INVALID;
    }

    /**
     * Must run after the layout is set, because it touches views through
     * checkAndSetUploadMessageEnable and setUploadMessageState. A missing state key restores
     * INVALID, and a saved WAITING_RESULT restarts the poll.
     */
    protected void recoverSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The saved int is used directly as an index into values(), so it must be one of the
            // three ordinals, 0 to 2.
            uploadMessageState = UploadMessageState
                    .values()[savedInstanceState.getInt(UPLOAD_MESSAGE_STATE,
                    UploadMessageState.INVALID.ordinal())];
            upLoadMessageCode = savedInstanceState.getString(UPLOAD_MESSAGE_CODE);
            upLoadMessageMobilePhone = savedInstanceState
                    .getString(UPLOAD_MESSAGE_MOBILE_PHONE);
            upLoadMessageUnicomPhone = savedInstanceState.getString(UPLOAD_MESSAGE_UNICOM_PHONE);
            upLoadMessageTelePhone = savedInstanceState.getString(UPLOAD_MESSAGE_TELE_PHONE);
            upLoadMessageUserPhone = savedInstanceState.getString(UPLOAD_MESSAGE_USER_PHONE);
            checkAndSetUploadMessageEnable();
            setUploadMessageState(uploadMessageState);
            phone = savedInstanceState.getString(TRACE_PHONE_STATE);
        }
    }

    protected void checkAndSetUploadMessageEnable() {
        // Shows the upload link only when uploading is allowed, a code exists and at least one of
        // the three numbers is present. For example, a code with all three numbers blank keeps the
        // layout GONE. The link's listener switches to WAITING_RESULT.
        if (canUpLoadMessage && StringUtils.isNotBlank(upLoadMessageCode)
                && (StringUtils.isNotBlank(upLoadMessageMobilePhone) || StringUtils.isNotBlank(upLoadMessageUnicomPhone)
                || StringUtils.isNotBlank(upLoadMessageTelePhone))) {
            findViewById(R.id.lay_upload_message).setVisibility(View.VISIBLE);
            findViewById(R.id.text_upload_message_link).setOnClickListener(
                    uploadMessageListener);
        } else {
            findViewById(R.id.lay_upload_message).setVisibility(View.GONE);
        }
    }

    /**
     * 设置上报消息状态
     *
     * @param uploadMessageState
     */
    protected void setUploadMessageState(UploadMessageState uploadMessageState) {
        // The state is stored before any view changes, so the poll and goPrevStep see the new
        // value even if the WAITING_RESULT branch immediately falls back to INVALID.
        this.uploadMessageState = uploadMessageState;
        String headerTitle;
        // smsType 1 picks the bind title and the bind notice text; any other value gets the
        // register title.
        if (smsType == 1) {
            headerTitle = getString(R.string.vip_head_title_bind);
            ((TextView) findViewById(R.id.text_notice_2)).setText(R.string.vip_send_message_notice_2_bind);
        } else {
            headerTitle = getString(R.string.vip_head_title_register);
        }
        switch (uploadMessageState) {
            case WAITING_RESULT:// 等待状态
                // Hides the code-entry view and shows the upload view with the continue button
                // greyed and disabled. The verified-number line is cleared until the poll
                // succeeds.
                findViewById(R.id.vip_register_phone_verify_upload).setVisibility(View.VISIBLE);
                // 修改标题
                ((TextView) findViewById(R.id.header_title)).setText(headerTitle);
                findViewById(R.id.vip_register_phone_verify).setVisibility(View.GONE);
                findViewById(R.id.btn_upload_success).setEnabled(false);
                findViewById(R.id.btn_upload_success).setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.shape_radius_grey));
                findViewById(R.id.lay_message_success).setVisibility(View.GONE);
                findViewById(R.id.lay_message_waiting).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.text_message_phone)).setText("");

                // 设置中国移动的按钮
                boolean havePhone = false;
                // Each of the three rows is shown only when its number is non-blank, and its
                // button then opens a message to that number carrying the upload code. havePhone
                // records whether any row appeared.
                if (StringUtils.isNotBlank(upLoadMessageMobilePhone)) {
                    ((TextView) findViewById(R.id.text_mobile_number)).setText(upLoadMessageMobilePhone);
                    findViewById(R.id.btn_send_to_mobile).setEnabled(true);
                    findViewById(R.id.btn_send_to_mobile)
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The listener reads the fields at click time, so it sends
                                    // whatever code and number are current then.
                                    ViewUtils.startMessage(getActivity(), upLoadMessageMobilePhone,
                                            upLoadMessageCode);
                                }
                            });
                    havePhone = true;
                    findViewById(R.id.lay_china_mobile).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.lay_china_mobile).setVisibility(View.GONE);
                }

                // 设置中国联通的按钮
                if (StringUtils.isNotBlank(upLoadMessageUnicomPhone)) {
                    ((TextView) findViewById(R.id.text_unicom_number)).setText(upLoadMessageUnicomPhone);
                    findViewById(R.id.btn_send_to_unicom).setEnabled(true);
                    findViewById(R.id.btn_send_to_unicom)
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ViewUtils.startMessage(getActivity(),
                                            upLoadMessageUnicomPhone, upLoadMessageCode);
                                }
                            });
                    havePhone = true;
                    findViewById(R.id.lay_china_unicom).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.lay_china_unicom).setVisibility(View.GONE);
                }

                // 设置中国电信的按钮
                if (StringUtils.isNotBlank(upLoadMessageTelePhone)) {
                    ((TextView) findViewById(R.id.text_tele_number)).setText(upLoadMessageTelePhone);
                    findViewById(R.id.btn_send_to_tele).setEnabled(true);
                    findViewById(R.id.btn_send_to_tele)
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ViewUtils.startMessage(getActivity(),
                                            upLoadMessageTelePhone, upLoadMessageCode);
                                }
                            });
                    havePhone = true;
                    findViewById(R.id.lay_china_tele).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.lay_china_tele).setVisibility(View.GONE);
                }
                // Polling starts only when there is a code and at least one row. Otherwise a
                // notice is shown and a recursive call switches to INVALID, which hides the upload
                // view again.
                if (StringUtils.isNotBlank(upLoadMessageCode) && havePhone) {
                    CircleCheckUploadMessage();
                    ((TextView) findViewById(R.id.text_up_msg_1)).setText(upLoadMessageCode);
                    ((TextView) findViewById(R.id.text_up_msg_2)).setText(upLoadMessageCode);
                    ((TextView) findViewById(R.id.text_up_msg_3)).setText(upLoadMessageCode);
                } else {
                    notice(R.string.vip_upload_message_init_failed);
                    setUploadMessageState(UploadMessageState.INVALID);
                }
                break;
            case SUCCESS:// 成功状态
                // SUCCESS disables the three send buttons, shows the verified number, and enables
                // the continue button, which advances one step.
                findViewById(R.id.vip_register_phone_verify_upload).setVisibility(View.VISIBLE);
                // 修改标题
                ((TextView) findViewById(R.id.header_title)).setText(headerTitle);
                findViewById(R.id.vip_register_phone_verify).setVisibility(View.GONE);
                findViewById(R.id.btn_send_to_mobile).setEnabled(false);
                findViewById(R.id.btn_send_to_unicom).setEnabled(false);
                findViewById(R.id.btn_send_to_tele).setEnabled(false);
                findViewById(R.id.lay_message_success).setVisibility(View.VISIBLE);
                findViewById(R.id.lay_message_waiting).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.text_message_phone)).setText(upLoadMessageUserPhone);
                findViewById(R.id.btn_upload_success).setEnabled(true);
                findViewById(R.id.btn_upload_success).setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.btn_login__ios7));
                findViewById(R.id.btn_upload_success)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Advances while the state stays SUCCESS; doMemberSetPwd and
                                // doMemberBind check this to choose the confirm request.
                                goNextStep();
                            }
                        });
                break;
            // INVALID clears the codes and numbers from the upload view and restores the header
            // title if one is set. It returns to the code-entry view with every upload button
            // disabled.
            case INVALID:// 无效状态
                ((TextView) findViewById(R.id.text_up_msg_1)).setText("");
                ((TextView) findViewById(R.id.text_up_msg_2)).setText("");
                ((TextView) findViewById(R.id.text_up_msg_3)).setText("");
                ((TextView) findViewById(R.id.text_mobile_number)).setText("");
                ((TextView) findViewById(R.id.text_unicom_number)).setText("");
                ((TextView) findViewById(R.id.text_tele_number)).setText("");
                if (headerTitleResId != 0) {
                    ((TextView) findViewById(R.id.header_title))
                            .setText(headerTitleResId);
                }
                findViewById(R.id.vip_register_phone_verify_upload).setVisibility(View.GONE);
                findViewById(R.id.vip_register_phone_verify).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_upload_success).setEnabled(false);
                findViewById(R.id.btn_upload_success).setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.shape_radius_grey));
                findViewById(R.id.btn_send_to_mobile).setEnabled(false);
                findViewById(R.id.btn_send_to_unicom).setEnabled(false);
                findViewById(R.id.btn_send_to_tele).setEnabled(false);
                findViewById(R.id.lay_message_success).setVisibility(View.GONE);
                findViewById(R.id.lay_message_waiting).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.text_message_phone)).setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Posts a check one second later on a new Handler. The callback schedules the next run
     * whatever the outcome, so the chain ends only when the state leaves WAITING_RESULT: on
     * success, on back navigation, on destroy or when a new send resets it.
     */
    private void CircleCheckUploadMessage() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (uploadMessageState == UploadMessageState.WAITING_RESULT) {
                    task.memberCheck(upLoadMessageCode, new ActionTask.ActionCallback() {

                        @Override
                        public void onBegin() {

                        }

                        @Override
                        public void handle(Exception ex, ActionMessage am) {
                            if (ex == null && am != null) {
                                // Code 0 means the upload was received, and the message then
                                // carries the verified number. Any other code simply waits for the
                                // next round.
                                if (am.getCode() == 0) {
                                    upLoadMessageUserPhone = am.getMessage();
                                    setUploadMessageState(UploadMessageState.SUCCESS);
                                }
                            } else {
                                // A failed request shows a notice, but polling continues on the
                                // next round.
                                notice(R.string.upload_message_check_exception);
                            }
                            CircleCheckUploadMessage();
                        }
                    });
                }
            }
        }, 1000);
    }
    /**
     * 申请点击
     */
    View.OnClickListener sendSmsListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Reads and validates the number. If the previous send to that number is too recent,
            // it starts the remaining countdown instead of sending.
            final String text = ((AutoHideSoftInputEditView) findViewById(R.id.phone_num_new))
                    .getText().toString();
            if (!StringUtils.isMobileNumber(text)) {
                notice(R.string.error_mobile_num_format);
            } else {
                // Step name and phone are recorded before the resend check, so a cancel trace
                // reports them even when no SMS goes out.
                smsStep = "waitcode";
                phone = text;
                if (checkCodeResend(text)) {
                    task.memberSendSms(smsType, text, new GenericAsyncTask.Callback<VoSendSmsResult>() {

                        @Override
                        public void onBegin() {
                            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                            // Blocks further taps on the send layout until the callback runs.
                            findViewById(R.id.lay_verify_send).setClickable(false);
                        }

                        @Override
                        public void handle(Exception ex, VoSendSmsResult result, int tag) {
                            findViewById(R.id.header_progress).setVisibility(View.INVISIBLE);
                            findViewById(R.id.lay_verify_send).setClickable(true);

                            // Failure covers an exception, a missing result or a non-zero result.
                            // The server's message is preferred over the generic text, and the
                            // countdown is zeroed.
                            if (ex != null || result == null
                                    || result.getResult() != 0) {
                                String msg;
                                if (result != null
                                        && StringUtils.isNotBlank(result.getMessage())) {
                                    msg = result.getMessage();
                                } else {
                                    msg = getString(R.string.error_unknown);
                                }
                                notice(msg);
                                finishCheckCodeResendWait();
                            } else {
                                // Success caches the result for the local code check and stores
                                // the send time that checkCodeResend reads. It then starts a 300
                                // second countdown.
                                mapPhoneVerify.put(text, result);
                                long curr = Calendar.getInstance().getTimeInMillis();
                                application.getUserSettings().setLastSms(text, curr);
                                startCodeResendWait(300);
                                // Upload data is kept only when upInfo exists and both its message
                                // and destination are non-blank. Otherwise all four fields are
                                // cleared, so the link hides and the password handlers cannot take
                                // the upload path with an old code.
                                if (result.getUpInfo() != null && StringUtils.isNotBlank(result.getUpInfoMsg())
                                        && StringUtils.isNotBlank(result.getUpInfoTo())) {
                                    upLoadMessageCode = result.getUpInfoMsg();
                                    upLoadMessageMobilePhone = result.getUpInfoChinaMobile();
                                    upLoadMessageUnicomPhone = result.getUpInfoChinaUnicom();
                                    upLoadMessageTelePhone = result.getUpInfoChinaTele();
                                } else {
                                    upLoadMessageCode = "";
                                    upLoadMessageMobilePhone = "";
                                    upLoadMessageUnicomPhone = "";
                                    upLoadMessageTelePhone = "";
                                }
                                checkAndSetUploadMessageEnable();
                                // Returns to the code-entry view even if an upload view was open.
                                setUploadMessageState(UploadMessageState.INVALID);
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * 上报验证码点击事件
     */
    View.OnClickListener uploadMessageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Entering WAITING_RESULT shows the upload view and starts the poll.
            smsStep = "waitupresult";
            setUploadMessageState(UploadMessageState.WAITING_RESULT);
        }
    };

    /**
     * Hides the current step layout, unless currentStep is -1, and shows the next one.
     * Precondition: currentStep + 1 must be a valid index into stepViewIds.
     */
    protected void goNextStep() {
        if (currentStep >= 0) {
            findViewById(stepViewIds[currentStep]).setVisibility(View.GONE);
        }
        currentStep++;
        findViewById(stepViewIds[currentStep]).setVisibility(View.VISIBLE);
    }

    protected void setViewHideSoftInput() {
        // Hides the soft keyboard when a touch starts on the body. Returning false lets the touch
        // continue to the view's own handling.
        findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
                }
                return false;
            }
        });
    }

    /**
     * Reports the outcome only when smsProcess is set, passing the current step name, the phone,
     * and finish or cancel.
     */
    protected void traceSMS(boolean finish) {
        if (StringUtils.isNotBlank(smsProcess)) {
            UserClickCommiter commiter = new UserClickCommiter(application);
            commiter.traceSMS(smsProcess, smsStep, phone,
                    finish ? "finish" : "cancel");
        }
    }

    protected void goPrevStep() {
        // At step 0, an open upload view is closed first, and a second back then leaves the
        // screen. At step 0 in INVALID, it zeroes the countdown, reports cancel and finishes. At a
        // later step, it re-enables the previous step's button and shows that step again.
        if (currentStep == 0 && uploadMessageState != UploadMessageState.INVALID) {
            setUploadMessageState(UploadMessageState.INVALID);
        } else {
            findViewById(stepViewIds[currentStep]).setVisibility(View.GONE);
            if (currentStep == 0) {
                finishCheckCodeResendWait();
                currentStep--;
                traceSMS(false);
                finish();
            } else {
                currentStep--;
                ((Button) findViewById(stepButtonIds[currentStep])).setClickable(true);
                findViewById(stepViewIds[currentStep]).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The header's left button takes exactly the same path as the back key.
     */
    @Override
    public void btnActionHeaderLeft(View v) {
        goPrevStep();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back key-downs, so leaving the screen always goes through goPrevStep.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goPrevStep();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void showAgreement(boolean show) {
        final TextView agreement = (TextView) findViewById(R.id.bind_phone_agree);
        // true shows a tappable agreement line that opens the terms page in the internal browser;
        // false hides the line.
        if (show) {
            agreement.setText(Html.fromHtml("注册手机账号的行为表明您同意我们的<font color='#0000FF'><u>使用协议</u></font>"));
            agreement.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    InternalBrowserFactory.start(getActivity(), "使用协议",
                            "http://app-host.example/app/mp", false, false, null, true);
                }
            });
        } else {
            agreement.setVisibility(View.GONE);
        }
    }

    /**
     * One tick of the resend countdown. After a second it shows remainSeconds and then decrements
     * it. At 0 or below it swaps the wait layout back to the send layout and stops; otherwise it
     * schedules the next tick.
     */
    public void onEachSecond() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ((TextView) findViewById(R.id.text_verify_wait)).setText(String
                        .format(getString(R.string.verify_code_waiting_second), remainSeconds));
                remainSeconds--;
                if (remainSeconds <= 0) {
                    findViewById(R.id.lay_verify_wait).setVisibility(View.GONE);
                    findViewById(R.id.lay_verify_send).setVisibility(View.VISIBLE);
                } else {
                    onEachSecond();
                }
            }
        }, 1000);
    }

    protected boolean checkCodeResend(String phone) {
        long curr = Calendar.getInstance().getTimeInMillis();
        long last = application.getUserSettings().getLastSms(phone);
        // Allows a send once more than 280 000 ms have passed since the last send to this number.
        // Otherwise it counts down the rest of 300 000 ms: for example, 100 000 ms elapsed gives
        // (300000 - 100000) / 1000 = 200 seconds.
        if (curr - last > 280000) {
            return true;
        } else {
            int waiting = (int) ((300000 - (curr - last)) / 1000);
            notice(R.string.msg_waiting_verify_code);
            startCodeResendWait(waiting);
            return false;
        }
    }

    /**
     * Shows the wait layout with the starting value at once, then starts the chain of per-second
     * ticks.
     */
    protected void startCodeResendWait(int secs) {
        remainSeconds = secs;
        findViewById(R.id.lay_verify_send).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.text_verify_wait)).setText(String
                .format(getString(R.string.verify_code_waiting_second), remainSeconds));
        findViewById(R.id.lay_verify_wait).setVisibility(View.VISIBLE);
        onEachSecond();
    }

    protected void finishCheckCodeResendWait() {
        // With the count at 0, the next pending tick shows 0, swaps back to the send layout and
        // ends the chain.
        remainSeconds = 0;
    }

    /**
     * 校验短信发送完成接口响应的校验值
     *
     * @param verify
     *            输入值
     * @param code
     *            接口返回的值
     * @return 结果是否正确
     */
    protected boolean checkVerifyCode(String verify, String code, String serverVerify) {
        // Hashes the typed code joined with the server's message and compares the result, ignoring
        // case, with the server's verify value. For example, typed 1234 and message abc hash the
        // string 1234abc.
        return MD5String.getMD5(verify + code).equalsIgnoreCase(serverVerify);
    }

    /**
     * Validates the number and the code. The code is checked locally when a cached send result has
     * both message and verify, and by the server otherwise. Either success stores the number in
     * contextDatas, sets the step name and advances.
     */
    View.OnClickListener checkVerifyCodeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final String phone = ((AutoHideSoftInputEditView) findViewById(R.id.phone_num_new))
                    .getText().toString();
            if (!StringUtils.isMobileNumber(phone)) {
                notice(R.string.error_mobile_num_format);
            } else {
                String verifyCode = ((AutoHideSoftInputEditView) findViewById(R.id.input_verify_code))
                        .getText().toString();
                if (!StringUtils.isVerifyCode(verifyCode)) {
                    notice(R.string.error_verify_code_format);
                } else {
                    ((Button) findViewById(stepButtonIds[currentStep])).setClickable(false);
                    // The typed code is stored even if it later fails the check; the password
                    // handlers read this value.
                    contextDatas.put(VERIFY_CODE, verifyCode);
                    // The lookup uses the number currently typed, so a number edited after sending
                    // misses the cache and goes to the server check.
                    VoSendSmsResult result = mapPhoneVerify.get(phone);
                    if (result != null && !StringUtils.isBlank(result.getMessage()) && !StringUtils.isBlank(result.getVerify())) {
                        if (checkVerifyCode(verifyCode, result.getMessage(), result.getVerify())) {
                            contextDatas.put(PHONE_NUM, phone);
                            smsStep = "editdetail";
                            goNextStep();
                        } else {
                            ((Button) findViewById(stepButtonIds[currentStep]))
                                    .setClickable(true);
                            notice(R.string.error_check_verify_code);
                        }
                    } else {
                        // 如果结果为空，去问下服务器
                        task.memberVerify(phone, verifyCode, new MemberAsyncTask.Callback() {

                            @Override
                            public void onBegin() {

                            }

                            @Override
                            public void handle(Exception ex, ActionMessage msg) {
                                // Uses the same failure rule as the send callback: an exception,
                                // no message or a non-zero code.
                                if (ex != null || msg == null || msg.getCode() != 0) {
                                    String message;
                                    if (msg != null
                                            && StringUtils.isNotBlank(msg.getMessage())) {
                                        message = msg.getMessage();
                                    } else {
                                        message = getString(R.string.error_unknown);
                                    }
                                    ((Button) findViewById(stepButtonIds[currentStep]))
                                            .setClickable(true);
                                    notice(message);
                                } else {
                                    contextDatas.put(PHONE_NUM, phone);
                                    smsStep = "editdetail";
                                    goNextStep();
                                }
                            }

                            @Override
                            public void handle(Exception ex, AppStartup as) {

                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Validates the two new-password fields and shows a hint for a blank or mismatched entry. It
     * then disables the step button and sets the password through doMemberSetPwd.
     */
    View.OnClickListener resetPasswordListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((TextView) findViewById(R.id.text_reset_password_hint))
                    .setVisibility(View.INVISIBLE);
            String password1 = ((AutoHideSoftInputEditView) findViewById(R.id.input_reset_password))
                    .getText().toString();
            String password2 = ((AutoHideSoftInputEditView) findViewById(R.id.input_reset_password_confirm))
                    .getText().toString();
            if (StringUtils.isBlank(password1)) {
                ((TextView) findViewById(R.id.text_reset_password_hint))
                        .setText(R.string.error_password_null);
                ((TextView) findViewById(R.id.text_reset_password_hint))
                        .setVisibility(View.VISIBLE);
            } else {
                if (!password1.equals(password2)) {
                    ((TextView) findViewById(R.id.text_reset_password_hint))
                            .setText(R.string.error_password_not_same);
                    ((TextView) findViewById(R.id.text_reset_password_hint))
                            .setVisibility(View.VISIBLE);
                } else {
                    ((Button) findViewById(stepButtonIds[currentStep])).setClickable(false);
                    doMemberSetPwd(password1);
                }
            }
        }
    };

    /**
     * Applies the same validation as resetPasswordListener but submits through doMemberBind.
     */
    View.OnClickListener newPasswordListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((TextView) findViewById(R.id.text_reset_password_hint))
                    .setVisibility(View.INVISIBLE);
            String password1 = ((AutoHideSoftInputEditView) findViewById(R.id.input_reset_password))
                    .getText().toString();
            String password2 = ((AutoHideSoftInputEditView) findViewById(R.id.input_reset_password_confirm))
                    .getText().toString();
            if (StringUtils.isBlank(password1)) {
                ((TextView) findViewById(R.id.text_reset_password_hint))
                        .setText(R.string.error_password_null);
                ((TextView) findViewById(R.id.text_reset_password_hint))
                        .setVisibility(View.VISIBLE);
            } else {
                if (!password1.equals(password2)) {
                    ((TextView) findViewById(R.id.text_reset_password_hint))
                            .setText(R.string.error_password_not_same);
                    ((TextView) findViewById(R.id.text_reset_password_hint))
                            .setVisibility(View.VISIBLE);
                } else {
                    ((Button) findViewById(stepButtonIds[currentStep])).setClickable(false);
                    doMemberBind(password1);
                }
            }
        }
    };

    private void doMemberSetPwd(String password1) {
        // Chooses the request by how the number was verified. A SUCCESS upload with a code uses
        // memberConfirm with the upload code; otherwise memberSetPwd uses the number and code
        // stored in contextDatas.
        if (uploadMessageState == UploadMessageState.SUCCESS && StringUtils.isNotBlank(upLoadMessageCode)) {
            task.memberConfirm("", password1,
                    upLoadMessageCode, "", application.isNav(),
                    application.isFixNav(),
                    new GenericAsyncTask.Callback<AppStartup>() {

                        @Override
                        public void onBegin() {
                        }

                        @Override
                        public void handle(Exception ex, AppStartup as, int tag) {
                            if (ex != null || as == null
                                    || as.getResult() != 0) {
                                String message;
                                if (as != null
                                        && StringUtils.isNotBlank(as
                                        .getMessage())) {
                                    message = as.getMessage();
                                } else {
                                    message = getString(R.string.error_unknown);
                                }
                                ((Button) findViewById(stepButtonIds[currentStep]))
                                        .setClickable(true);
                                notice(message);
                            } else {
                                // On success it sets RESULT_OK, stops the countdown, reports
                                // finish and closes. On failure it re-enables the step button and
                                // shows the message.
                                getActivity().setResult(Activity.RESULT_OK);
                                finishCheckCodeResendWait();
                                traceSMS(true);
                                finish();
                            }
                        }
                    });
        } else {
            task.memberSetPwd(contextDatas.get(PHONE_NUM), contextDatas.get(VERIFY_CODE),
                    password1, new MemberAsyncTask.Callback() {

                        @Override
                        public void onBegin() {

                        }

                        @Override
                        public void handle(Exception ex, ActionMessage am) {
                            if (ex != null || am == null || am.getCode() != 0) {
                                String message;
                                if (am != null
                                        && StringUtils.isNotBlank(am.getMessage())) {
                                    message = am.getMessage();
                                } else {
                                    message = getString(R.string.error_unknown);
                                }
                                ((Button) findViewById(stepButtonIds[currentStep]))
                                        .setClickable(true);
                                notice(message);
                            } else {
                                getActivity().setResult(Activity.RESULT_OK);
                                finishCheckCodeResendWait();
                                traceSMS(true);
                                finish();
                            }
                        }

                        @Override
                        public void handle(Exception ex, AppStartup as) {

                        }
                    });
        }

    }

    private void doMemberBind(String password1) {
        // Uses the same choice of request as doMemberSetPwd. On success it refreshes the user,
        // stores the verified number on the current user, and returns the number and code in the
        // result Intent.
        if (uploadMessageState == UploadMessageState.SUCCESS && StringUtils.isNotBlank(upLoadMessageCode)) {
            task.memberConfirm("", password1,
                    upLoadMessageCode, "",
                    application.isNav(),
                    application.isFixNav(), new GenericAsyncTask.Callback<AppStartup>() {

                        @Override
                        public void onBegin() {
                        }

                        @Override
                        public void handle(Exception ex, AppStartup as, int tag) {
                            if (ex != null || as == null
                                    || as.getResult() != 0) {
                                String message;
                                if (as != null
                                        && StringUtils.isNotBlank(as
                                        .getMessage())) {
                                    message = as.getMessage();
                                } else {
                                    message = getString(R.string.error_unknown);
                                }
                                ((Button) findViewById(stepButtonIds[currentStep]))
                                        .setClickable(true);
                                notice(message);
                            } else {
                                application.onUserChanged();
                                User loginUser = application.getZhiyueModel()
                                        .getUser();
                                if (loginUser != null) {
                                    loginUser
                                            .setPhone(upLoadMessageUserPhone);
                                }
                                Intent data = new Intent();
                                // On the upload path, the returned extras are the upload-verified
                                // number and the upload code, not values from contextDatas.
                                data.putExtra(PHONE_NUM, upLoadMessageUserPhone);
                                data.putExtra(VERIFY_CODE, upLoadMessageCode);
                                getActivity().setResult(Activity.RESULT_OK, data);
                                finishCheckCodeResendWait();
                                traceSMS(true);
                                tryDialogAndFinish();
                            }
                        }
                    });
        } else {
            task.memberBind(contextDatas.get(PHONE_NUM), "", password1,
                    contextDatas.get(VERIFY_CODE), "", application.isNav(),
                    application.isFixNav(), new MemberAsyncTask.Callback() {

                        @Override
                        public void onBegin() {

                        }

                        @Override
                        public void handle(Exception ex, ActionMessage am) {
                            if (ex != null || am == null || am.getCode() != 0) {
                                String message;
                                if (am != null
                                        && StringUtils.isNotBlank(am.getMessage())) {
                                    message = am.getMessage();
                                } else {
                                    message = getString(R.string.error_unknown);
                                }
                                ((Button) findViewById(stepButtonIds[currentStep]))
                                        .setClickable(true);
                                notice(message);
                            } else {
                                // On the typed-code path, the number and code come from
                                // contextDatas, as set by checkVerifyCodeListener.
                                application.onUserChanged();
                                User loginUser = application.getZhiyueModel()
                                        .getUser();
                                if (loginUser != null) {
                                    loginUser
                                            .setPhone(contextDatas.get(PHONE_NUM));
                                }
                                Intent data = new Intent();
                                data.putExtra(PHONE_NUM, contextDatas.get(PHONE_NUM));
                                data.putExtra(VERIFY_CODE, contextDatas.get(VERIFY_CODE));
                                getActivity().setResult(Activity.RESULT_OK, data);
                                finishCheckCodeResendWait();
                                traceSMS(true);
                                tryDialogAndFinish();
                            }
                        }

                        @Override
                        public void handle(Exception ex, AppStartup as) {
                            // Success through this overload also notifies the new-message checker,
                            // when one exists, before the same result handling.
                            if (ex == null && as != null && as.getResult() == 0) {
                                if (application.getNewMessageChecker() != null) {
                                    application.getNewMessageChecker().onAppCountChange();
                                }
                                application.onUserChanged();
                                Intent data = new Intent();
                                data.putExtra(PHONE_NUM, contextDatas.get(PHONE_NUM));
                                data.putExtra(VERIFY_CODE, contextDatas.get(VERIFY_CODE));
                                getActivity().setResult(Activity.RESULT_OK, data);
                                finishCheckCodeResendWait();
                                traceSMS(true);
                                tryDialogAndFinish();
                            } else {
                                String message;
                                if (as != null
                                        && StringUtils.isNotBlank(as
                                        .getMessage())) {
                                    message = as.getMessage();
                                } else {
                                    message = getString(R.string.error_unknown);
                                }
                                ((Button) findViewById(stepButtonIds[currentStep]))
                                        .setClickable(true);
                                notice(message);
                            }
                        }
                    });
        }
    }

    /**
     * Offers the score dialog for the bind operation. If show returns true, the dialog's callback
     * finishes the screen; otherwise the screen finishes at once.
     */
    private void tryDialogAndFinish() {
        boolean show = new FirstOperationScoreDialog(getActivity(),
                FirstOperationScoreDialog.OperationType.BIND_PHONE,
                new ScoreDialog.Callback() {

                    @Override
                    public void handle() {
                        VipStepsActivity.this.finish();
                    }
                }).show(null, null);
        if (!show) {
            finish();
        }
    }

    /**
     * Requires the old and new passwords to be non-blank and the new one to be typed the same
     * twice. It then submits the change; success sets RESULT_OK, reports finish and closes.
     */
    View.OnClickListener changePasswordListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((TextView) findViewById(R.id.text_change_password_hint))
                    .setVisibility(View.INVISIBLE);
            String oldPassword = ((AutoHideSoftInputEditView) findViewById(R.id.input_old_password))
                    .getText().toString();
            String newPassword1 = ((AutoHideSoftInputEditView) findViewById(R.id.input_new_password))
                    .getText().toString();
            String newPassword2 = ((AutoHideSoftInputEditView) findViewById(R.id.input_new_password_confirm))
                    .getText().toString();
            if (StringUtils.isBlank(oldPassword) || StringUtils.isBlank(newPassword1)) {
                ((TextView) findViewById(R.id.text_change_password_hint))
                        .setText(R.string.error_password_null);
                ((TextView) findViewById(R.id.text_change_password_hint))
                        .setVisibility(View.VISIBLE);
            } else {
                if (!newPassword1.equals(newPassword2)) {
                    ((TextView) findViewById(R.id.text_change_password_hint))
                            .setText(R.string.error_password_not_same);
                    ((TextView) findViewById(R.id.text_change_password_hint))
                            .setVisibility(View.VISIBLE);
                } else {
                    ((Button) findViewById(stepButtonIds[currentStep])).setClickable(false);
                    task.memberChgPwd(oldPassword, newPassword1,
                            new MemberAsyncTask.Callback() {

                                @Override
                                public void onBegin() {

                                }

                                @Override
                                public void handle(Exception ex, ActionMessage am) {
                                    // Any exception, missing message or non-zero code re-enables
                                    // the button and shows the server text or the generic error.
                                    if (ex != null || am == null || am.getCode() != 0) {
                                        String message;
                                        if (am != null
                                                && StringUtils.isNotBlank(am.getMessage())) {
                                            message = am.getMessage();
                                        } else {
                                            message = getString(R.string.error_unknown);
                                        }
                                        ((Button) findViewById(stepButtonIds[currentStep]))
                                                .setClickable(true);
                                        notice(message);
                                    } else {
                                        getActivity().setResult(Activity.RESULT_OK);
                                        traceSMS(true);
                                        finish();
                                    }
                                }

                                @Override
                                public void handle(Exception ex, AppStartup as) {

                                }
                            });
                }
            }
        }
    };
}
