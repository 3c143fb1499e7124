/*
 * Shows and edits the signed-in user's profile: avatar, name, region, address, description, level,
 * phone and password rows, social-account bindings and logout. onCreate reads the shared User from
 * the application's ZhiyueModel, fills each row and wires clicks that start editor activities,
 * each under its own request code. onActivityResult routes every returned result by request code,
 * writes the change into the User, redraws the matching row and calls application.onUserChanged.
 * After most profile edits it checks whether the profile is now complete and shows the
 * first-completion score dialog. Logout can be started from the logout button, the binding list or
 * the duplicate-auth dialog, and all of them end in logOutCallback.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.activity.region.PortalRegionListActivity;
import com.dormevio.zhiyue.android.view.activity.sns.SNSBindAdapter;
import com.dormevio.zhiyue.android.view.ayncio.ChangeAvatarTask;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VipInfoActivityV2 extends FrameActivity implements FrameActivity.FrameHeader1btn {

	/**
	 * Result code that the rename, description and address editors return on success. It has the
	 * value 1, as REQUEST_CODE_CHANGE_NAME does, but one is a result code and the other a request
	 * code, so they never meet in the same comparison.
	 */
	public static final int OK_REUSLT = 1;
	/**
	 * Set as this activity's result just before it finishes after a successful logout, so the
	 * caller can tell logout apart from OK_REUSLT.
	 */
	public static final int LOG_OUT_RESULT = 2;
	/**
	 * Request codes must stay distinct from one another: onActivityResult chooses one branch by
	 * requestCode in a fixed if-else order, so two equal codes would send a result to the wrong
	 * handler.
	 */
	private static final int REQUEST_CODE_CHANGE_NAME = 1;

	private static final int REQUEST_CODE_CHANGE_REGION = 9;
	private int ACTIVITY_REQUESTCODE_EDIT_DESC = 10;
	private static final int REQUEST_CODE_CHANGE_AVATAR = 8;
	/**
	 * Both picture codes are handed to PictureDialogController; the camera or gallery result comes
	 * back under one of them and starts the avatar crop.
	 */
	private static final int TAKE_PICTURE_FLAG = 6;
	private static final int PEEK_PICTURE_FLAG = 7;
	private static final int REQUEST_CODE_CHANGE_ADDR = 11;

	private int ACTIVITY_REQUESTCODE_BIND_PHONE = 100;
	private int ACTIVITY_REQUESTCODE_CHANGE_PASSWORD = 101;
	/**
	 * The four social-binding codes are passed to SNSBindAdapter, which starts the bind screens
	 * with them; their results are all handled in one branch of onActivityResult.
	 */
	private int ACTIVITY_REQUESTCODE_BINDSINA = 201;
	private int ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO = 202;
	private int ACTIVITY_REQUESTCODE_BIND_QQ = 203;
	private int ACTIVITY_REQUESTCODE_BIND_RENREN = 204;

	ImageView avatarImageView;
	TextView userNameView;
	PictureDialogController pictureDialogController;
	PictureDialogBuilder pictureDialogBuilder;
	SNSBindAdapter snsBindAdapter;
	Button logout;
	ZhiyueModel zhiyueModel;
	ZhiyueApplication application;

	public static void start(Context context) {
		Intent intent = new Intent(context, VipInfoActivityV2.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_info_v2);
		super.initSlidingMenu();

		application = (ZhiyueApplication) getApplicationContext();
		zhiyueModel = application.getZhiyueModel();

		// A non-blank custom label from the application replaces the layout's default caption for
		// the address row.
		final String addrText = application.getAddrText();
		if (!StringUtils.isBlank(addrText)) {
			((TextView) this.findViewById(R.id.addr_text)).setText(addrText);
		}

		loadAvatarAndName();

		loadUserRegion();

		// A blank phone means none is bound, so the row becomes a bind link and the password row
		// is hidden; otherwise the number is shown and password change is offered.
		if (StringUtils.isBlank(zhiyueModel.getUser().getPhone())) {
			onPhoneUnbind();
		} else {
			onPhoneBind(zhiyueModel.getUser().getPhone());
		}

		initUserDesc();

		loadUserAddr();
		// 加载用户等级
		loadUserLevel();

		// sns绑定列表
		ListView listView = (ListView) findViewById(R.id.profile_info_sns_list);
		listView.setVisibility(View.VISIBLE);
		// The adapter receives the four bind request codes and a click listener that opens the
		// same logout confirmation as the logout button.
		snsBindAdapter = new SNSBindAdapter(application, zhiyueModel,
				getActivity(), ACTIVITY_REQUESTCODE_BINDSINA,
				ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO,
				ACTIVITY_REQUESTCODE_BIND_QQ, ACTIVITY_REQUESTCODE_BIND_RENREN, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						logout();
					}
				});
		listView.setAdapter(snsBindAdapter);
		// Sizes the list from its child rows, so it has to run after setAdapter.
		ViewUtils.setListViewHeightBasedOnChildren(listView);
		snsBindAdapter.notifyDataSetChanged();

		logout = (Button) this.findViewById(R.id.btn_logout);
		logout.setVisibility(View.VISIBLE);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}

	/**
	 * The name row opens the rename screen with the name read at click time. The avatar row opens
	 * the picture dialog, whose controller owns TAKE_PICTURE_FLAG and PEEK_PICTURE_FLAG, and the
	 * avatar flow then continues in onActivityResult.
	 */
	private void loadAvatarAndName(){
		User user = zhiyueModel.getUser();

		avatarImageView = (ImageView) findViewById(R.id.profile_info_avatar);
		ZhiyueScopedImageFetcher fetcher = application
				.createScopedImageFetcher();

		userNameView = (TextView) findViewById(R.id.profile_info_username);

		fetcher.loadCroppedAvatar(user.getAvatar(), 0, 0, avatarImageView);
		userNameView.setText(user.getName());

		View.OnClickListener changeNameOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VipInfoRenameActivity.start(VipInfoActivityV2.this, zhiyueModel
						.getUser().getName(), REQUEST_CODE_CHANGE_NAME);
			}
		};

		findViewById(R.id.username_edit).setOnClickListener(
				changeNameOnClickListener);

		pictureDialogController = new PictureDialogController(this, application.getSystemManager(), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG);
		pictureDialogBuilder = new PictureDialogBuilder(this, pictureDialogController);

		View.OnClickListener changeAvatarOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				pictureDialogBuilder.show(false, 1, new ArrayList(0));
			}
		};
		findViewById(R.id.useravatar_edit).setOnClickListener(
				changeAvatarOnClickListener);
	}

	/**
	 * With no region set, the row shows only when region support is on, reads "undefined" and
	 * opens the picker with an empty id. With a region set, it also shows for apps of type REGION
	 * and passes the region's id. Example: no region, region support off, REGION app type gives a
	 * hidden row.
	 */
	private void loadUserRegion() {
		User user = zhiyueModel.getUser();
		final PortalRegion region = user.getRegion();
		LinearLayout lay_region = (LinearLayout) findViewById(R.id.lay_region);
		if (region == null) {
			if (application.getAppParams().isRegionEnabled()) {
				lay_region.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.text_region))
						.setText(R.string.undefined);
				lay_region.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PortalRegionListActivity.startForResult(
								VipInfoActivityV2.this,
								REQUEST_CODE_CHANGE_REGION, null, "");
					}
				});
			} else {
				lay_region.setVisibility(View.GONE);
			}
		} else {
			if (application.getBaseAppParams().appType()
					.equals(AppParams.AppType.REGION)
					|| application.getAppParams().isRegionEnabled()) {
				lay_region.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.text_region))
						.setText(region.getName());
				lay_region.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PortalRegionListActivity
								.startForResult(VipInfoActivityV2.this,
										REQUEST_CODE_CHANGE_REGION, null,
										region.getId());
					}
				});
			} else {
				lay_region.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * The address row is shown only when region support is on. Its click reads the address from
	 * the model at click time, so it always passes the latest value.
	 */
	private void loadUserAddr() {
		User user = zhiyueModel.getUser();
		LinearLayout lay_addr = (LinearLayout) findViewById(R.id.lay_addr);
		if (application.getAppParams().isRegionEnabled()) {
			lay_addr.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_addr)).setText(user.getAddr());
			lay_addr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VipInfoAddrActivity.start(VipInfoActivityV2.this,
							zhiyueModel.getUser().getAddr(),
							REQUEST_CODE_CHANGE_ADDR);
				}
			});
		} else {
			lay_addr.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills profile_user_level with the user's level. Clicking the row opens the experience info
	 * screen.
	 */
	private void loadUserLevel() {
		User user = zhiyueModel.getUser();
		((TextView) findViewById(R.id.user_level)).setText(String.format(
				getString(R.string.profile_user_level), user.getLevel()));
		findViewById(R.id.lay_user_level).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VipExprInfoActivity.start(VipInfoActivityV2.this);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_CHANGE_NAME) {
			// A rename result counts only with OK_REUSLT and an intent. The "name" extra updates
			// both the view and the User before onUserChanged and the completion check.
			if (resultCode == OK_REUSLT && data != null) {
				String username = data.getStringExtra("name");
				userNameView.setText(username);
				zhiyueModel.getUser().setName(username);
				application.onUserChanged();
				checkUserInfoAndScoreForProfie();
			}
		} else if (requestCode == PEEK_PICTURE_FLAG
				|| requestCode == TAKE_PICTURE_FLAG) {
			// 选择头像 或者 相机完成
			if (resultCode == RESULT_OK) {
				// The controller turns the picture result into image drafts; a null list means
				// there is nothing to crop.
				List<ImageDraftImpl> paths = pictureDialogController
						.onActivityResult(requestCode, resultCode, data);
				if (paths == null) {
					return;
				}
				// Each non-null draft starts a 120x120 crop that returns under
				// REQUEST_CODE_CHANGE_AVATAR. A null draft gives a failure notice and is skipped,
				// and the other drafts still go ahead.
				for (ImageDraftImpl path : paths) {
					if (path == null) {
						notice("选择图片失败");
						continue;
					}
					// 图片选择完成后，开始图片裁切流程。
					ImageCrop.cropImageUri(this,
							Uri.fromFile(new File(path.getPath())), 120, 120,
							REQUEST_CODE_CHANGE_AVATAR);
				}
			}
		} else if (requestCode == REQUEST_CODE_CHANGE_AVATAR) {
			// This branch does not look at resultCode; only a missing intent or missing extras
			// stop it, and both are reported as a crop failure.
			if (data == null) {
				toastCropAvatarFail();
				return;
			}

			Bundle bundle = data.getExtras();
			if (bundle == null) {
				toastCropAvatarFail();
				return;
			}

			// The cropped bitmap is read from the "data" extra and handed, with the app image
			// directory, to ChangeAvatarTask for upload.
			Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
			new ChangeAvatarTask(zhiyueModel, bitmap, application
					.getSystemManager().getAppImageDir())
					.setCallback(new ChangeAvatarTask.ChangeAvatarCallback() {

						@Override
						public void handle(Bitmap bitmap, String message,
								Exception e) {
							// The callback checks for an exception first, then for a non-blank
							// server message, and only then takes the success path.
							if (e != null) {
								Notice.noticeException(getActivity(), e);
								return;
							}

							if (StringUtils.isNotBlank(message)) {
								notice("上传图片失败：" + message);
								return;
							}

							if (bitmap != null) {
								Bitmap newBitmap = ImageResizer
										.getCroppedBitmap(bitmap);
								// When a cropped copy is produced, the copy is shown and the
								// original is recycled; otherwise the original itself is shown.
								// The success steps still run when bitmap is null.
								if (newBitmap != null) {
									avatarImageView.setImageBitmap(newBitmap);
									bitmap.recycle();
								} else {
									avatarImageView.setImageBitmap(bitmap);
								}
							}
							application.onUserChanged();
							notice("上传图片成功");
							checkUserInfoAndScoreForProfie();
						}
					}).execute();
		} else if (requestCode == REQUEST_CODE_CHANGE_REGION
				&& resultCode == RESULT_OK && data != null) {
			PortalRegion region = PortalRegionListActivity
					.getPortalRegionForResult(data);
			// 成功返回了一个region，set到user对象上
			if (region != null) {
				zhiyueModel.getUser().setRegion(region);
				// 重新加载user的区域
				loadUserRegion();
				application.onUserChanged();
			}
		} else if (requestCode == ACTIVITY_REQUESTCODE_BIND_PHONE) {
			// 绑定成功
			if (resultCode == RESULT_OK) {
				// The bound number comes from the PHONE_NUM extra, and onPhoneBind switches the
				// phone and password rows into the bound state.
				String phone = data
						.getStringExtra("PHONE_NUM");
				onPhoneBind(phone);
				zhiyueModel.getUser().setPhone(phone);
			}
		} else if (requestCode == ACTIVITY_REQUESTCODE_CHANGE_PASSWORD) {
			if (resultCode == RESULT_OK) {
				notice(R.string.vip_change_password_success);
			}
		} else if (requestCode == ACTIVITY_REQUESTCODE_EDIT_DESC
				&& resultCode == OK_REUSLT) {
			// initUserDesc re-reads the description and also rebinds the click listener, which
			// holds the old text.
			initUserDesc();
			application.onUserChanged();
			checkUserInfoAndScoreForProfie();
		} else if (requestCode == REQUEST_CODE_CHANGE_ADDR
				&& resultCode == OK_REUSLT && data != null) {
			// The address returned under VipInfoAddrActivity.ADDR is stored on the User before the
			// row is redrawn from it.
			String addr = data.getStringExtra(VipInfoAddrActivity.ADDR);
			zhiyueModel.getUser().setAddr(addr);
			loadUserAddr();
			application.onUserChanged();
			checkUserInfoAndScoreForProfie();
		} else if (requestCode == ACTIVITY_REQUESTCODE_BINDSINA
				|| requestCode == ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO
				|| requestCode == ACTIVITY_REQUESTCODE_BIND_QQ
				|| requestCode == ACTIVITY_REQUESTCODE_BIND_RENREN) {
			if (resultCode == RESULT_OK) {
				// On success the vendor list is reloaded. RESULT_AUTH_DUPLICATE opens a dialog
				// that can log out through logOutCallback, and any other code, cancel included, is
				// reported as a bind failure.
				snsBindAdapter.updateVendors();
				notice(R.string.bind_success);
				application.onUserChanged();
			} else if (resultCode == InternalBrowser.RESULT_AUTH_DUPLICATE) {
				new AuthDeduplicateDialog(getActivity()).show(true, logOutCallback);
			}else {
				notice(R.string.bind_fail);
			}
		}
		
	}

	/**
	 * 验证完成用户资料之后，检查是否完成个人信息，是否获得积分
	 */
	private void checkUserInfoAndScoreForProfie() {
		// Example: name, non-default avatar and description set with region support off shows the
		// dialog; with region support on and a blank address, no dialog is shown.
		User user = zhiyueModel.getUser();
		if (StringUtils.isNotBlank(user.getName())
				&& StringUtils.isNotBlank(user.getAvatar())
				&& !user.isDefaultAvatar()
				&& StringUtils.isNotBlank(user.getDesc())) {

			if (!application.getAppParams().isRegionEnabled()) {
				new FirstOperationScoreDialog(getActivity(),
						FirstOperationScoreDialog.OperationType.COMPLETE_VIP_INFO, null)
						.show(null, null);
			} else {
				if (application.getAppParams().isRegionEnabled()
						&& StringUtils.isNotBlank(user.getAddr())) {
					new FirstOperationScoreDialog(getActivity(),
							FirstOperationScoreDialog.OperationType.COMPLETE_VIP_INFO, null).show(null,
							null);
				}
			}

		}
	}

	private void toastCropAvatarFail() {
		notice("截取图片失败");
	}

	/**
	 * A blank description shows an input prompt instead. The listener captures desc when it is set
	 * up, which is why this method is run again after each edit.
	 */
	private void initUserDesc() {
		User user = zhiyueModel.getUser();
		final TextView descView = (TextView) findViewById(R.id.text_desc);
		final String desc = user.getDesc();
		if (StringUtils.isNotBlank(desc)) {
			descView.setText(desc);
		} else {
			descView.setText("点击输入简介");
		}
		findViewById(R.id.lay_desc_edit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VipDescEditActivity.startForResult(getActivity(), desc,
								ACTIVITY_REQUESTCODE_EDIT_DESC);
					}
				});
	}

	/**
	 * Unbound state: the arrow is shown, the phone row opens the bind screen in "bind" mode and
	 * the password row is hidden.
	 */
	private void onPhoneUnbind() {
		findViewById(R.id.phone_arrow).setVisibility(View.VISIBLE);
		findViewById(R.id.phone_root).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VipBindPhoneActivity.startForResult(getActivity(),
								ACTIVITY_REQUESTCODE_BIND_PHONE, "", "bind");
					}
				});
		findViewById(R.id.lay_password_root).setVisibility(View.GONE);
		findViewById(R.id.lay_password_root).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notice(R.string.hint_not_bind);
					}
				});
	}

	/**
	 * Bound state: the number is shown, the arrow is hidden, the phone row stops responding to
	 * clicks and the password row opens the change-password screen.
	 */
	private void onPhoneBind(String phone) {
		((TextView) findViewById(R.id.phone_num)).setText(phone);
		findViewById(R.id.phone_arrow).setVisibility(View.GONE);
        findViewById(R.id.phone_root).setClickable(false);
		findViewById(R.id.lay_password_root).setVisibility(View.VISIBLE);
		findViewById(R.id.lay_password_root).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								VipChangePasswordActivity.class);
						getActivity().startActivityForResult(intent,
								ACTIVITY_REQUESTCODE_CHANGE_PASSWORD);
					}
				});
	}

	/**
	 * Asks for confirmation first; on confirm it shows a wait notice and runs VipLogout with the
	 * shared logOutCallback.
	 */
	private void logout() {
		CuttDialog.createConfirmDialog(
				getActivity(),
				getActivity().getLayoutInflater(),
				getString(R.string.btn_logout_ask),
				"",
				getString(R.string.btn_logout_confirm),
				true,
				new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View v) {
						notice("退出中，请稍候...");
						VipLogout login = new VipLogout(
								VipInfoActivityV2.this.getActivity());
						login.setCallback(logOutCallback);
						login.execute();
					}
				});
	}

	/**
	 * Shared by the logout confirmation and the duplicate-auth dialog. On error it makes the
	 * logout button clickable again and restores its label; on success it sets LOG_OUT_RESULT and
	 * finishes.
	 */
	Login.Callback logOutCallback = new Login.Callback() {
		@Override
		public void onResult(AppStartup returnObj, Exception e) {
			if (e != null) {
				Notice.noticeException(getActivity(), e);
				logout.setClickable(true);
				logout.setText("退出登录");
				return;
			}
			notice("退出登录成功");
			getActivity().setResult(LOG_OUT_RESULT);
			getActivity().finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the image views under the body layout when the activity is destroyed, which
		// frees their bitmaps.
		View bodyView = findViewById(R.id.body);
		ImageWorker.recycleImageViewChilds(bodyView);
	}

}
