/*
 * Runs a two-step member registration screen: phone verification first, then a step to enter a
 * user name, password and optional avatar. onCreate sets the SMS fields, wires each step's view
 * and button into the step arrays from VipStepsActivity, and starts the steps. Tapping the avatar
 * opens a picture dialog; onActivityResult crops the picked image and then uploads the crop, and
 * the uploaded image name is added to the avatar list. The create button checks the inputs,
 * disables itself and calls doMemberCreate, which finishes the screen with RESULT_OK on success or
 * re-enables the button and shows the error on failure.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UploadAvatarTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class VipRegisterActivity extends VipStepsActivity implements FrameActivity.FrameHeader1btn {

	/**
	 * Holds the avatar chosen in this session; only the first entry's path is sent when the
	 * account is created, and the upload callback appends to it.
	 */
	ArrayList<ImageDraftImpl> avatar;
	/**
	 * Built when the avatar is tapped, or lazily in onActivityResult, and used to turn a returned
	 * picture result into image drafts.
	 */
	PictureDialogController pictureDialogController;
	
	View.OnClickListener changeAvatarLister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tap replaces the list with an empty one, so an avatar uploaded earlier is
			// dropped until a new upload adds an entry.
			VipRegisterActivity.this.avatar = new ArrayList<ImageDraftImpl>(0);

			pictureDialogController = new PictureDialogController(getActivity(),
					application.getSystemManager(), 1,
					2);
			PictureDialogBuilder dialog = new PictureDialogBuilder(getActivity(),
					pictureDialogController);
			dialog.show(false, 1, VipRegisterActivity.this.avatar);
		}
	};
	
	/**
	 * Checks the detail step in order: a blank name shows the name error and stops, a blank
	 * password or a mismatched confirmation shows the password hint, and only valid input reaches
	 * doMemberCreate.
	 */
	View.OnClickListener createDetailListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			((TextView) findViewById(R.id.text_newu_password_hint)).setVisibility(View.INVISIBLE);
			
			String userName = ((AutoHideSoftInputEditView) findViewById(R.id.input_create_name)).getText().toString(); 
			
			if (StringUtils.isBlank(userName)) {
				((TextView) findViewById(R.id.username_error_msg)).setText(R.string.hint_error_username);
				((TextView) findViewById(R.id.username_error_msg)).setVisibility(View.VISIBLE);
				return;
			}

			String newPassword = ((AutoHideSoftInputEditView) findViewById(R.id.input_create_password)).getText().toString();
			String confirmPassword = ((AutoHideSoftInputEditView) findViewById(R.id.input_create_password_confirm)).getText().toString();
			if (StringUtils.isBlank(newPassword)) {
				((TextView) findViewById(R.id.text_newu_password_hint)).setText(R.string.error_password_null);
				((TextView) findViewById(R.id.text_newu_password_hint)).setVisibility(View.VISIBLE);
			} else if (!newPassword.equals(confirmPassword)) {
				((TextView) findViewById(R.id.text_newu_password_hint)).setText(R.string.error_password_not_same);
				((TextView) findViewById(R.id.text_newu_password_hint)).setVisibility(View.VISIBLE);
			} else {
				// The step index is captured as a final copy so the async callbacks re-enable the
				// same button; the button stays unclickable until a failure callback restores it,
				// blocking repeat submissions.
				final int btnStep = currentStep;
				((Button) findViewById(stepButtonIds[btnStep])).setClickable(false);
				// Stays empty when no avatar was uploaded, for example when the list is empty or
				// its first entry is null.
				String avatarName = "";
				if(avatar != null && avatar.size() > 0 && avatar.get(0) != null){
					avatarName = avatar.get(0).getPath();
				}
				doMemberCreate(userName, newPassword, avatarName, btnStep);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The SMS process, step and type are assigned ahead of super.onCreate, so any use of them
		// during the parent's setup sees the register values.
		smsProcess = "register";
		smsStep = "start";
		smsType = 0;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_steps);

		application = (ZhiyueApplication) getApplication();
		task = new MemberAsyncTask(application.getZhiyueModel());
		contextDatas = new TreeMap<String, String>();
		// Index 0 is the phone-verification step and index 1 the detail step; each view id is
		// paired with the button id at the same index.
		stepViewIds = new int[2];
		stepViewIds[0] = R.id.vip_register_manager_phone_verify;
		stepViewIds[1] = R.id.vip_register_manager_detail;
		stepButtonIds = new int[2];
		stepButtonIds[0] = R.id.btn_phone_verify;
		((Button) findViewById(stepButtonIds[0]))
				.setOnClickListener(checkVerifyCodeListener);
		findViewById(R.id.lay_verify_send).setOnClickListener(sendSmsListener);
		
		stepButtonIds[1] = R.id.btn_create_detail;
		((Button) findViewById(stepButtonIds[1]))
				.setOnClickListener(createDetailListener);
		// Set to -1 just before goNextStep, which runs with this value as the current step.
		currentStep = -1;
		
		((ImageView) findViewById(R.id.avatar_image)).setOnClickListener(changeAvatarLister);

		super.initHeader1Btn(R.string.register, 0);
		headerTitleResId = R.string.register;
		super.initSlidingMenu();
		showAgreement(true);
		
		goNextStep();
		setViewHideSoftInput();
		// Runs after the views and listeners are set up, so restored state lands on a fully wired
		// screen.
		recoverSavedInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The controller may be null here if no dialog was opened in this instance, so it is
		// rebuilt with the same arguments before it parses the result.
		if (requestCode == 1 || requestCode == 2) {
			if (pictureDialogController == null) {
				pictureDialogController = new PictureDialogController(getActivity(),
						application.getSystemManager(), 1,
						2);
			}
			List<ImageDraftImpl> selectedImages = pictureDialogController.onActivityResult(
					requestCode, resultCode, data);
			if (selectedImages != null) {

				for (ImageDraftImpl avatarInfo : selectedImages) {

					if (avatarInfo == null) {
						// A null draft means one selection failed; the other selections are still
						// cropped.
						notice("选择图片失败");
					} else {
						// Each picked file is sent to the crop screen at 60 by 60 under request
						// code 3, whose result comes back through the branch below.
						ImageCrop.cropImageUri(
								this,
								Uri.fromFile(new File(avatarInfo.getPath())),
								60, 60, 3);
					}
				}
				// Only a non-null selection returns here; a null selection falls through to the
				// crop-failure notice at the end.
				return;
			}
		}else if (requestCode == 3) {
			
			if (data != null) {

				Bundle bundle = data.getExtras();
				
				if (bundle != null) {

					// The cropped bitmap is read from the "data" extra of the returned intent.
					final Bitmap bitmap = (Bitmap) bundle
							.getParcelable("data");
					
					new UploadAvatarTask(application.getZhiyueModel(), bitmap,
							application.getSystemManager().getAppImageDir()).setCallback(
							new UploadAvatarTask.UploadAvatarCallback() {

								@Override
								public void handle(Bitmap bitmap,
										String imageName, String message,
										Exception e) {

									// An exception is reported as such; otherwise a non-blank
									// message means the server refused the upload, and only a
									// blank message counts as success.
									if (e != null) {
										Notice.noticeException(
												getActivity(), e);
									} else {
										if (StringUtils
												.isNotBlank(message)) {
											notice("上传图片失败：" + message);
										} else {
											((ImageView) findViewById(R.id.avatar_image)).setImageBitmap(bitmap);
											// The stored draft uses the upload's returned image
											// name, and its path becomes the avatar name sent on
											// account creation.
											ImageDraftImpl imageSourceImpl = new ImageDraftImpl(imageName, true);
											if (VipRegisterActivity.this.avatar == null) {
												VipRegisterActivity.this.avatar = new ArrayList<ImageDraftImpl>(0);
											}
											VipRegisterActivity.this.avatar.add(imageSourceImpl);
											notice("上传图片成功");
										}
									}
								}
							}).execute();
					return;
				}
			}
			
		}
		// Reached by every path that does not return, including a missing intent or extras and
		// request codes not handled above.
		notice("截取图片失败");
	}
	
	/**
	 * Chooses the create call: if the SMS upload succeeded and left a code, memberConfirm is sent
	 * with that code; otherwise memberCreate is sent with the phone number and verify code stored
	 * in contextDatas.
	 */
	private void doMemberCreate(String userName, String newPassword, String avatarName, final int btnStep) {
		if (uploadMessageState == UploadMessageState.SUCCESS && StringUtils.isNotBlank(upLoadMessageCode)) {
			task.memberConfirm(userName, newPassword, upLoadMessageCode, avatarName, application.isNav(),
					application.isFixNav(), new GenericAsyncTask.Callback<AppStartup>() {
						@Override
						public void onBegin() {
						}

						@Override
						public void handle(Exception ex, AppStartup message,
								int unreadTotal) {
							// A call fails if it threw, returned nothing, or returned a non-zero
							// result; the server's message is shown if present, else a generic
							// error.
							if (ex != null || (message == null || message.getResult() != 0)) {
								String errMsg;
								if (message != null && StringUtils.isNotBlank(message.getMessage())) {
									errMsg = message.getMessage();
								} else {
									errMsg = getString(R.string.error_unknown);
								}
								((Button) findViewById(stepButtonIds[btnStep])).setClickable(true);
								notice(errMsg);
							} else {
								// On success, the message counter is refreshed if a checker exists
								// and the app is told the user changed, before the screen closes
								// with RESULT_OK.
								if (application.getNewMessageChecker() != null) {
									application.getNewMessageChecker().onAppCountChange();
								}
								application.onUserChanged();
								getActivity().setResult(Activity.RESULT_OK);
								finish();
							}
						}
					});
		} else {
			task.memberCreate(contextDatas.get("PHONE_NUM"), userName, newPassword,
					contextDatas.get("VERIFY_CODE"), avatarName,
					application.isNav(), application.isFixNav(),
					new MemberAsyncTask.Callback() {
						@Override
						public void onBegin() {
						}

						@Override
						public void handle(Exception ex, AppStartup message) {
							if (ex != null || (message == null || message.getResult() != 0)) {
								String errMsg;
								if (message != null && StringUtils.isNotBlank(message.getMessage())) {
									errMsg = message.getMessage();
								} else {
									errMsg = getString(R.string.error_unknown);
								}
								((Button) findViewById(stepButtonIds[btnStep])).setClickable(true);
								notice(errMsg);
							} else {
								if (application.getNewMessageChecker() != null) {
									application.getNewMessageChecker().onAppCountChange();
								}
								application.onUserChanged();
								getActivity().setResult(Activity.RESULT_OK);
								finish();
							}
						}
						// This callback variant is left empty; only the AppStartup handler acts on
						// the result.
						@Override
						public void handle(Exception ex, ActionMessage message) {
						}
					});
		}
	}

}
