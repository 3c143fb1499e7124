/*
 * Lets an admin edit and publish either an article or an article-post draft. The draft is loaded
 * from saved instance state or from the launching intent. The title, content and note inputs, the
 * column and sub-column spinners, the image list and the location toggle all read from and write
 * back to one shared articleDraft. updateDraft copies view state into that draft, and deliever,
 * trySave and onSaveInstanceState all call it. The header button checks the input, remembers the
 * chosen column and tag per user, then runs a DraftUploaderTask whose upload step depends on
 * source. Finishing while input exists is caught by a dialog that offers to save, delete or
 * cancel.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.service.draft.DraftImageUploadHelper;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.utils.ClipSpinner;
import com.dormevio.zhiyue.android.utils.ClipTagSpinner;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserLocationController;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.vip.FirstOperationScoreDialog;
import com.dormevio.zhiyue.android.view.activity.vip.ScoreDialog;
import com.dormevio.zhiyue.android.view.ayncio.DraftUploaderTask;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRefresher;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.BadgeView;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;

import java.util.List;
import java.util.Locale;

import org.apache.http.HttpException;

public class PublishActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {
	/**
	 * Keys for onSaveInstanceState and loadFromSaved. The source key holds an AdminSource name,
	 * which loadFromSaved compares with article to pick the parser.
	 */
	private static final String BOUNDLE_SOURCE_DRAFT = "draft_source";
	private static final String BOUNDLE_SELECTED_IMAGE_INFO = "selected_image_info";
	private static final String BOUNDLE_ARTICLE_DRAFT = "article_draft";

	ZhiyueApplication zhiyueApplication;
	ZhiyueModel zhiyueModel;
	AutoHideSoftInputEditView textInput;
	AutoHideSoftInputEditView titleInput;
	AutoHideSoftInputEditView noteInput;
	DraftImageController imageController;
	Spinner postClip;
	ClipSpinner clipSpinner;
	ClipTagSpinner clipTagSpinner;
	Geocoder geocoder;
	ImageView geoImageView;
	TextView postGeo;
	MetaParser metaParser;
	/**
	 * Set by loadFromSaved or loadFromIntent. It selects which upload callback
	 * btnActionHeaderRight0 builds.
	 */
	PublishActivityFactory.AdminSource source;
	View adminAddImage;
	/**
	 * The single draft edited in place: updateDraft writes view values into it, and the GPS
	 * receiver stores the location string in it.
	 */
	ArticleDraft articleDraft;
	LinearLayout imageList;
	UserLocationController locationController;
	
	/**
	 * Per-user last published column and tag, read in onCreate to preselect the spinners. The tag
	 * is reapplied later only when the user picks that same column again.
	 */
	String lastClipId;
	String lastClipTagId;

	/**
	 * MAX_HEIGHT is derived from the model's width at a 4:3 ratio, dividing first. For example,
	 * width 720 gives 720/4=180, times 3 = 540, and width 722 also gives 540.
	 */
	int MAX_HEIGHT, MAX_WIDTH;
	/**
	 * Request codes handed to DraftImageController for camera and picker. onActivityResult checks
	 * PEEK_PICTURE_FLAG to clear images before a picker result.
	 */
	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;
	BadgeRefreshable badgeRefreshable;

	/**
	 * Compares resultCode, not a request code, against the two picture constants. A result of 1
	 * opens publishing through menuAction, 2 shows a login-required notice, and any other value
	 * does nothing.
	 */
	public static void onBindSnsActivityResult(Context context, int resultCode, IMenuAction menuAction) {
		if (resultCode == TAKE_PICTURE_FLAG) {
			menuAction.gotoPublish();
		} else if (resultCode == PEEK_PICTURE_FLAG) {
			Notice.notice(context, "必须登录才允许进入");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_post);

		initSlidingMenu();

		geocoder = new Geocoder(this, Locale.CHINA);
		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		metaParser = new MetaParser(new JsonParser());

		postClip = (Spinner) findViewById(R.id.post_clip);
		lastClipId = ((ZhiyueApplication) getApplication()).getUserSettings().getLastPublishClip(zhiyueModel.getUser().getId());

		clipSpinner = new ClipSpinner(postClip, zhiyueModel.getAppClips(), new ClipSpinner.ClipCallback() {
			@Override
			public boolean filter(ClipMeta clip) {
				// Answers true for any clip whose type is not normal or whose editable flag is not
				// 1, so normal editable columns are the ones answered false.
				return clip.getType() != ClipMeta.ColumnType.normal.ordinal() || clip.getEditable() != 1;
			}
		});
		clipSpinner.setAdapter(new ClipSpinAdapter(this, android.R.layout.simple_spinner_item,
				clipSpinner.getClipArray(), getLayoutInflater(), getResources(), postClip, true));
		clipSpinner.setClipPos(lastClipId);

		// A non-blank column id enables the tag spinner and reloads its tags. The remembered tag
		// is restored only when the column equals lastClipId. A blank id or no selection disables
		// and clears the tag spinner. The listener reads clipTagSpinner, which is assigned below,
		// so it relies on selection callbacks not arriving before then.
		postClip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (StringUtils.isNotBlank(clipSpinner.getClipId())) {
					clipTagSpinner.setClickable(true);
					clipTagSpinner.setClipId(clipSpinner.getClipId(), true, clipSpinner.getClipIsNoneAll());
					if (StringUtils.equals(clipSpinner.getClipId(), lastClipId)) {
						clipTagSpinner.setClipTagPos(lastClipTagId);
					}
				} else {
					clipTagSpinner.setClickable(false);
					clipTagSpinner.clear();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				clipTagSpinner.setClickable(false);
				clipTagSpinner.clear();
			}
		});

		Spinner postClipTag = (Spinner) findViewById(R.id.post_clip_tag);
		clipTagSpinner = new ClipTagSpinner(this, postClipTag, zhiyueModel.getAppClips());
		// Initial tag setup uses the column position already set by setClipPos, and reads the
		// remembered tag only when a remembered column exists.
		if (StringUtils.isNotBlank(lastClipId)) {
			clipTagSpinner.setClickable(true);
			clipTagSpinner.setClipId(clipSpinner.getClipId(), true, clipSpinner.getClipIsNoneAll());
			lastClipTagId = ((ZhiyueApplication) getApplication()).getUserSettings()
					.getLastPublishClipTag(zhiyueModel.getUser().getId());
			clipTagSpinner.setClipTagPos(lastClipTagId);
		} else {
			clipTagSpinner.setClickable(false);
		}

		geoImageView = (ImageView) findViewById(R.id.geoflag);
		postGeo = (TextView) findViewById(R.id.post_geo);
		MAX_WIDTH = zhiyueModel.getMaxWidthPixels();
		MAX_HEIGHT = (MAX_WIDTH / 4) * 3;

		adminAddImage = findViewById(R.id.btn_add_img);
		textInput = (AutoHideSoftInputEditView) findViewById(R.id.post_content);
		titleInput = (AutoHideSoftInputEditView) findViewById(R.id.post_title);
		noteInput = (AutoHideSoftInputEditView) findViewById(R.id.post_own_msg);
		imageList = (LinearLayout) findViewById(R.id.post_img_holder);

		// Must exist before loadFromSaved or loadFromIntent, because both push image infos into
		// it.
		imageController = new DraftImageController(this, zhiyueApplication.getSystemManager(),
				zhiyueApplication.createScopedImageFetcher(), imageList, adminAddImage, TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG,
				false, 20, null);

		// Saved state takes priority over the intent, so a recreated activity keeps the user's
		// edits instead of reloading the original draft.
		if (savedInstanceState != null) {
			loadFromSaved(savedInstanceState);
		} else {
			loadFromIntent();
		}

		View geoField = findViewById(R.id.geo_field);

		// Location results arrive through newMessageReceiver. Clicking the geo field loads GPS
		// when the draft has no location and unloads it otherwise.
		locationController = new UserLocationController(this, zhiyueApplication.getSystemManager(), newMessageReceiver);
		geoField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isBlank(articleDraft.getLoc())) {
					locationController.loadGps();
				} else {
					locationController.unloadGps();
				}
			}
		});

		// Runs after the draft is loaded so its text reaches the inputs. GPS loading then starts
		// regardless of the draft's location.
		reloadData();

		locationController.loadGps();

		// Hides the soft keyboard on each touch-down. Returning false lets the event continue to
		// the touched view.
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
	 * Puts a badge on the button's parent showing the failed-draft count, visible only when the
	 * count is above zero, and wraps it in a BadgeRefresher.
	 */
	private BadgeRefreshable initBadgeRefresher(View button) {
		int failedDrafts = zhiyueApplication.getDraftManager().getFailed();
		BadgeView badgeView = ViewUtils.makeBadge(getBaseContext(), (View) button.getParent(),
				ViewUtils.badgeNumberBuilder(failedDrafts));
		badgeView.setBadgePosition(2);
		// The horizontal margin is 1.5 times the banner button size, truncated to int.
		badgeView.setBadgeMargin((int) (getResources().getDimensionPixelSize(R.dimen.banner_btn_size) * 1.5), 0);

		if (failedDrafts > 0) {
			badgeView.show();
		} else {
			badgeView.hide();
		}
		return new BadgeRefresher(badgeView);
	}

	@Override
	protected void onDestroy() {
		// Stops location updates and unregisters badgeRefreshable from draft badge updates before
		// the superclass teardown.
		if (locationController != null)
			locationController.destory();
		zhiyueApplication.removeBadgeUpdateRefreshable(badgeRefreshable, BadgeRequestFactory.Type.draft);
		super.onDestroy();
	}

	/**
	 * Only non-blank draft values overwrite the inputs, so a blank draft field leaves whatever
	 * text the input already holds. Images are reloaded only when a draft exists.
	 */
	private void reloadData() {
		String text = null;
		String title = null;
		String note = null;
		if (articleDraft != null) {
			text = articleDraft.getPostText();
			title = articleDraft.getTitle();
			note = articleDraft.getNote();
			imageController.reload();
		}

		if (StringUtils.isNotBlank(text)) {
			textInput.setText(text);
		}

		if (StringUtils.isNotBlank(title)) {
			titleInput.setText(title);
		}

		if (StringUtils.isNotBlank(note)) {
			noteInput.setText(note);
		}
	}

	private void loadFromSaved(Bundle savedInstanceState) {
		String articleDraftJson = savedInstanceState.getString(BOUNDLE_ARTICLE_DRAFT);
		if(StringUtils.isNotBlank(articleDraftJson)) {
			try {
				// Any saved source other than article, including a missing one, is treated as
				// article_post, which also hides the add-image button. A parse error is ignored,
				// so articleDraft keeps its earlier value.
				if(StringUtils.equals(savedInstanceState.getString(BOUNDLE_SOURCE_DRAFT), PublishActivityFactory.AdminSource.article.name())) {
					source = PublishActivityFactory.AdminSource.article;
					articleDraft = metaParser.toArticleDraft(articleDraftJson);
				} else {
					source = PublishActivityFactory.AdminSource.article_post;
					articleDraft = metaParser.toArticlePostDraft(articleDraftJson);
					adminAddImage.setVisibility(View.GONE);
				}
			} catch (DataParserException e) {
			}
		}
		
		// Images are restored from the controller list that onSaveInstanceState stored, separately
		// from the draft's own image field.
		String selectedImageJson = savedInstanceState.getString(BOUNDLE_SELECTED_IMAGE_INFO);
		if(StringUtils.isNotBlank(selectedImageJson)) {
			try {
				imageController.setImageInfos(metaParser.toLocalImgInfos(selectedImageJson));
			} catch (DataParserException e) {
			}
		}
	}

	/**
	 * onNewLocation updates the label and swaps the icon by GPS state. onGpsInfo stores the
	 * location in the draft, which the geo field click checks to decide between loading and
	 * unloading.
	 */
	UserLocationController.NewLocationReceiver newMessageReceiver = new UserLocationController.NewLocationReceiver() {
		@Override
		public void onNewLocation(String msg, boolean hasGps) {
			postGeo.setText(msg);
			if (hasGps) {
				geoImageView.setImageResource(R.drawable.geoflag_active);
			} else {
				geoImageView.setImageResource(R.drawable.geoflag);
			}
		}

		@Override
		public void onGpsInfo(String gpsInfo) {
			articleDraft.setLoc(gpsInfo);
		}
	};

	private void loadFromIntent() {
		Intent intent = this.getIntent();
		// The source index from the intent is kept only if it is below the enum size. For example,
		// an index equal to values().length skips loading entirely.
		if (PublishActivityFactory.getSource(intent) < PublishActivityFactory.AdminSource.values().length) {
			
			this.source = PublishActivityFactory.AdminSource.values()[PublishActivityFactory.getSource(intent)];
			String json = PublishActivityFactory.getJson(intent);
			
			switch (source) {
			case article_post:
				try {
					articleDraft = metaParser.toArticlePostDraft(json);
					// As in the saved-state path, post drafts cannot add images.
					adminAddImage.setVisibility(View.GONE);
				} catch (DataParserException e) {
				}
				break;
			case article:
				try {
					articleDraft = metaParser.toArticleDraft(json);
				} catch (DataParserException e) {
				}
				break;
			}
			
			imageController.setImageInfos(articleDraft.getImages());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful picker result clears the current images first, then the controller handles
		// every result, including camera ones.
		if (requestCode == PEEK_PICTURE_FLAG && resultCode == RESULT_OK) {
			imageController.clearImages(true);
		}
		imageController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		boolean saveDraft = trySave();
		if (!saveDraft)  super.finish();
	}

	private boolean textNotEmpty(AutoHideSoftInputEditView inputer) {
		return inputer != null && inputer.getText() != null && StringUtils.isNotBlank(inputer.getText().toString());
	}

	/**
	 * True when any of the three inputs holds non-blank text or the image controller has at least
	 * one image.
	 */
	private boolean hasInput() {
		return textNotEmpty(textInput) || textNotEmpty(titleInput) || textNotEmpty(noteInput) || !imageController.isEmpty();
	}

	/**
	 * Closes the side menu if it is open, copies the views into the draft and shows the save
	 * dialog. Returning true tells finish not to close yet.
	 */
	private boolean trySave() {
		if (hasInput() && articleDraft != null) {
			if (super.menu.isMenuShowing())
				super.menu.toggle();
			Draft draft = updateDraft();
			initSaveDraftDialog(zhiyueApplication.getDraftManager(), draft);
			return true;
		} else {
			return false;
		}
	}

	private void initSaveDraftDialog(final DraftManager draftManager, final Draft draft) {
		// Item 0 saves then finishes, item 1 finishes without saving, item 2 only dismisses and
		// leaves the activity open. Every choice dismisses the dialog.
		final CharSequence[] items = { getString(R.string.btn_save_draft), getString(R.string.btn_delete),
				getString(R.string.btn_cancel) };

		android.app.Dialog cuttListDialog = CuttListDialog.createDialog(getActivity(), getLayoutInflater(),
				getString(R.string.btn_draft_next), items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							draftSave(draftManager, draft);
							PublishActivity.super.finish();
							break;
						case 1:
							PublishActivity.super.finish();
							break;
						}
						dialog.dismiss();
					}
				});

		cuttListDialog.show();
	}

	/**
	 * The draft is added on the calling thread, written out on a background thread, and the notice
	 * appears on the main thread after the write ends.
	 */
	protected void draftSave(final DraftManager draftManager, final Draft draft) {
		draftManager.addDraft(draft);

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				draftManager.flush();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Notice.notice(getActivity(), "草稿已保存");
			}
		}.execute();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		
		// The column and tag are remembered before validation, so a post that fails validation
		// still updates them.
		String clipId = clipSpinner.getClipId();
		if (StringUtils.isNotBlank(clipId)) {
			((ZhiyueApplication) getApplication()).getUserSettings()
					.setLastPublishClip(zhiyueModel.getUser().getId(), clipId);
		}
		
		String clipTagId = clipTagSpinner.getClipTagId();
		if (StringUtils.isNotBlank(clipTagId)) {
			((ZhiyueApplication) getApplication()).getUserSettings().setLastPublishClipTag(
					zhiyueModel.getUser().getId(), clipTagId);
		}
		
		// A null result means checkText failed and has already shown its notice. Otherwise the
		// draft is the synced articleDraft itself.
		final ArticleDraft draft = deliever(false);
		if (draft == null)
			return;

		if (!zhiyueApplication.getSystemManager().netWorkable()) {
			notice(R.string.error_network_disable);
			return;
		}
		
		// show reports whether the score dialog appeared. If it did, its callback finishes the
		// activity. If not, finish runs after the upload starts. The upload is started either way.
		boolean showDialog = new FirstOperationScoreDialog(getActivity(), FirstOperationScoreDialog.OperationType.POST,
				new ScoreDialog.Callback() {
					@Override
					public void handle() {
						PublishActivity.super.finish();
					}
				}).show(null, null);
		
		switch (source) {
		case article_post:
			new DraftUploaderTask(zhiyueModel, draft, this, zhiyueApplication.getDraftManager(),
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE), false,
					zhiyueApplication.getSystemManager(), new DraftUploaderTask.Callback() {

						// Nothing happens after an article-post upload, so failures here show no
						// notice.
						@Override
						public void onPostExecute(boolean success, ActionMessage actionMessage) {
						}

						@Override
						public ActionMessage upload() throws HttpException, DataParserException {
							ArticlePostDraft postDraft = (ArticlePostDraft) draft;
							// Each image is appended as an inline tag. For example, paths a and b
							// give "[image=a]\n[image=b]\n" after the post text. The result is
							// sent with the contrib id through confirmContrib.
							String inlineImage = "";
							List<ImageDraftImpl> images = postDraft.getImages();
							if (images != null) {
								for (ImageDraftImpl image : images) {
									inlineImage += "[image=" + image.getPath() + "]\n";
								}
							}
							ActionMessage result = zhiyueModel.confirmContrib(
									postDraft.getContribId(), 
									postDraft.getClipId(), 
									postDraft.getTitle(), 
									postDraft.getPostText()+inlineImage, 
									postDraft.getNote(), 
									postDraft.getTagId());
							return result;
						}

					}).execute();
			break;
		case article:
			new DraftUploaderTask(zhiyueModel, draft, this, zhiyueApplication.getDraftManager(),
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE), false,
					zhiyueApplication.getSystemManager(), new DraftUploaderTask.Callback() {

						@Override
						public void onPostExecute(boolean success, ActionMessage actionMessage) {
							// The failure notice shortens long titles. For example, a 14-character
							// title becomes its first 10 characters plus "...".
							if (!success) {
								String title = draft.getTitle();
								if (title.length() > 10) {
									title = title.substring(0, 10) + "...";
								}
								notice(String.format(getString(R.string.error_upload_failed), title));
							}
						}

						@Override
						public ActionMessage upload() throws HttpException, DataParserException {
							// A non-null result from uploadAndGenText is returned as is and
							// postArticle is skipped. Otherwise the helper's image text is
							// appended and its image ids are sent. draft and articleDraft refer to
							// the same object here.
							DraftImageUploadHelper imageHelper = new DraftImageUploadHelper();
							ActionMessage result = imageHelper.uploadAndGenText(zhiyueModel, draft.getImages());
							if (result == null) {
								result = zhiyueModel.postArticle(draft.getPostText() + imageHelper.imageText,
										imageHelper.imageId, articleDraft.getClipId(), draft.getTitle(), articleDraft.getNote(),
										draft.getLoc(), draft.getTarget(), 0, draft.getTagId());
							}
							return result;
						}
					}).execute();
			break;
		}
		
		if (!showDialog) {
			super.finish();
		}
	}

	/**
	 * Checks run in order and the first failure shows its notice and returns false: a column is
	 * chosen, a sub-column when the column requires one, content not blank, title not blank,
	 * content at most 10000 characters, title at most 50. For example, a 51-character title fails
	 * the last check.
	 */
	private boolean checkText() {
		if (StringUtils.isBlank(clipSpinner.getClipId())) {
			notice("未选择栏目");
			return false;
		}
		
		if (clipSpinner.getClipIsNoneAll() && StringUtils.isBlank(clipTagSpinner.getClipTagId())) {
			notice("未选择二级栏目");
			return false;
		}
		
		if (StringUtils.isBlank(textInput.getText().toString())) {
			notice("内容为空");
			return false;
		}

		if (StringUtils.isBlank(titleInput.getText().toString())) {
			notice("标题为空");
			return false;
		}

		if (textInput.getText().toString().length() > 10000) {
			notice("内容长度不能大于1万字");
			return false;
		}

		if (titleInput.getText().toString().length() > 50) {
			notice("标题长度不能大于50字");
			return false;
		}

		return true;
	}

	/**
	 * Copies the views into articleDraft and returns it, which is null when no draft was loaded.
	 * The note is written only when non-blank, so clearing it keeps the old note. The location is
	 * left to the GPS receiver.
	 */
	private ArticleDraft updateDraft() {
		String posttext = textInput.getText().toString();
		String title = titleInput.getText().toString();
		String note = noteInput.getText().toString();
		if (articleDraft != null) {
			articleDraft.setImages(imageController.getImageInfos());
			articleDraft.setPostText(posttext);
			articleDraft.setTitle(title);
			articleDraft.setClipId(clipSpinner.getClipId());
			articleDraft.setClipName(clipSpinner.getClipName());
			articleDraft.setTagId(clipTagSpinner.getClipTagId());
			articleDraft.setTagName(clipTagSpinner.getClipTagName());
			if(StringUtils.isNotBlank(note))
				articleDraft.setNote(note);
		}
		return articleDraft;
	}

	/**
	 * With saveOnly, the draft is added and the notice shows at once, while the write-out runs in
	 * the background.
	 */
	protected ArticleDraft deliever(boolean saveOnly) {
		if (!checkText())
			return null;

		final ArticleDraft draft = updateDraft();

		final DraftManager draftManager = zhiyueApplication.getDraftManager();
		if (saveOnly) {
			draftManager.addDraft(draft);
			notice("草稿已保存");

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					draftManager.flush();
					return null;
				}
			}.execute();
		}
		return draft;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Syncs the draft first. The source is saved by type, ArticlePostDraft as article_post and
		// anything else as article, matching what loadFromSaved reads. A serialization error
		// stores none of the three keys.
		updateDraft();
		try {
			String articleDraftJson = JsonWriter.writeValue(articleDraft);
			String selectedImageJson = JsonWriter.writeValue(imageController.getImageInfos());
			String draftSource = articleDraft instanceof ArticlePostDraft ? PublishActivityFactory.AdminSource.article_post.name() : PublishActivityFactory.AdminSource.article.name();
			
			outState.putString(BOUNDLE_ARTICLE_DRAFT, articleDraftJson);
			outState.putString(BOUNDLE_SELECTED_IMAGE_INFO, selectedImageJson);
			outState.putString(BOUNDLE_SOURCE_DRAFT, draftSource);
		} catch (JsonFormaterException e) {
		}
		super.onSaveInstanceState(outState);
	}
}
