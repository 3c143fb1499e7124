/*
 * Screen for writing or editing a community post. It builds one PostDraft from saved state, the
 * launching intent or an empty default, and hands that same instance to the image, header, share
 * and text controllers, which edit it in place. onCreate must run initFinalData, initPostDraft,
 * initController and initImages in that order: the controllers need the draft, and the thumbnails
 * need fixPx, the image fetcher and the image controller. The draft is written as JSON into the
 * instance state and read back on recreation. Its share targets are remembered per user when the
 * screen is destroyed.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;
import com.dormevio.zhiyue.android.view.activity.community.model.linsener.CommuityUtil;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.PostNewActivityBaseFactory;
import com.dormevio.zhiyue.android.view.activity.sub.ImgListController;
import com.dormevio.zhiyue.android.view.activity.sub.ShareController;
import com.dormevio.zhiyue.android.view.activity.utils.dialog.positive.ComunityPostPst;
import com.dormevio.zhiyue.android.view.activity.vip.AuthDeduplicateDialog;
import com.dormevio.zhiyue.android.view.activity.vip.FirstOperationScoreDialog;
import com.dormevio.zhiyue.android.view.activity.vip.ScoreDialog;
import com.dormevio.zhiyue.android.view.ayncio.DraftUploaderTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

public class CommunityPostActivity extends FrameActivityBase {

	private static final String TAG = "CommunityPostActivity";
	/**
	 * Assigned only in initPostDraft during onCreate; the controllers keep a reference to this
	 * same object, so replacing it later would leave them editing a stale draft.
	 */
	private PostDraft postDraft; // 帖子实体
	/**
	 * Width and height in pixels of every thumbnail: 60dp converted for the screen density in
	 * initFinalData.
	 */
	private int fixPx;

	private ZhiyueScopedImageFetcher imageFetcher;
	private ImgListController imgListController;
	private ShareController shareController;

	/**
	 * Request codes for results from started activities. The bind codes 3 to 6 form one contiguous
	 * range that onActivityResult tests with >= and <=, so a new bind code must stay inside that
	 * range or that check must change.
	 */
	final int ACTIVITY_REQUESTCODE_TAKE_PICTURE_FLAG = 1;
	final int ACTIVITY_REQUESTCODE_PEEK_PICTURE_FLAG = 2;
	final int ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO = 3;
	final int ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO = 4;
	final int ACTIVITY_REQUESTCODE_BIND_QQ = 5;
	final int ACTIVITY_REQUESTCODE_BIND_RENREN = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_post);
		// The order matters: the fetcher and fixPx must exist before thumbnails are built, and the
		// draft must exist before the controllers that receive it.
		initFinalData();
		initPostDraft(savedInstanceState);
		initController();
		initImages();

		// 设置标题
		TextView vHeaderTitle = (TextView) findViewById(R.id.header_title);
		// A non-blank draft id means an existing post is being edited; the same test in upload
		// chooses updateContribute over postContribute.
		if (StringUtils.isNotBlank(postDraft.getId())) {
			vHeaderTitle.setText(R.string.post_update);
		} else {
			vHeaderTitle.setText(R.string.post_new);
		}

		ZhiyueEventTrace.goPost(this);

		// 点击隐藏键盘
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reacts only to ACTION_DOWN and returns false, so the touch still reaches child
				// views and scrolling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v, getApplicationContext(),
							true);
				}
				return false;
			}
		});
		
		TextView agreement = (TextView) findViewById(R.id.bind_sns_agree);
		agreement.setText(Html.fromHtml("发帖表明您同意<font color='#0000FF'><u>《使用协议》</u></font>"));
		
		agreement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InternalBrowserFactory.start(getActivity(), "使用协议", "http://agreement.example/app/mp", false,
						false, null, true);
			}
		});
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			// If serialization fails the error is only logged and the saved state holds no "draft"
			// entry, which initPostDraft then reads on recreation.
			String json = JsonWriter.writeValue(this.postDraft);
			outState.putString("draft", json);
		} catch (JsonFormaterException e) {
			Log.e(TAG, e);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Bind results are handled here, but the method does not return; it falls through to the
		// image handling, which exits early unless images were selected.
		if (requestCode >= ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO
				&& requestCode <= ACTIVITY_REQUESTCODE_BIND_RENREN) {
			if (resultCode == RESULT_OK) {
				notice(R.string.bind_success);
				// Stays empty only if the range test and the four codes below stop matching.
				String venderId = "";
				if (requestCode == ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO) {
					venderId = Vender.SINA_WEIBO_TAG;
				} else if (requestCode == ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO) {
					venderId = Vender.TENGXUN_WEIBO_TAG;
				} else if (requestCode == ACTIVITY_REQUESTCODE_BIND_QQ) {
					venderId = Vender.QQ_TAG;
				} else if (requestCode == ACTIVITY_REQUESTCODE_BIND_RENREN) {
					venderId = Vender.RENREN_TAG;
				}
				this.shareController.bindVenderSuccess(venderId);
				((ZhiyueApplication) getApplication()).onUserChanged();
			} else if (resultCode == InternalBrowser.RESULT_AUTH_DUPLICATE) {
				// 重复绑定.
				new AuthDeduplicateDialog(getActivity()).show(false);
			} else {
				notice(R.string.bind_fail);
			}
		}

		// Every result, bind results included, goes to the image controller, which returns the
		// images it accepted, or null or an empty list when there are none.
		List<ImageDraftImpl> selectedInputedImageInfos = this.imgListController
				.onActivityResult(requestCode, resultCode, data);

		if (selectedInputedImageInfos == null
				|| selectedInputedImageInfos.size() == 0
				|| resultCode != RESULT_OK) {
			return;
		}

		// A gallery pick returns the whole selection, so the old thumbnails are cleared and
		// rebuilt in order. A null entry is skipped but still uses up its index i.
		if (this.ACTIVITY_REQUESTCODE_PEEK_PICTURE_FLAG == requestCode) {
			clearImages();
			for (int i = 0; i < selectedInputedImageInfos.size(); i++) {
				ImageDraftImpl selectedImageInfo = selectedInputedImageInfos
						.get(i);
				if (selectedImageInfo == null) {
					continue;
				}
				setOneImgView(selectedImageInfo, false, i,
						selectedImageInfo.isLocal());
			}
		} else if (this.ACTIVITY_REQUESTCODE_TAKE_PICTURE_FLAG == requestCode) {
			// A camera shot appends one local image at the current list size; with two thumbnails
			// shown, it goes to index 2.
			setOneImgView(selectedInputedImageInfos.get(0), false,
					this.imgListController.getImgListSize(), true);
		}
	}

	/**
	 * 页面销毁时
	 */
	@Override
	protected void onDestroy() {
		// The last chosen share targets are saved for this user and read back by initPostDraft the
		// next time the screen opens.
		String userId = ((ZhiyueApplication) getApplication())
				.getZhiyueModel().getUserId();
		// 记住记录的分享投放设置
		if (this.postDraft != null
				&& !StringUtils.isBlank(this.postDraft.getTargets())) {
			((ZhiyueApplication) getApplication()).getUserSettings()
					.setPostTargets(userId, this.postDraft.getTargets());
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The sliding menu is disabled while paused and enabled again in onResume.
		menu.setSlidingEnabled(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 启用侧滑菜单
		menu.setSlidingEnabled(true);
	}
	
	/**
	 * 当用户按下返回时，若有内容没有保存则提示保存内容对话框
	 */
	@Override
	public void finish() {
		// Overrides finish so that leaving with content asks what to do; finishSupper is the path
		// that really closes the screen.
		if (PostDraft.isEmpty(this.postDraft)) {
			finishSupper();
		} else {
			// Closes the sliding menu first if it is open, before the dialog is shown.
			if (this.menu.isMenuShowing()) {
				this.menu.toggle();
			}
			CharSequence[] items = { getString(R.string.btn_save_draft),
					getString(R.string.btn_delete),
					getString(R.string.btn_cancel) };
			CuttListDialog
					.createDialog(getActivity(), getLayoutInflater(),
							getString(R.string.btn_draft_next), items,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									// Item positions follow the items array. 0 passes the draft to
									// CommuityUtil.deliver with true and then closes, 1 closes
									// without that call, and 2 only dismisses the dialog.
									switch (item) {
									case 0:
										CommuityUtil.deliver(true, //
												getActivity(), //
												postDraft,
												(ZhiyueApplication) getApplication());
										finishSupper();
										break;
									case 1:
										finishSupper();
										break;
									case 2: // 取消
										break;
									}
									dialog.dismiss();
								}

							}).show();
		}
	}

	/**
	 * Calls the base finish directly, skipping the save prompt in the overridden finish.
	 */
	private void finishSupper() {
		super.finish();
	}


	/*
	 * 发送按钮Click事件
	 */
	private final View.OnClickListener postLinsener = new View.OnClickListener() {
		// Handler for the post button; initController wires it up through
		// CommunityHeaderController.
		@Override
		public void onClick(View v) {
			boolean isShowDialog;
			if (PostDraft.isEmpty(CommunityPostActivity.this.postDraft)) {
				notice("不允许发布空内容");
				return;
			}
			// Runs before the blocked and network checks, so it happens even when no upload
			// follows.
			CommuityUtil.deliver(false, getActivity(),
					CommunityPostActivity.this.postDraft,
					(ZhiyueApplication) getApplication());

			// A blocked user gets no upload and the screen closes, because isShowDialog is false.
			if (VenderLoader.checkBlocked(((ZhiyueApplication) getApplication())
					.getZhiyueModel().getUser(), CommunityPostActivity.this.getActivity())) {
				isShowDialog = false;
			} else {
				final ZhiyueApplication zhiyueApplication = (ZhiyueApplication) getApplication();
				// Without a network it returns before closing, so the user stays on the screen
				// with the draft intact.
				if (!zhiyueApplication.getSystemManager().netWorkable()) {
					notice(R.string.error_network_disable);
					return;
				}
				// When the score dialog is shown, closing is left to its callback; otherwise the
				// check at the end closes the screen at once.
				isShowDialog = new FirstOperationScoreDialog(CommunityPostActivity.this.getActivity(), FirstOperationScoreDialog.OperationType.POST, new ScoreDialog.Callback() {
					@Override
					public void handle() {
						finishSupper();
					}
				}).show(null, null);
				// The upload runs in DraftUploaderTask with this custom upload step. The
				// onPostExecute callback does nothing, so any result handling is left to the task
				// itself.
				new DraftUploaderTask(zhiyueApplication.getZhiyueModel(),
						CommunityPostActivity.this.postDraft,
						CommunityPostActivity.this.getActivity(),
						zhiyueApplication.getDraftManager(),
						(NotificationManager) getSystemService(NOTIFICATION_SERVICE),
						false, zhiyueApplication.getSystemManager(), new DraftUploaderTask.Callback() {
							@Override
							public void onPostExecute(boolean successUploaded,
									ActionMessage result) {
							}

							@Override
							public ActionMessage upload() throws HttpException, DataParserException {
								// Images are uploaded one at a time and synchronously. The message
								// of each success is appended with a trailing ";", so two uploads
								// returning "a" and "b" give "a;b;". The first failure returns
								// code 1 and the post is never sent.
								String imageDir = zhiyueApplication.getSystemManager().getAppImageDir()
										.getAbsolutePath();
								SyncImageUploader syncImageUploader = new SyncImageUploader(
										imageDir, new DraftImageUploader(zhiyueApplication.getZhiyueModel()));

								String imageId = "";
								// With no image list, imageId stays "" and only the text and
								// targets are sent.
								if (CommunityPostActivity.this.postDraft.getImages() != null) {
									for (ImageDraftImpl imageDraft : CommunityPostActivity.this.postDraft.getImages()) {
										ImagePostResult oneResult = syncImageUploader
												.execute(imageDraft).postResult;
										if (oneResult != null
												&& oneResult.getActionMessage()
														.getCode() == 0) {
											imageId += oneResult
													.getActionMessage()
													.getMessage() + ";";
										} else {
											return new ActionMessage(1,"图片上传失败");
										}
									}
								}

								if (StringUtils.isNotBlank(CommunityPostActivity.this.postDraft.getId())) {
									return zhiyueApplication.getZhiyueModel().updateContribute(
														CommunityPostActivity.this.postDraft.getId(),
														CommunityPostActivity.this.postDraft.getPostText(),
														imageId,
														CommunityPostActivity.this.postDraft.getTargets());
								} else {
									return zhiyueApplication.getZhiyueModel().postContribute(
														CommunityPostActivity.this.postDraft.getPostText(),
														imageId,
														CommunityPostActivity.this.postDraft.getTargets());
								}
							}
						}).execute();

			}

			// Reached after the blocked branch or after the upload has started; it closes the
			// screen unless the score dialog has taken over closing.
			if (!isShowDialog) {
				finishSupper();
			}

		}

	};

	private void clearImages() {
		// Nothing to clear: the views and the list are left as they are. Otherwise the views are
		// removed and the draft gets a new empty list.
		if (this.postDraft.getImages() == null
				|| this.postDraft.getImages().size() == 0) {
			return;
		}
		this.imgListController.removeAll();
		this.postDraft.setImages(new ArrayList<ImageDraftImpl>(0));
	}

	/***
	 * 初始化已经选择的图片
	 * */
	private void initImages() {
		if (this.postDraft.getImages() == null
				|| this.postDraft.getImages().size() == 0) {
			return;
		}
		int i = 0;
		// The loop runs over a copy, so changes to the draft's own list while thumbnails are built
		// do not disturb it.
		List<ImageDraftImpl> imageDrafts = new ArrayList<ImageDraftImpl>(
				this.postDraft.getImages());
		for (ImageDraftImpl imageDraft : imageDrafts) {
			// oldInsert is true here because these images are restored from the draft rather than
			// newly picked.
			setOneImgView(imageDraft, true, i, imageDraft.isLocal());
			i++;
		}
	}

	/**
	 * Builds one square thumbnail tagged with its image draft and hands it to the image controller
	 * at index. Local files are decoded and rotated here; other paths load through the scoped
	 * fetcher. A click on the thumbnail asks whether to delete that image.
	 */
	protected void setOneImgView(final ImageDraftImpl imageInfo,
			boolean oldInsert, final int index, boolean isLocal) {
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				fixPx, fixPx);
		// The margins are raw pixels, not dp, unlike the size.
		params.setMargins(8, 0, 8, 0);
		final ImageView imageShow = new ImageView(getApplicationContext());
		imageShow.setLayoutParams(params);
		imageShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageShow.setTag(imageInfo);
		if (isLocal) {
			Bitmap postBitmap = ImageResizer.decodeSampledBitmapFromFile(imageInfo.getPath(),200,200);
			// It returns before addView, so a file that cannot be decoded adds no thumbnail and is
			// dropped from the controller by path.
			if (postBitmap == null) {// 原始图片数据失效
				notice("图片原始数据失效");
				this.imgListController.removeByPath(imageInfo.getPath());
				return;
			} else {
				Bitmap bitmap = ImageResizer.rotateBitmap(postBitmap,
						imageInfo.getRotate());
				if (bitmap == null) {
					notice("图片旋转失败,使用未旋转图片");
				} else {
					// The source bitmap is recycled only when rotation returned a new object;
					// recycling a bitmap that is still being displayed would break the view.
					if (bitmap != postBitmap) {
						postBitmap.recycle();
						postBitmap = bitmap;
					}
				}
			}
			imageShow.setImageBitmap(postBitmap);
		} else {
			this.imageFetcher.loadImage(imageInfo.getPath(), 200, 200,
					imageShow, new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
							// A failed load removes the path from the controller, but the view was
							// already added below when the load began.
							if (bitmap == null) {
								CommunityPostActivity.this.imgListController
										.removeByPath(imageInfo.getPath());
							} else {
								imageShow.setTag(imageInfo);
							}
						}
					});
		}

		this.imgListController.addView(imageShow, oldInsert, index);
		imageShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The image to delete is read from the clicked view's tag, not from the captured
				// imageInfo.
				CuttDialog.createDeleteDialog(
						getActivity(),
						getLayoutInflater(),
						getString(R.string.alert_dialog_del_img),
						"",
						new CuttDialog.ConfirmCallback() {

							@Override
							public void onClick(View dialog) {
								(new ComunityPostPst(
										(ImageDraftImpl) v.getTag(),
										postDraft, imgListController))
										.onClick();

							}
						});
			}
		});
	}

	/**
	 * 初始化一些常量数据
	 * 
	 */
	private void initFinalData() {
		this.fixPx = DensityUtil.dp2px(this, 60f);
		this.imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();
		initSlidingMenu();
	}

	private void initPostDraft(Bundle savedInstanceState) {
		// Saved state wins over the intent. If the saved JSON cannot be parsed, the draft is
		// rebuilt from the intent instead.
		if (savedInstanceState == null) {
			initDraftByIntent();
		} else {
			String json = savedInstanceState.getString("draft");
			try {
				this.postDraft = JsonParser.getValue(
						JsonObjectMapper.getObjectMapper(), json,
						PostDraft.class);
			} catch (DataParserException e) {
				initDraftByIntent();
			}
		}

		// 初始化分享设置参数
		UserSettings userSettings = ((ZhiyueApplication) getApplication())
				.getUserSettings();
		String userId = ((ZhiyueApplication) getApplication()).getZhiyueModel()
				.getUserId();
		Vendors vendors = ((ZhiyueApplication) getApplication())
				.getZhiyueModel().getVendors();

		// The remembered per-user targets always replace whatever targets the draft carried; the
		// vendors' default is used only when they are blank.
		this.postDraft.setTargets(userSettings.getPostTargets(userId));
		if (StringUtils.isBlank(this.postDraft.getTargets())) {
			if (vendors != null) {
				this.postDraft.setTargets(vendors.getTarget());
			}
		}
	}

	/**
	 * Any of three cases gives a new empty draft: no extras, a blank draft string, or JSON that
	 * cannot be parsed. Only the parse failure is logged.
	 */
	private void initDraftByIntent() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			String json = PostNewActivityBaseFactory.getDraft(intent);
			if (StringUtils.isNotBlank(json)) {
				try {
					this.postDraft = JsonParser.getValue(
							JsonObjectMapper.getObjectMapper(), json,
							PostDraft.class);
				} catch (DataParserException e) {// 草稿数据解析失败
					this.postDraft = new PostDraft(System.currentTimeMillis(),
							"", "", new ArrayList<ImageDraftImpl>(),
							UploadStat.UN_PROCESS, "");
					Log.e(TAG, e);
				}
			} else {
				// 没有传入草稿时新建空草稿
				this.postDraft = new PostDraft(System.currentTimeMillis(),
						"", "", new ArrayList<ImageDraftImpl>(),
						UploadStat.UN_PROCESS, "");
			}
		} else {
			this.postDraft = new PostDraft(System.currentTimeMillis(), "", "",
					new ArrayList<ImageDraftImpl>(), UploadStat.UN_PROCESS, "");
		}
	}

	private void initController() {
		this.imgListController = new ImgListController(this,
				(ImageView) findViewById(R.id.btn_add_img),
				((ZhiyueApplication) getApplication()).getSystemManager(), 2,
				1, (LinearLayout) findViewById(R.id.post_img_holder),
				this.postDraft);

		CommunityHeaderController headerController = new CommunityHeaderController(
				this, (Button) findViewById(R.id.btn_canel),
				(Button) findViewById(R.id.btn_post), this.postLinsener);
		headerController.bindListener();

		// Starts from the draft's targets, and the callback writes each change back into the
		// draft, so upload and onDestroy see the current choice.
		this.shareController = new ShareController(
				getActivity(), (ImageView) findViewById(R.id.sns_sina),
				(ImageView) findViewById(R.id.sns_tengxun),
				(ImageView) findViewById(R.id.sns_qq), null, ((ZhiyueApplication) getApplication())
						.getZhiyueModel(), this.postDraft.getTargets())
				.setCallback(new ShareController.Callback() {
					@Override
					public void onUpdateTargets(String targets) {
						CommunityPostActivity.this.postDraft.setTargets(targets);
					}

					@Override
					public int getRequestCode(String bindId) {
						// Maps a vendor tag to its bind request code, or -1 for an unknown tag,
						// which the range check in onActivityResult ignores.
						return bindId.equals(Vender.SINA_WEIBO_TAG) ? ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO
								: (bindId.equals(Vender.TENGXUN_WEIBO_TAG) ? ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO
										: (bindId.equals(Vender.QQ_TAG) ? ACTIVITY_REQUESTCODE_BIND_QQ
												: (bindId.equals(Vender.RENREN_TAG) ? ACTIVITY_REQUESTCODE_BIND_RENREN
														: -1)));
					}
				}).initShareController();
		CommunityTextController textController = new CommunityTextController((AutoHideSoftInputEditView) findViewById(R.id.edit_share_comment), this.postDraft);
		textController.bindListener();
	}
}
