/*
 * Runs a screen for composing a post: a title, body text, up to nine images, a column and sub-tag
 * chosen by two spinners, a location and optional contact details. All of this is gathered in one
 * TougaoDraft, which onCreate fills from saved instance state, from JSON in the launching intent,
 * or from a server fetch when the draft names an existing item but carries no content. updateDraft
 * copies the widgets back into that draft before it is saved, validated for posting, or written to
 * the state bundle. The header's right button validates and hands the draft to DraftUploaderTask.
 * finish is overridden so that leaving with unsaved input first offers to store the draft through
 * DraftManager.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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
import com.dormevio.zhiyue.android.model.meta.article.ArticleEditText;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.user.User;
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
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.vip.FirstOperationScoreDialog;
import com.dormevio.zhiyue.android.view.ayncio.ArticleEditTextLoaderTask;
import com.dormevio.zhiyue.android.view.ayncio.ContactTask;
import com.dormevio.zhiyue.android.view.ayncio.DraftUploaderTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRefresher;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.BadgeView;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;

import org.apache.http.HttpException;

/**
 * Lays out and fills its widgets in onCreate, and holds the draft being edited in tougaoDraft,
 * which stays null if the intent JSON could not be parsed.
 */
public class TougaoActivity extends FrameActivity implements FrameActivity.FrameHeader2btn  {

	/**
	 * Bundle keys shared by onSaveInstanceState and loadFromSaved; the two methods must keep using
	 * the same keys.
	 */
	private static final String BOUNDLE_SELECTED_IMAGE_INFO = "selected_image_info";
	private static final String BOUNDLE_ARTICLE_DRAFT = "article_draft";
	private static final String BOUNDLE_IS_FORUM_DRAFT = "is_forum_draft";
	
	ClipSpinner clipSpinner;
	
	ClipTagSpinner clipTagSpinner;
	
	LinearLayout imageList;
	
	UserLocationController locationController;
	AutoHideSoftInputEditView titleInput;
	AutoHideSoftInputEditView textInput;
	View adminAddImage;
	DraftImageController imageController;
	
	User user;
	TextView postGeo;
	ImageView geoImageView;

	BadgeRefreshable badgeRefreshable;
	/**
	 * Set when the chosen column's show type is FORUM or TRADE_FORUM, or when restored from the
	 * bundle; it swaps the header and agreement texts and makes updateDraft set the forum name on
	 * the draft.
	 */
	boolean isForumDraft = false;
	/**
	 * 1 when contact details are shown and should be sent with the post, 0 otherwise;
	 * initContactInfo sets it, and updateDraft and postArticle read it.
	 */
	int useContact = 0;
	
	TextView textClipName;
	TextView textTagName;
	String lastClipId;
	String lastClipTagId;
	MetaParser metaParser;

	TougaoDraft tougaoDraft;
	ZhiyueModel zhiyueModel;
	ZhiyueApplication zhiyueApplication;
	
	int MAX_WIDTH;
	int MAX_HEIGHT;
	
	/**
	 * Passed to DraftImageController as the most images one draft may hold.
	 */
	static final int MAX_IMAGE_COUNT = 9;

	/**
	 * Request codes; onActivityResult tells replies apart by these, and the two picture codes are
	 * also given to the image controller.
	 */
	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;
	static final int INSERT_ORDER = 3;
	static final int VIEW_ORDER = 4;
	static final int EDIT_CONTACT = 5;
	

