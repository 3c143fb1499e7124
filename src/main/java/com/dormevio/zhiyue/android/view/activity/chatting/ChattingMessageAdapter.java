/*
 * Turns a list of chat messages into list rows. Each time a message is posted 30 minutes or more
 * after the last time separator, a separator row goes in before it. reload builds the mixed item
 * list from messages, and every notifyDataSetChanged runs it again. getView picks a layout from
 * the message's direction and type, reuses a recycled row only when its holder has the same view
 * type, and binds text, stickers, photos or audio. Own-side rows share one cached round avatar and
 * show their posting state. Other rows load the sender's avatar and open their profile on tap.
 * Long-press on a bubble opens the message menu dialog.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask.TaskType;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker.Download2LocalCallback;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker.ImageQuery;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker.ImageQuery.Callback;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonSticker;
import com.dormevio.zhiyue.android.utils.emoticon.meta.StickerEncode;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory.Image;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory.ImageType;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.widget.AudioView;
import com.dormevio.zhiyue.android.view.widget.GifDecoderView;
import com.dormevio.zhiyue.android.view.widget.ZhiyueSpan;
import com.dormevio.zhiyue.android.view.widget.ZhiyueURLSpan;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ChattingMessageAdapter extends BaseAdapter {

	static final String TAG = "ChattingMessageAdapter";

	final LayoutInflater inflater;
	/**
	 * Gap between separators, in milliseconds: 30 * 60 * 1000 = 1,800,000, so 30 minutes.
	 */
	private static final int SEP_TIME = 30 * 60 * 1000;
	ChattingTask.TaskType taskType;
	List<ChattingMessage> messages;
	final ZhiyueScopedImageFetcher imageFetcher;
	/**
	 * Guards avatarDrawble, which image-load callbacks and getView may both touch.
	 */
	final ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	/**
	 * The user's own avatar, cropped round once and then shared by every right-side row.
	 */
	BitmapDrawable avatarDrawble;
	/**
	 * Rows in display order: a TimeDiv or a ChattingMessage in each slot, rebuilt by reload from
	 * messages.
	 */
	List items;
	String avatar;
	final Context context;
	final MessageDialog msgDialog;
	final String imageDir;
	final AudioPlayMap players;
	/**
	 * Bounds passed to the layout fitter for photo messages; it sizes the frame and image within
	 * them.
	 */
	static final int MAX_IMAGE_HEIGHT = 200;
	static final int MAX_IMAGE_WIDTH = 200;
	MessageDialog.MessageActionCallback messageDialogActionCallback;

	public ChattingMessageAdapter(Context context, MessageDialog.MessageActionCallback messageDialogActionCallback, TaskType taskType, LayoutInflater inflater,
								  ZhiyueScopedImageFetcher imageFetcher, List<ChattingMessage> messages, MessageDialog msgDialog, String imageDir,
								  AudioPlayMap players) {
		this.context = context;
		this.messageDialogActionCallback = messageDialogActionCallback;
		this.taskType = taskType;
		this.inflater = inflater;
		this.messages = messages;
		// items must exist before reload, because reload clears it before refilling.
		this.items = new ArrayList(0);
		reload();
		this.imageFetcher = imageFetcher;
		this.msgDialog = msgDialog;
		this.imageDir = imageDir;
		this.players = players;
	}

	private void loadAvatar(final ImageView imageView) {
		// A blank avatar URL loads nothing, so the view keeps whatever image it already had.
		if (!StringUtils.isBlank(avatar)) {
			try {
				// Fast path: when a drawable is already cached, the view uses it with no new
				// fetch.
				rwLocker.readLock().lock();
				if (avatarDrawble != null) {
					imageView.setImageDrawable(avatarDrawble);
					return;
				}
			} finally {
				rwLocker.readLock().unlock();
			}

			imageFetcher.loadImage(avatar, 0, 0, imageView, new Callback() {

				// Crops the fetched bitmap round. It stores the result only when no other load has
				// filled the cache first, and returns false when one has.
				private boolean ifAvatarDrawableNullThenSet(Bitmap bmp) {
					if (bmp != null) {
						Bitmap framedPhoto = ImageResizer.getCroppedBitmap(bmp);
						if (framedPhoto != null) {
							bmp.recycle();
							bmp = framedPhoto;
						}
					}
					try {
						rwLocker.writeLock().lock();
						if (avatarDrawble != null)
							return false;
						avatarDrawble = new BitmapDrawable(bmp);
						return true;
					} finally {
						rwLocker.writeLock().unlock();
					}
				}

				@Override
				public void handle(ImageQuery query, Bitmap bitmap) {
					if (bitmap != null && !bitmap.isRecycled()) {
						// When another callback won the race, this bitmap is recycled and the view
						// shows the drawable that is already cached.
						if (!ifAvatarDrawableNullThenSet(bitmap))
							bitmap.recycle();
						imageView.setImageDrawable(avatarDrawble);
					}
				}
			});
		}
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void resetMessages(List<ChattingMessage> msgList) {
		// Replaces the list reference, so later reloads and image lookups read the new list.
		messages = msgList;
		notifyDataSetChanged();
	}

	public void clearMessages() {
		// Clears the list object in place, which is the same object the caller passed in.
		messages.clear();
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds items before the base class tells the list view to re-query, so getCount and
	 * getView match the new messages.
	 */
	@Override
	public void notifyDataSetChanged() {
		reload();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * The gap is measured from the last separator, not from the previous message. Example: posts
	 * at 0, 20, 40, 55 and 75 minutes get separators before 0 (first item), 40 (40 - 0 ≥ 30) and
	 * 75 (75 - 40 = 35), but not before 55 (55 - 40 = 15).
	 */
	private void reload() {
		if (messages != null) {
			ChattingMessage prev = null;
			items.clear();
			long prevTime = 0;

			for (ChattingMessage msg : messages) {
				long postTime = msg.getPostTime();
				TimeDiv timeDiv = new TimeDiv(postTime);
				if (prev == null || prev != null && postTime - prevTime >= SEP_TIME) {
					items.add(timeDiv);
					prevTime = postTime;
				}
				prev = msg;
				items.add(msg);
			}

		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position past the end rather than throwing.
		return (items != null && items.size() > position) ? (items.get(position)) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// An item of neither kind leaves viewType null, which create sends to the unknown layout.
		Object item = items.get(position);

		// 1. 获取 View 类型
		ViewType viewType = null;
		if (item instanceof ChattingMessage) {
			ChattingMessage msg = (ChattingMessage) item;
			viewType = getViewType(msg);
		} else if (item instanceof TimeDiv) {
			viewType = ViewType.TIME_SEP;
		}

		// 2. 处理可复用 View 或者新建
		View view = null;
		if (convertView != null) {
			// Every view made by create carries a ViewHolder tag, so the holder here is never
			// missing for views from this adapter.
			ViewHolder holder = (ViewHolder) convertView.getTag();

			if (holder instanceof TextViewHolder) {
				// 如果 convertView 是一个 text view, 这里对它的 child imgView
				// 做回收
				TextViewHolder textHolder = (TextViewHolder) holder;
				ImageWorker.recycleImageViewChilds(textHolder.chattingImage);
			}

			// 判断 convertView 中的 layout 是否匹配,如果不匹配,重新填充一个
			if (holder.getViewType() != viewType) {
				view = create(viewType);
			} else {
				view = convertView;
			}

		} else {
			view = create(viewType);
		}

		// 3. 填充 view
		ViewHolder holder = (ViewHolder) view.getTag();
		setView(position, holder, item);
		// Separator and unknown rows have no root, so only message bubbles get the long-press
		// menu.
		if (holder.getRoot() != null && viewType != ViewType.TIME_SEP) {
			holder.getRoot().setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Log.d(TAG, "onLongClick");
					ChattingMessageAdapter.this.showMenu(position);
					return true;
				}
			});
		}

		ImageWorker.hasRecycledImageViewChilds(view);

		return view;
	}

	private void showMenu(int position) {
		// The dialog gets the whole item list and the position, so the position counts separator
		// rows too.
		Dialog menu = msgDialog.create(items, position, messages, messageDialogActionCallback);
		if (menu != null) {
			menu.show();
		}
	}

	private void setView(final int position, ViewHolder holder, Object item) {
		// Dispatches on the holder's type, which getView has already matched to the item's type.
		// Text rows differ only in the leftMode flag, and both audio sides share one binder.
		switch (holder.getViewType()) {
		case LEFT_TEXT:
			setTextView(position, (TextViewHolder) holder, (ChattingMessage) item, true);
			break;
		case RIGHT_TEXT:
			setTextView(position, (TextViewHolder) holder, (ChattingMessage) item, false);
			break;
		case LEFT_AUDIO:
		case RIGHT_AUDIO:
			setAudioView((AudioViewHolder) holder, (ChattingMessage) item);
			break;
		case TIME_SEP:
			setTimeView((TimeViewHolder) holder, (TimeDiv) item);
			break;
		case UNKOWN:
		default:
			break;
		}
	}

	private void setTimeView(TimeViewHolder holder, TimeDiv timeDiv) {
		// Shows the post time of the first message after this separator.
		holder.textView.setText(DateUtils.dateFormat(timeDiv.time));
	}

	/**
	 * Marker item for a separator row; it holds the post time it labels.
	 */
	private class TimeDiv {
		long time;

		public TimeDiv(long time) {
			this.time = time;
		}
	}

	private void setAudioView(AudioViewHolder holder, final ChattingMessage chattingMessage) {
		// Resets the play and pause buttons to their idle state before the play handler is hooked
		// up, because a recycled row may still show another clip's state.
		holder.setAudioLength(AudioRecorder.formatSecond(chattingMessage.getSecond()));

		holder.pauseButton.setVisibility(View.GONE);
		holder.playButton.setVisibility(View.VISIBLE);

		String localFile = null;
		String remoteFile = null;
		// An id of -1 marks a message not yet stored on the server. Its text is then a local audio
		// path; otherwise it names the remote clip.
		if (chattingMessage.getId() == -1) {
			localFile = chattingMessage.getMessage();
		} else {
			remoteFile = chattingMessage.getMessage();
		}
		holder.registePlayEvent(context, players, localFile, remoteFile, false);

		// Right rows are the user's own: they show the shared cached avatar and the sending state.
		// Left rows load the sender's avatar.
		if (holder.getViewType() == ViewType.RIGHT_AUDIO) {
			loadAvatar(holder.avatar);
			setPostStat(chattingMessage, holder.progressBar, holder.postFailHint);
		} else {
			loadRoundAvatar(chattingMessage.getAvatar(), holder.avatar);
			holder.avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The last argument to start is true only when the task type is USER or ADMIN.
					if (ChattingMessageAdapter.this.taskType != TaskType.USER && ChattingMessageAdapter.this.taskType != TaskType.ADMIN) {
						UserInfoActivityFactory.start(
								ChattingMessageAdapter.this.context,
								chattingMessage.getUserId(),
								chattingMessage.getAvatar(),
								chattingMessage.getName(), false);
					} else {
						UserInfoActivityFactory.start(
								ChattingMessageAdapter.this.context,
								chattingMessage.getUserId(),
								chattingMessage.getAvatar(),
								chattingMessage.getName(), true);
					}
				}
			});
			
			// Sender names are shown only in GROUP chats.
			if(taskType == TaskType.GROUP){
				holder.textUserName.setVisibility(View.VISIBLE);
				holder.textUserName.setText(chattingMessage.getName());
			}
		}
	}

	private void setTextView(final int position, TextViewHolder holder, final ChattingMessage chattingMessage, boolean leftMode) {
		// Type 0 is plain text or a sticker, and type 1 is a photo. Both use the text layout.
		switch (chattingMessage.getType()) {
		case 0:
			final Sticker sticker = chattingMessage.getSticker();
			if (sticker == null) {
				holder.chattingText.setVisibility(View.VISIBLE);
				holder.chattingImageFrame.setVisibility(View.GONE);
				
				// With auto-link on, setText makes the TextView wrap any URLs, phone numbers and
				// similar matches in URLSpans, which the loop below then replaces.
				holder.chattingText.setAutoLinkMask(Linkify.ALL);
				holder.chattingText.setText(chattingMessage.getMessage());
				
				CharSequence text = holder.chattingText.getText();  
			    if (text instanceof Spannable) {  
			        SpannableStringBuilder style = SpannableStringBuilder.valueOf(text);  
			        URLSpan[] urls = style.getSpans(0, text.length(), URLSpan.class);  
			        if(urls != null && urls.length > 0){
				        for(URLSpan url : urls){  
				        	int linkColor = Color.WHITE;
				        	// Links are white in own (right) bubbles and a light blue, rgb(59,
				        	// 173, 251), in left bubbles.
				        	if(leftMode){
				        		linkColor = Color.rgb(59, 173, 251);
				        	}
				            //设置你想要的样式  
				            int start = style.getSpanStart(url);  
				            int end = style.getSpanEnd(url);  
				            ClickableSpan clickableSpan = null;  
				            // HTTP URLs become ZhiyueURLSpan, which is built with the context. Any
				            // other linkified span is wrapped in ZhiyueSpan.
				            if(ZhiyueURLSpan.isHttpUrl(url.getURL())){
					            style.removeSpan(url);
					            clickableSpan = new ZhiyueURLSpan(url.getURL(), context, linkColor);  
				            }
				            else{
					            style.removeSpan(url);
					            clickableSpan = new ZhiyueSpan(url, linkColor);  
				            }
				            
				            style.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
				        }
				        
				        // Auto-link is turned off before the styled text goes in, so the TextView
				        // does not linkify the text again when setText runs. It is turned back on
				        // at the next text bind.
				        holder.chattingText.setAutoLinkMask(0);
				        holder.chattingText.setText(style);
				        holder.chattingText.getText();
			        }
			    }  
				
			} else {
				holder.chattingText.setVisibility(View.GONE);
				holder.chattingImageFrame.setVisibility(View.VISIBLE);
				// Clears the photo click and touch handlers that a recycled row may still carry
				// from an image message, so tapping a sticker does nothing.
				holder.chattingImageFrame.setOnTouchListener(null);
				holder.chattingImageFrame.setOnClickListener(null);
				holder.chattingImageFrame.setClickable(false);
				EmoticonSticker st = StickerEncode.getSticker(sticker);

				// Stickers found by StickerEncode come from app resources. Others are downloaded
				// to a local file and played by the GifDecoderView, so the chatting_img view must
				// be that class for this cast to work.
				if (st != null) {
					holder.chattingImage.setImageResource(st.getResId());
				} else {
					String url = ZhiyueUrl.getStickerUrl(sticker);
					final GifDecoderView imgView = (GifDecoderView) holder.chattingImage;
					imageFetcher.loadImageToLocal(url, new Download2LocalCallback() {
						@Override
						public void handle(boolean success, String localFile, File file) {
							if (success) {
								imgView.setImageFile(file);
							}
						}
					});
				}
			}
			break;
		case 1:
			holder.chattingText.setVisibility(View.GONE);
			holder.chattingImageFrame.setVisibility(View.VISIBLE);

			// For photo messages, the seconds field holds the rotation to apply to the bitmap.
			final int rotate = chattingMessage.getSecond();
			final ImageView chattingImage = holder.chattingImage;
			ViewGroup.LayoutParams imgFrameLp = holder.chattingImageFrame.getLayoutParams();
			ViewGroup.LayoutParams lp = chattingImage.getLayoutParams();
			BitmapFactory.Options opts = ImageResizer.decodeBitmapSizeFromFile(chattingMessage.getMessage());
			// Reads only the image bounds from the file named by the message. From the bounds it
			// sets the frame and image layout sizes, within 200 × 200, and returns the size to
			// request.
			ImageUtils.ImageDrawInfo drawInfo = ImageUtils.fixRectOptimizeDrawInfoForStart(imgFrameLp, 0, 0, lp, opts.outWidth, opts.outHeight, MAX_IMAGE_WIDTH,
					MAX_IMAGE_HEIGHT);

			Callback callback = new Callback() {
				@Override
				public void handle(ImageQuery query, Bitmap bitmap) {
					if (bitmap != null) {
						if (rotate != 0) {
							Bitmap result = null;
							result = ImageResizer.rotateBitmap(bitmap, rotate);
							// The shown bitmap is replaced only when rotation gave a new non-null
							// bitmap; the unrotated one is then recycled.
							if (result != bitmap && result != null) {
								bitmap.recycle();
								bitmap = result;
								chattingImage.setImageBitmap(bitmap);
							}
						}
					}
				}
			};
			// Unsent photos load from their local path. Sent ones load from a server URL made for
			// the size drawInfo worked out.
			if (chattingMessage.getId() == -1) {
				imageFetcher.loadLocalImage(chattingMessage.getMessage(), drawInfo.imageWidth, drawInfo.imageHeight, chattingImage, callback);
			} else {
				final String url = ZhiyueUrl.genImageUrl0(chattingMessage.getMessage(), drawInfo.imageWidth, drawInfo.imageHeight);
				imageFetcher.loadImageByUrl(url, drawInfo.imageWidth, drawInfo.imageHeight, chattingImage, callback);
			}

			holder.chattingImageFrame.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "onClick");
					ImgViewerActivityFactory.supperStart(context, getImages(), getImageIndex(chattingMessage), null, null, null, false);
				}
			});

			// Returning true on ACTION_DOWN takes the whole gesture, so the frame's click listener
			// and the bubble's long-press do not fire. This handler does both jobs by itself: a
			// press under 800 ms opens the viewer, and one of, say, 1000 ms opens the menu.
			holder.chattingImageFrame.setOnTouchListener(new OnTouchListener() {
				long motionDownTime = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Log.d(TAG, "action_down");
						motionDownTime = System.currentTimeMillis();
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						long motionUpTime = System.currentTimeMillis();
						long longClickTime = motionUpTime - motionDownTime;
						Log.d(TAG, "action_up = " + longClickTime);
						if (longClickTime < 800) {
							ImgViewerActivityFactory.supperStart(context, getImages(), getImageIndex(chattingMessage), null, null, null, false);
						} else
							ChattingMessageAdapter.this.showMenu(position);
						return true;
					}

					return false;
				}
			});
			break;
		}

		// Same avatar and state handling as for audio rows, applied after the content switch, so
		// it covers text, sticker and photo messages alike.
		if (holder.getViewType() == ViewType.RIGHT_TEXT) {
			loadAvatar(holder.avatar);
			setPostStat(chattingMessage, holder.progressBar, holder.postFailHint);
		} else {
			loadRoundAvatar(chattingMessage.getAvatar(), holder.avatar);
			holder.avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ChattingMessageAdapter.this.taskType != TaskType.USER && ChattingMessageAdapter.this.taskType != TaskType.ADMIN) {
						UserInfoActivityFactory.start(
								ChattingMessageAdapter.this.context,
								chattingMessage.getUserId(),
								chattingMessage.getAvatar(),
								chattingMessage.getName(), false);
					} else {
						UserInfoActivityFactory.start(
								ChattingMessageAdapter.this.context,
								chattingMessage.getUserId(),
								chattingMessage.getAvatar(),
								chattingMessage.getName(), true);
					}
				}
			});
			
			if(taskType == TaskType.GROUP){
				holder.textUserName.setVisibility(View.VISIBLE);
				holder.textUserName.setText(chattingMessage.getName());
			}
		}
	}

	private void loadRoundAvatar(String url, ImageView avatar) {
		// Sender avatars are fetched and cropped for each row and are not stored in avatarDrawble.
		imageFetcher.loadCroppedAvatar(url, 0, 0, avatar);
	}

	private void setPostStat(final ChattingMessage chattingMessage, ProgressBar progressBar, ImageView postFailHint) {
		// Three states: sending shows the spinner; not sending with id -1 means the post failed,
		// so the alert shows; otherwise both are hidden. INVISIBLE keeps the spinner's space in
		// the layout.
		if (chattingMessage.isPosting()) {
			progressBar.setVisibility(View.VISIBLE);
			postFailHint.setVisibility(View.GONE);
		} else {
			if (chattingMessage.getId() == -1) {
				progressBar.setVisibility(View.INVISIBLE);
				postFailHint.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.INVISIBLE);
				postFailHint.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Counts the photo messages before inputMsg, matching by reference, so the result is the
	 * message's index in the list getImages returns. Example: [text, photo A, text, photo B] gives
	 * 1 for B. A message not in the list gets the total photo count.
	 */
	private int getImageIndex(ChattingMessage inputMsg) {
		int index = 0;
		for (ChattingMessage msg : messages) {
			if (msg.getType() == 1) {
				if (msg == inputMsg)
					break;
			} else {
				continue;
			}

			++index;
		}
		return index;
	}

	/**
	 * Walks messages in the same order as getImageIndex, so indexes match. Each call compresses
	 * every unsent photo into the app image directory again. When compression throws or returns
	 * null, the raw local path is used instead.
	 */
	private List<Image> getImages() {
		ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
		String imageDir = app.getSystemManager().getAppImageDir().getAbsolutePath();

		List<Image> images = new ArrayList<Image>(messages.size());
		for (ChattingMessage msg : messages) {
			if (msg.getType() == 1) {
				ImageType type = null;
				String url = null;
				if (msg.getId() == -1) {
					type = ImageType.FILE;
					File file = null;
					try {
						file = SyncImageUploader.compressImage(imageDir, new File(msg.getMessage()));
						if (file != null) {
							url = file.getAbsolutePath();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (url == null) {
						url = msg.getMessage();
					}
				}

				else {
					type = ImageType.URL;
					// Sent photos use the server URL with no size arguments, unlike the sized URL
					// used in the list.
					url = ZhiyueUrl.genImageUrl0(msg.getMessage());
				}
				Image image = new Image(type, url);
				// Carries the message's rotation over to the viewer.
				image.setRotate(msg.getSecond());
				images.add(image);
			}
		}
		return images;
	}

	/** **********填充ChattingItem*************** */

	private View create(ViewType viewType) {
		View view;
		// Each view type has its own layout and holder. The two audio sides differ only in layout
		// and in the three animation frames they pass on by name.
		switch (viewType) {
		case LEFT_TEXT:
			view = inflater.inflate(R.layout.chatting_item_l_content, null);
			setTextViewHolder(view, viewType);
			break;
		case RIGHT_TEXT:
			view = inflater.inflate(R.layout.chatting_item_r_content, null);
			setTextViewHolder(view, viewType);
			break;
		case LEFT_AUDIO:
			view = inflater.inflate(R.layout.chatting_item_l_voice, null);
			List<String> leftAnimationPics = new ArrayList<String>(3);
			leftAnimationPics.add("message_other_1");
			leftAnimationPics.add("message_other_2");
			leftAnimationPics.add("message_other_3");
			setAudioViewHolder(view, viewType, leftAnimationPics);
			break;
		case RIGHT_AUDIO:
			view = inflater.inflate(R.layout.chatting_item_r_voice, null);
			List<String> animationPics = new ArrayList<String>(3);
			animationPics.add("message_me_1");
			animationPics.add("message_me_2");
			animationPics.add("message_me_3");
			setAudioViewHolder(view, viewType, animationPics);
			break;
		case TIME_SEP:
			view = inflater.inflate(R.layout.chatting_item_timestamp_divider, null);
			setTimeViewHolder(view, viewType);
			break;
		case UNKOWN:
		default:
			view = inflater.inflate(R.layout.chatting_item_unknown, null);
			// The unknown holder has no root, so these rows get no long-press handler.
			view.setTag(new UnknownViewHolder());
			break;
		}

		return view;
	}

	private void setAudioViewHolder(View view, ViewType viewType, List<String> animationPics) {
		AudioViewHolder holder = new AudioViewHolder();
		holder.avatar = (ImageView) view.findViewById(R.id.user_avatar);
		holder.audioSecond = (TextView) view.findViewById(R.id.comment_length);
		holder.playButton = (ImageView) view.findViewById(R.id.btn_play);
		holder.pauseButton = (ImageView) view.findViewById(R.id.btn_pause);
		// The holder needs its AnimationDrawable before initAnimation fills it with frames.
		holder.animationDrawable = new AnimationDrawable();
		holder.initAnimation(this.context, animationPics);
		holder.continueButton = (ImageView) view.findViewById(R.id.btn_continue);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		holder.viewType = viewType;
		holder.root = view.findViewById(R.id.chatting_bubble);
		holder.postFailHint = (ImageView) view.findViewById(R.id.chatting_upload_alert);
		holder.textUserName = (TextView) view.findViewById(R.id.text_user_name);
		view.setTag(holder);
	}

	private void setTextViewHolder(View view, ViewType viewType) {
		TextViewHolder holder = new TextViewHolder();
		holder.avatar = (ImageView) view.findViewById(R.id.user_avatar);
		holder.chattingText = (TextView) view.findViewById(R.id.chatting_text);
		holder.chattingImage = (ImageView) view.findViewById(R.id.chatting_img);
		holder.chattingImageFrame = view.findViewById(R.id.chatting_img_frame);
		holder.root = view.findViewById(R.id.chatting_bubble);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		holder.viewType = viewType;
		holder.postFailHint = (ImageView) view.findViewById(R.id.chatting_upload_alert);
		holder.textUserName = (TextView) view.findViewById(R.id.text_user_name);
		view.setTag(holder);
	}

	private void setTimeViewHolder(View view, ViewType viewType) {
		TimeViewHolder holder = new TimeViewHolder();
		holder.textView = (TextView) view.findViewById(R.id.chatting_timestamp);
		view.setTag(holder);
	}

	static interface ViewHolder {
		/**
		 * getView compares this type to decide whether a recycled view can be reused.
		 */
		public ViewType getViewType();

		/**
		 * The view that takes the long-press menu; null means no menu.
		 */
		public View getRoot();
	}

	private static ViewType getViewType(ChattingMessage msg) {
		// Direction 0 goes to right-side rows and 1 to left-side rows. Types 0 and 1 share the
		// text layout, and type 2 is audio. Any other direction or type gets the unknown layout.
		switch (msg.getDir()) {
		case 0:
			switch (msg.getType()) {
			case 0:
			case 1:
				return ViewType.RIGHT_TEXT;
			case 2:
				return ViewType.RIGHT_AUDIO;
			default:
				return ViewType.UNKOWN;
			}
		case 1:
			switch (msg.getType()) {
			case 0:
			case 1:
				return ViewType.LEFT_TEXT;
			case 2:
				return ViewType.LEFT_AUDIO;
			default:
				return ViewType.UNKOWN;
			}
		default:
			return ViewType.UNKOWN;
		}
	}

	private class UnknownViewHolder implements ViewHolder {
		@Override
		public ViewType getViewType() {
			return ViewType.UNKOWN;
		}

		@Override
		public View getRoot() {
			return null;
		}
	}

	private class TimeViewHolder implements ViewHolder {
		public TextView textView;

		@Override
		public ViewType getViewType() {
			return ViewType.TIME_SEP;
		}

		@Override
		public View getRoot() {
			return null;
		}
	}

	class AudioViewHolder extends AudioView implements ViewHolder {
		public ImageView avatar;

		public View root;

		public ViewType viewType;
		
		public ImageView postFailHint;
		
		public TextView textUserName;

		@Override
		public ViewType getViewType() {
			return viewType;
		}

		@Override
		public View getRoot() {
			return root;
		}

		/**
		 * Changes what the bubble does on a click with each state: NULL and LOADING start
		 * playback, PLAYING pauses, and PAUSING continues. The wave animation runs only while
		 * playing, and the spinner shows only while loading.
		 */
		@Override
		protected void setAudioPlayStat(Stat stat) {
			switch (stat) {
			case NULL:
				root.setOnClickListener(playMeta.getPlayClickListener());
				playButton.setVisibility(View.VISIBLE);
				continueButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				pauseButton.setVisibility(View.GONE);
				animationDrawable.stop();
				break;
			case LOADING:
				root.setOnClickListener(playMeta.getPlayClickListener());
				playButton.setVisibility(View.VISIBLE);
				continueButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.GONE);
				animationDrawable.stop();
				break;
			case PLAYING:
				playButton.setVisibility(View.GONE);
				continueButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				root.setOnClickListener(playMeta.getPauseClickListener());
				pauseButton.setVisibility(View.VISIBLE);
				animationDrawable.start();
				break;
			case PAUSING:
				playButton.setVisibility(View.GONE);
				root.setOnClickListener(playMeta.getContinueClickListener());
				continueButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				pauseButton.setVisibility(View.GONE);
				animationDrawable.stop();
				break;
			}
		}
	}

	class TextViewHolder implements ViewHolder {
		public ImageView avatar;
		public TextView chattingText;
		/**
		 * Shared by stickers and photos; for stickers it must be a GifDecoderView.
		 */
		public ImageView chattingImage;
		public View chattingImageFrame;
		public ImageView postFailHint;

		public View root;

		public ViewType viewType;

		public ProgressBar progressBar;
		
		public TextView textUserName;

		@Override
		public ViewType getViewType() {
			return viewType;
		}

		@Override
		public View getRoot() {
			return root;
		}
	}

	static enum ViewType {
		UNKOWN, LEFT_TEXT, RIGHT_TEXT, LEFT_AUDIO, RIGHT_AUDIO, TIME_SEP
	}
}