	/**
	 * Continues navigation after a bind or login screen returns: status 1 opens the post screen,
	 * status 2 shows a notice that login is required, and any other status does nothing.
	 */
	public static void onBindSnsActivityResult(final Context context,
			final int status, final IMenuAction ac) {
		if (status == 1) {
			ac.gotoTougao();
		} else if (status == 2) {
			Notice.notice(context, "必须登录才允许进入");
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.post_new_v4);
		initSlidingMenu();
		// Passing 0 sets the sliding menu's touch mode for the content area; the menu is still
		// opened and closed through menu.toggle in trySave.
		menu.setTouchModeAbove(0);
		
		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		user = zhiyueModel.getUser();
		
		metaParser = new MetaParser(new JsonParser());
		geoImageView = (ImageView) findViewById(R.id.geoflag);
		postGeo = (TextView) findViewById(R.id.post_geo);
		
		MAX_WIDTH = zhiyueModel.getMaxWidthPixels();
		// The height keeps a 4:3 ratio and divides before it multiplies, so a width of 1081 gives
		// 1081/4 = 270, then 270*3 = 810.
		MAX_HEIGHT = (MAX_WIDTH / 4) * 3;

		adminAddImage = findViewById(R.id.btn_add_img);
		
		textInput = (AutoHideSoftInputEditView) findViewById(R.id.post_content);
		titleInput = (AutoHideSoftInputEditView) findViewById(R.id.post_title);

		Spinner postClip = (Spinner) findViewById(R.id.post_clip);
		lastClipId = ((ZhiyueApplication) getApplication()).getUserSettings()
				.getLastPublishClip(zhiyueModel.getUserId());
		clipSpinner = new ClipSpinner(postClip, zhiyueModel.getAppClips(), new ClipSpinner.ClipCallback() {

			@Override
			public boolean filter(ClipMeta meta) {
				// Because && binds tighter than ||, this returns true when the sub type is not
				// NO_SUB, or contrib is 0, or contrib is not 1 and the type is not normal. For
				// example, a NO_SUB column with contrib 1 gives false whatever its type, and one
				// with contrib 2 and a non-normal type gives true.
				return !ClipMeta.toSubType(meta.getSub()).equals(ClipMeta.SubType.NO_SUB)
						|| meta.getContrib() == 0
						|| meta.getContrib() != 1
						&& meta.getType() != ClipMeta.ColumnType.normal.ordinal();
			}
		});
		clipSpinner.setAdapter(new ClipSpinAdapter(this,
				android.R.layout.simple_spinner_item,
				clipSpinner.getClipArray(), getLayoutInflater(),
				getResources(), postClip, true));
		// Preselects the column this user published to last; loadFromIntent, loadFromSaved or
		// reloadData may move the selection afterwards.
		clipSpinner.setClipPos(lastClipId);
		
		
		textClipName = (TextView) findViewById(R.id.text_clip_name);

		Spinner postClipTag = (Spinner) findViewById(R.id.post_clip_tag);
		textTagName = (TextView) findViewById(R.id.text_tag_name);
		clipTagSpinner = new ClipTagSpinner(this, postClipTag, zhiyueModel.getAppClips());
		// The tag spinner can only offer tags once a column is known, so it stays unclickable
		// until a column id exists.
		if (StringUtils.isNotBlank(lastClipId)) {
			clipTagSpinner.setClickable(true);
			clipTagSpinner.setClipId(clipSpinner.getClipId(),true,clipSpinner.getClipIsNoneAll());
			lastClipTagId = ((ZhiyueApplication) getApplication()).getUserSettings()
			.getLastPublishClipTag(zhiyueModel.getUser().getId());
			clipTagSpinner.setClipTagPos(lastClipTagId);
		}else{
			clipTagSpinner.setClickable(false);
		}

		imageList = (LinearLayout) findViewById(R.id.post_img_holder);
		// The image controller has to exist before loadFromSaved or loadFromIntent runs below,
		// because both hand it image infos.
		imageController = new DraftImageController(this,
				zhiyueApplication.getSystemManager(),
				zhiyueApplication.createScopedImageFetcher(), imageList, adminAddImage,
				TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG, false,
				MAX_IMAGE_COUNT, null);

		TextView agreement = (TextView) findViewById(R.id.bind_sns_agree);
		agreement.setText(Html
				.fromHtml("投稿表明您同意<font color='#0000FF'><u>《使用协议》</u></font>"));
		agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				InternalBrowserFactory.start(getActivity(), "使用协议",
						"http://publisher.example/app/mp", false, false,
						null, true);
			}
		});
		
		// A restored instance rebuilds everything from the bundle; a fresh one reads the intent
		// and may have to fetch the draft's content from the server.
		if (savedInstanceState != null) {
			loadFromSaved(savedInstanceState);
			reloadData();
		} else {
			loadFromIntent();
			// The submit button stays disabled until the fetch returns, so a half-loaded draft
			// cannot be posted.
			if (isNeedQueryContribDraftForUpdate()) {
				setLoading(true);
				new ArticleEditTextLoaderTask(
						((ZhiyueApplication) getApplication()).getZhiyueModel()).getArticleEditText(tougaoDraft.getItemId(),
								new ArticleEditTextLoaderTask.Callback() {

							@Override
							public void onBegin() {
								
							}

							@Override
							public void handle(Exception ex,
									ArticleEditText message) {
								setLoading(false);
								// On failure the draft keeps its empty title and text, and only a
								// notice is shown.
								if (ex != null || message == null) {
									notice(R.string.error_query_data_failed);
								} else {
									// The fetched text and title are written into the draft as
									// well as into the inputs, so a save before any edit still
									// holds them.
									tougaoDraft.setPostText(message.getText());
									tougaoDraft.setTitle(message.getTitle());
									
									if (StringUtils.isNotBlank(message.getText())) {
										textInput.setText(message.getText());
									}
									if (StringUtils.isNotBlank(message.getTitle())) {
										titleInput.setText(message.getTitle());
									}
									if (message.getImageIds() != null) {
										// Each image id from the server is added as a remote
										// image, after any images already set from the intent.
										for (String s : message.getImageIds()) {
											imageController.addRemoteImage(s);
										}
									}
									
									if (message.getContact() != null) {
										initContactInfo(true,
												message.getContact().getName(),
												message.getContact().getAddress(),
												message.getContact().getPhone());
									} else {
										initContactInfo(false, "", "", "");
									}
									
									
								}
							}
						});
			}else{
				reloadData();
				// The contact section is shown filled only when the stored contact has a non-blank
				// name; otherwise the "insert contact" entry is shown.
				if(tougaoDraft.getContact() != null){
					initContactInfo(StringUtils.isNotBlank(tougaoDraft.getContact().getName()), tougaoDraft.getContact().getName(),
							tougaoDraft.getContact().getAddress(), tougaoDraft.getContact().getPhone());
				}else{
					initContactInfo(false, "", "", "");
				}
			}
		}
		
		// Runs after the loaders so the labels reflect whatever selection they left on the
		// spinners.
		initClipAndTagText(postClip, postClipTag);
		
		postClip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	// Changes are ignored when the column spinner view is not clickable, so the tag
            	// spinner keeps the tag set from the intent.
            	if (postClip.isClickable()) {
            		if (StringUtils.isNotBlank(clipSpinner.getClipId())) {
            			clipTagSpinner.setClickable(true);
            			clipTagSpinner.setClipId(clipSpinner.getClipId(),true,clipSpinner.getClipIsNoneAll());
            			// The last used tag is restored only when the user comes back to the last
            			// used column, because tag ids belong to one column.
            			if (StringUtils.equals(clipSpinner.getClipId(),lastClipId)) {
            				clipTagSpinner.setClipTagPos(lastClipTagId);
            			}
            		}else{
            			clipTagSpinner.setClickable(false);
            			clipTagSpinner.clear();
            		}
            		reloadClipText();
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            	clipTagSpinner.setClickable(false);
            	clipTagSpinner.clear();
            	
            	textClipName.setText("");
    			textTagName.setText("");
    			findViewById(R.id.lay_tag_info).setVisibility(View.GONE);
            }

        });
		
		postClipTag.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            		reloadTagText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
    			textTagName.setText("");
    			findViewById(R.id.lay_tag_info).setVisibility(View.GONE);
            }

        });

		View geoField = findViewById(R.id.geo_field);
		locationController = new UserLocationController(this,
				zhiyueApplication.getSystemManager(), newMessageReceiver);

		geoField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Tapping toggles location: it starts GPS when the draft has no location yet and
				// stops it when one is set. onGpsInfo fills the draft's location, so tougaoDraft
				// must not be null here.
				if (StringUtils.isBlank(tougaoDraft.getLoc())) {
					locationController.loadGps();
				} else {
					locationController.unloadGps();
				}
			}
		});
		// Location lookup starts as soon as the screen opens.
		locationController.loadGps();
		
		findViewById(R.id.order_insert_root).setVisibility(View.GONE);
		
		// Any touch-down on the body hides the keyboard; returning false lets the touch reach the
		// views underneath.
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							ViewUtils.hideSoftInputMode(v,getApplicationContext(), true);
						}
						return false;
					}
				});
	}

	/**
	 * True only for a draft that names an existing item but has no title, no text and no images.
	 * For example, an intent carrying just an item id makes onCreate fetch that item's text and
	 * images instead of showing an empty form.
	 */
	private boolean isNeedQueryContribDraftForUpdate() {
		return tougaoDraft != null
				&& StringUtils.isNotBlank(tougaoDraft.getItemId())
				&& StringUtils.isBlank(tougaoDraft.getTitle())
				&& StringUtils.isBlank(tougaoDraft.getPostText())
				&& (tougaoDraft.getImages() == null || tougaoDraft.getImages()
						.size() == 0);
	}

	private void reloadClipText() {
		textClipName.setText(clipSpinner.getClipName());
	}
	
	/**
	 * The tag info row is shown only when the spinner reports a tag; its label is updated either
	 * way.
	 */
	private void reloadTagText() {
		textTagName.setText(clipTagSpinner.getClipTagName());
		if (clipTagSpinner.haveClipTag()) {
			findViewById(R.id.lay_tag_info).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.lay_tag_info).setVisibility(View.GONE);
		}
	}
	
	private void initClipAndTagText(Spinner postClip,Spinner postClipTag){
		if (postClip.getSelectedItem() != null) {
			reloadClipText();
		}else{
			textClipName.setText("");
		}
		if (postClipTag.getSelectedItem() != null) {
			reloadTagText();
		}else{
			textTagName.setText("");
			findViewById(R.id.lay_tag_info).setVisibility(View.GONE);
		}
	}

	/**
	 * Receives location updates: the text goes to the label, the icon marks whether it came from
	 * GPS, and the GPS string is stored on the draft so it is sent with the post.
	 */
	UserLocationController.NewLocationReceiver newMessageReceiver = new UserLocationController.NewLocationReceiver() {
		@Override
		public void onNewLocation(String msg, boolean isGPS) {
			postGeo.setText(msg);
			if (isGPS) {
				geoImageView.setImageResource(R.drawable.geoflag_active);
			} else {
				geoImageView.setImageResource(R.drawable.geoflag);
			}
		}

		@Override
		public void onGpsInfo(String loc) {
			tougaoDraft.setLoc(loc);
		}
	};

	/**
	 * While loading, the submit button is disabled and hidden, the contact entry is disabled, and
	 * the header progress is shown; passing false reverses all of these.
	 */
	private void setLoading(boolean isLoading){
		findViewById(R.id.btn_header_right_0).setEnabled(!isLoading);
		if (isLoading) {
			findViewById(R.id.btn_header_right_0).setVisibility(View.INVISIBLE);
		}else{
			findViewById(R.id.btn_header_right_0).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.text_insert_contact).setEnabled(!isLoading);
		if (isLoading) {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.header_progress).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Switches the contact area between two states: with no contact it shows the "insert" entry
	 * and sets useContact to 0, and with a contact it shows the three values and sets useContact
	 * to 1. Both entries open the contact editor with EDIT_CONTACT, and its reply comes back
	 * through onActivityResult.
	 */
	private void initContactInfo( boolean contactItemIsNotBlank, String contactItemName, String contactItemAddress,
			String contactItemTel) {
		if (!contactItemIsNotBlank) {
			useContact = 0;
			findViewById(R.id.text_insert_contact).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_contact).setVisibility(View.GONE);
			findViewById(R.id.text_insert_contact).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					TougaoContactEditActivity.start(getActivity(), EDIT_CONTACT);
				}
			});
			// ContactTask is started with a null argument here; its result is not used in this
			// class.
			new ContactTask(zhiyueModel).getContact(null);
		}else{
			useContact = 1;
			findViewById(R.id.text_insert_contact).setVisibility(View.GONE);
			findViewById(R.id.lay_contact).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.text_contact_name)).setText(contactItemName);
			((TextView)findViewById(R.id.text_contact_address)).setText(contactItemAddress);
			((TextView)findViewById(R.id.text_contact_tel)).setText(contactItemTel);
			findViewById(R.id.lay_contact).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					TougaoContactEditActivity.start(getActivity(), true, EDIT_CONTACT);
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds a badge next to the left header button showing how many drafts failed to send. It is
	 * visible only when that count is above zero and is offset by 1.5 banner button sizes, so a
	 * 40px button gives a 60px margin.
	 */
	private BadgeRefreshable initBadgeRefresher(View btnHeaderLeft) {
		int cnt = zhiyueApplication.getDraftManager().getFailed();
		BadgeView badge = ViewUtils.makeBadge(getBaseContext(),
				(View) btnHeaderLeft.getParent(),
				ViewUtils.badgeNumberBuilder(cnt));
		badge.setBadgePosition(2);
		badge.setBadgeMargin(
				(int) (getResources().getDimensionPixelSize(
						R.dimen.banner_btn_size) * 1.5), 0);
		if (cnt > 0)
			badge.show();
		else
			badge.hide();
		return new BadgeRefresher(badge);
	}

	/**
	 * Pushes the draft's text, title and images into the views. Blank values leave the inputs as
	 * they were, and the draft's column is applied only when the intent did not name one, because
	 * an intent column wins.
	 */
	private void reloadData() {
		String title = null;
		String text = null;

		if (tougaoDraft != null) {
			text = tougaoDraft.getPostText();
			title = tougaoDraft.getTitle();
			imageController.reload();
		}

		if (StringUtils.isNotBlank(text)) {
			textInput.setText(text);
		}

		if (StringUtils.isNotBlank(title)) {
			titleInput.setText(title);
		}
		
		if (!PublishActivityFactory.hasClipId(getIntent()) && tougaoDraft != null) {
			String clipId = tougaoDraft.getTarget();
			if (StringUtils.isNotBlank(clipId)) {
				clipSpinner.setClipPos(clipId);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (locationController != null)
			locationController.destory();

		// Unregisters the badge refresher from the application so it is not updated after this
		// screen is gone.
		zhiyueApplication.removeBadgeUpdateRefreshable(badgeRefreshable,
				BadgeRequestFactory.Type.draft);

		super.onDestroy();
	}

	/**
	 * Restores the draft, the image list and the forum flag written by onSaveInstanceState. A
	 * blank or unparsable value is skipped and leaves the field as it was.
	 */
	private void loadFromSaved(Bundle savedInstanceState) {
		String saveJson = savedInstanceState
				.getString(BOUNDLE_ARTICLE_DRAFT);
		if (StringUtils.isNotBlank(saveJson)) {
			try {
				tougaoDraft = metaParser.toTougaoDraft(saveJson);
			} catch (DataParserException e) {}
		}

		String imageJson = savedInstanceState.getString(BOUNDLE_SELECTED_IMAGE_INFO);
		if (StringUtils.isNotBlank(imageJson)) {
			try {
				imageController.setImageInfos(
						this.metaParser.toLocalImgInfos(imageJson));
			} catch (DataParserException e) {}
		}

		isForumDraft = savedInstanceState.getBoolean(BOUNDLE_IS_FORUM_DRAFT, false);
		if (isForumDraft) {
			((TextView) findViewById(R.id.header_title))
					.setText(R.string.title_activity_newpost_forum);
			TextView agreement = (TextView) findViewById(R.id.bind_sns_agree);
			agreement.setText(Html
					.fromHtml("发帖表明您同意<font color='#0000FF'><u>《使用协议》</u></font>"));
		}
		
		// This line calls getContact() on the restored draft directly, so it relies on the draft
		// having been restored with a contact.
		initContactInfo(StringUtils.isNotBlank(tougaoDraft.getContact().getName()), tougaoDraft.getContact().getName(),
				tougaoDraft.getContact().getAddress(), tougaoDraft.getContact().getPhone());
		
		// A column or tag fixed by the intent is applied again and locked, just as on a fresh
		// start.
		if (PublishActivityFactory.hasClipId(getIntent())) {
			String clipId = PublishActivityFactory.getClipId(getIntent());
			if (StringUtils.isNotBlank(clipId)) {
				clipSpinner.setClipPos(clipId);
				clipTagSpinner.setClipId(clipSpinner.getClipId(),true,clipSpinner.getClipIsNoneAll());
				clipSpinner.setClickable(false);
				
				findViewById(R.id.lay_clip_tag_info).setVisibility(View.VISIBLE);
				findViewById(R.id.lay_clip_tag_selector).setVisibility(View.GONE);

			}else{
				findViewById(R.id.lay_clip_tag_info).setVisibility(View.GONE);
				findViewById(R.id.lay_clip_tag_selector).setVisibility(View.VISIBLE);
			}
		}
		if (PublishActivityFactory.hasTagId(getIntent())) {
			String tagId = PublishActivityFactory.getTagId(getIntent());
			if (StringUtils.isNotBlank(tagId)) {
				clipTagSpinner.setClipTagPos(tagId);
				clipTagSpinner.setClickable(false);
			}
		}
	}
	
	/**
	 * Parses the draft from the intent's JSON, then picks the column and tag: values in the intent
	 * win and lock their spinners, and otherwise the draft's target and tag id are used. If
	 * parsing fails, the draft and images stay unset.
	 */
	private void loadFromIntent() {
		Intent intent = getIntent();
		String direction = PublishActivityFactory.getJson(intent);
		try {
			
			tougaoDraft = metaParser.toTougaoDraft(direction);
			imageController.setImageInfos(tougaoDraft.getImages());
		} catch (DataParserException e) { }
		String clipId = "";
		if (PublishActivityFactory.hasClipId(intent)) {
			clipId = PublishActivityFactory.getClipId(intent);
			// A blank column id in the intent shows the selector instead of the fixed info row, so
			// the user must pick a column.
			if (StringUtils.isNotBlank(clipId)) {
				clipSpinner.setClipPos(clipId);
				clipTagSpinner.setClipId(clipSpinner.getClipId(),true,clipSpinner.getClipIsNoneAll());
				clipSpinner.setClickable(false);
				
				findViewById(R.id.lay_clip_tag_info).setVisibility(View.VISIBLE);
				findViewById(R.id.lay_clip_tag_selector).setVisibility(View.GONE);
			}else{
				findViewById(R.id.lay_clip_tag_info).setVisibility(View.GONE);
				findViewById(R.id.lay_clip_tag_selector).setVisibility(View.VISIBLE);
			}
		}else if(tougaoDraft != null){
			clipId = tougaoDraft.getTarget();
		}
		String tagId = "";
		if (PublishActivityFactory.hasTagId(intent)) {
			tagId = PublishActivityFactory.getTagId(intent);
			clipTagSpinner.setClipTagPos(tagId);
			clipTagSpinner.setClickable(false);
		}else if(tougaoDraft != null){
			tagId = tougaoDraft.getTagId();
		}

		ClipMeta clip = null;
		if (StringUtils.isNotBlank(clipId)) {
			clip = zhiyueModel.getAppClips().getClip(clipId);
		}
		
		// The column's template decides the show type; a forum column turns on isForumDraft and
		// switches the header and agreement texts to the forum wording.
		if (clip != null) {
			CardLink.ShowType type = CardLink.ShowType.getType(clip.getTemplate(), zhiyueApplication.getDefaultShowType());
			if (type == CardLink.ShowType.FORUM || type == CardLink.ShowType.TRADE_FORUM) {
				isForumDraft = true;
				((TextView) findViewById(R.id.header_title))
						.setText(R.string.title_activity_newpost_forum);
				TextView agreement = (TextView) findViewById(R.id.bind_sns_agree);
				agreement.setText(Html
						.fromHtml("发帖表明您同意<font color='#0000FF'><u>《使用协议》</u></font>"));
			}
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hides the keyboard whenever a child screen returns, whichever request it was.
		ViewUtils.hideSoftInputMode(findViewById(R.id.body), getApplicationContext(), true);
		switch (requestCode) {
			case EDIT_CONTACT:
				if (data != null) {
					boolean contactItemIsNotBlank = TougaoContactEditActivity.getNeedContactForResult(data);
					String contactItemName = TougaoContactEditActivity.getContactNameForResult(data);
					String contactItemAddress = TougaoContactEditActivity.getContactAddressForResult(data);
					String contactItemTel = TougaoContactEditActivity.getContactTelForResult(data);
					initContactInfo(contactItemIsNotBlank, contactItemName, contactItemAddress, contactItemTel);
				}
				break;
			case VIEW_ORDER:
				
				break;
			case INSERT_ORDER:

				break;
			case PEEK_PICTURE_FLAG:
			case TAKE_PICTURE_FLAG:

				// A new gallery pick replaces the current images, so the old ones are cleared
				// before the controller adds the result. A camera result is added to the images
				// already there.
				if (requestCode == PEEK_PICTURE_FLAG
						&& resultCode == Activity.RESULT_OK) {
					// when new photos choosed, clear old status of image info
					imageController.clearImages(false);
				}
				imageController.onActivityResult(requestCode, resultCode, data);

				break;

			default:
				break;
		}

	}

	/**
	 * Leaving is intercepted: when trySave shows the save dialog, the real finish is left to the
	 * dialog's buttons, which call super.finish to avoid coming back here.
	 */
	@Override
	public void finish() {
		boolean saving = trySave();
		if (!saving) {
			super.finish();
		}
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		
		// The column and tag are remembered as the user's last choices before validation, so they
		// are kept even if posting is refused.
		String clipId = clipSpinner.getClipId();
		if (StringUtils.isNotBlank(clipId)) {
			((ZhiyueApplication) getApplication()).getUserSettings()
					.setLastPublishClip(zhiyueModel.getUser().getId(), clipId);
		}
		
		String clipTagId = clipTagSpinner.getClipTagId();
		if (StringUtils.isNotBlank(clipTagId)) {
			((ZhiyueApplication) getApplication()).getUserSettings()
			.setLastPublishClipTag(zhiyueModel.getUser().getId(), clipTagId);
		}
		
		final TougaoDraft draft = tryPost();
		if (draft == null) {
			return;
		}
		
		// A blocked user leaves the screen without posting and without the save dialog.
		if (VenderLoader.checkBlocked(zhiyueModel.getUser(), this)) {
			super.finish();
			return;
		}
		
		if (zhiyueApplication.getSystemManager().netWorkable() == false) {
			notice(R.string.error_network_disable);
			return;
		}

		new DraftUploaderTask(zhiyueModel, draft, this, zhiyueApplication.getDraftManager(),
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE), false,
				zhiyueApplication.getSystemManager(), new DraftUploaderTask.Callback() {
			@Override
			public void onPostExecute(boolean success, ActionMessage message) {
				// Uses the top activity because this screen has already finished by the time the
				// upload completes.
				Activity activity = ActivityManager.getInstance().getTopActivity();
				if (activity != null && success) {
					new FirstOperationScoreDialog(activity, FirstOperationScoreDialog.OperationType.POST, null).show(null, null);
				}
			}

			@Override
			public ActionMessage upload() throws HttpException, DataParserException {
				DraftImageUploadHelper imgHelper = new DraftImageUploadHelper();
				// Images are uploaded first. A non-null message from the helper is returned as is
				// and no article is sent; otherwise the helper's image text is appended to the
				// body.
				ActionMessage result = imgHelper.uploadAndGenText(zhiyueModel, draft.getImages());
				if (result == null) {
					// A draft with an item id updates that existing article with its contact
					// fields; a new draft is posted with its location, column, tag and useContact.
					if (StringUtils.isNotBlank(draft.getItemId())) {
						result = zhiyueModel.updateArticle(draft.getItemId(),
								draft.getTitle(),
								draft.getPostText() + imgHelper.imageText,
								draft.getContact().getName(), draft.getContact().getAddress(), draft.getContact().getPhone());
					} else {
						result = zhiyueModel.postArticle(
								draft.getPostText() + imgHelper.imageText,
								imgHelper.imageId,
								"0",
								draft.getTitle(), "", draft.getLoc(),
								draft.getTarget(),useContact,draft.getTagId());
					}
					
				}
				return result;
			}
		}).execute();
		// Called right after the task starts so the upload goes on in the background, and super is
		// used so no save dialog appears.
		super.finish();
	}

	/**
	 * True only for a non-null input whose text is not blank.
	 */
	private boolean textNotEmpty(AutoHideSoftInputEditView inputer) {
		if (inputer == null) {
			return false;
		}

		if (inputer.getText() == null) {
			return false;
		}

		if (StringUtils.isNotBlank(inputer.getText().toString())) {
			return true;
		}

		return false;
	}

	/**
	 * Any non-blank text, any non-blank title or at least one image counts as input worth offering
	 * to save.
	 */
	private boolean hasInput() {
		return textNotEmpty(textInput) || textNotEmpty(titleInput)
				|| !imageController.isEmpty();
	}

	/**
	 * Returns false when there is nothing to save or no draft, so finish closes at once. Otherwise
	 * it closes the side menu, updates the draft from the widgets, shows the dialog and returns
	 * true.
	 */
	private boolean trySave() {
		if (!hasInput() || tougaoDraft == null) {
			return false;
		}

		if (menu.isMenuShowing()) {
			menu.toggle();
		}

		DraftManager draftManager = zhiyueApplication.getDraftManager();
		Draft draft = updateDraft();

		initSaveDraftDialog(draftManager, draft);

		return true;
	}

	private void initSaveDraftDialog(final DraftManager draftManager,
			final Draft draft) {
		// The dialog item indices 0, 1 and 2 match the cases in onClick: save, discard and cancel.
		final CharSequence[] items = { getString(R.string.btn_save_draft),
				getString(R.string.btn_delete),getString(R.string.btn_cancel) };

		CuttListDialog.createDialog(getActivity(),
				getLayoutInflater(), getString(R.string.btn_draft_next), items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							draftSave(draftManager, draft);
							TougaoActivity.super.finish();
							break;
						// Discarding closes the screen without adding the draft to DraftManager.
						case 1: // delete
							TougaoActivity.super.finish();
							break;
						// Cancel only dismisses the dialog, and the user keeps editing.
						case 2:
							break;
						}
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * The draft is added to the manager at once, while the flush to storage runs on a background
	 * thread; the "saved" notice appears on the UI thread only after the flush finishes.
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
	
	/**
	 * Checks run in order and stop at the first failure with a notice: a column is required, a tag
	 * is required when the column reports getClipIsNoneAll, the title must be non-blank and at
	 * most 50 characters, and the body at most 10000. A post with empty text is accepted if it has
	 * at least one image.
	 */
	private boolean postContentValid() {
		if (StringUtils.isBlank(clipSpinner.getClipId())) {
			notice("未选择栏目");
			return false;
		}
		
		if (clipSpinner.getClipIsNoneAll() && StringUtils.isBlank(clipTagSpinner.getClipTagId())) {
			notice("未选择二级栏目");
			return false;
		}

		String title = titleInput.getText().toString();
		if (StringUtils.isBlank(title)) {
			notice("标题为空");
			return false;
		}

		if (title.length() > 50) {
			notice("标题长度不能大于50字");
			return false;
		}

		String content = textInput.getText().toString();

		if (content.length() > 10000) {
			notice("内容长度不能大于1万字");
			return false;
		}

		if (!StringUtils.isBlank(content) || !imageController.isEmpty()) {
			return true;
		}

		notice("内容为空");
		return false;
	}

	/**
	 * Copies every widget into the existing draft object and returns that same object, or null
	 * when there is no draft. Callers save, post or serialize what it returns.
	 */
	private TougaoDraft updateDraft() {
		String postText = textInput.getText().toString();
		String title = titleInput.getText().toString();

		if (tougaoDraft != null) {
			tougaoDraft.setImages(imageController.getImageInfos());
			tougaoDraft.setPostText(postText);
			tougaoDraft.setTitle(title);
			String clipId = clipSpinner.getClipId();
			tougaoDraft.setTarget(clipId);
			tougaoDraft.setClipName(clipSpinner.getClipName());
			tougaoDraft.setTagId(clipTagSpinner.getClipTagId());
			tougaoDraft.setTagName(clipTagSpinner.getClipTagName());
			// With useContact at 1 the contact is read from the three shown text views; with 0 it
			// is blanked rather than removed, so getContact() is not null afterwards.
			if(useContact == 1){
				String name = ((TextView)findViewById(R.id.text_contact_name)).getText().toString();
				String address = ((TextView)findViewById(R.id.text_contact_address)).getText().toString();
				String tel = ((TextView)findViewById(R.id.text_contact_tel)).getText().toString();
				if(tougaoDraft.getContact() == null){
					tougaoDraft.setContact(new Contact("", name, address, tel));
				}else{
					tougaoDraft.getContact().setName(name);
					tougaoDraft.getContact().setAddress(address);
					tougaoDraft.getContact().setPhone(tel);
				}
			}else{
				if(tougaoDraft.getContact() == null){
					tougaoDraft.setContact(new Contact("", "", "", ""));
				}else{
					tougaoDraft.getContact().setName("");
					tougaoDraft.getContact().setAddress("");
					tougaoDraft.getContact().setPhone("");
				}
			}

			if (isForumDraft) {
				tougaoDraft.setName(getString(R.string.post_forum_name));
			}
		}
		return tougaoDraft;
	}
	
	protected TougaoDraft tryPost() {
		if (!postContentValid()) {
			return null;
		}

		return updateDraft();
	}
 
	/**
	 * Saves the draft, the selected images and the forum flag
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Brings the draft up to date first so the bundle holds the current input. If writing the
		// JSON fails, no keys are stored and loadFromSaved skips the blank values.
		updateDraft();
		try {
			String newValue = JsonWriter.writeValue(tougaoDraft);
			String imagesString = JsonWriter.writeValue(imageController
					.getImageInfos());

			outState.putString(BOUNDLE_ARTICLE_DRAFT, newValue);
			outState.putString(BOUNDLE_SELECTED_IMAGE_INFO, imagesString);
			outState.putBoolean(BOUNDLE_IS_FORUM_DRAFT, isForumDraft);
		} catch (JsonFormaterException e) {
		}

		super.onSaveInstanceState(outState);
	}

}
