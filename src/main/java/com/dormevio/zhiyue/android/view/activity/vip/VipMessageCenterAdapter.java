/*
 * Backs a load-more list of member messages, turning each Message into a row whose layout and view
 * holder depend on the message's enum type. getView reuses a recycled row only when its tagged
 * holder matches that type; otherwise createView inflates a fresh layout and tags it with a new
 * holder, and the holder's setData then binds text, avatars and click targets. Taps lead to
 * articles, contributions, coupons, orders, products and user pages. Comment rows open an action
 * dialog whose reply choice fills the shared comment input view and scrolls the list back to that
 * row, and their audio plays through the AudioPlayMap the caller supplies.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.message.Message;
import com.dormevio.zhiyue.android.model.meta.order.OrderMessageMeta;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.community.message.CommentBvoType;
import com.dormevio.zhiyue.android.view.activity.coupon.CouponCustomerListActivity;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedDetailActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailInfoActivity;
import com.dormevio.zhiyue.android.view.commen.CommentAudioView;
import com.dormevio.zhiyue.android.view.commen.CommentImageView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.AudioView;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;

import java.util.List;

public class VipMessageCenterAdapter extends BaseAdapter {

	/**
	 * Raw list of Message objects; getView casts each element to Message, so the list must hold
	 * only messages. It is replaced wholesale by setList.
	 */
	private List messageList;
	private LayoutInflater layoutInflater;
	private Activity context;
	/**
	 * Maximum length of limit's output, counting the three-dot suffix.
	 */
	private static final int LIMIT_SIZE = 150;
	/**
	 * Reply input shared by all comment rows: the reply action fills and shows it, and each
	 * comment-row tap clears it first when it is not null.
	 */
	private CommentReservedView commentReservedView;
	/**
	 * List hosting this adapter; the reply action scrolls its inner refreshable view to the tapped
	 * row.
	 */
	private LoadMoreListView listView;
	/**
	 * Most recently created action dialog, kept in a field so the dialog's own listener can
	 * dismiss it; each showReplyAndJumpDialog call replaces it.
	 */
	private Dialog processDialog;
	private ArticleJumper articleJumper;
	/**
	 * Player map from the caller, passed to every comment row's play registration, so all rows
	 * work against the same map rather than per-holder state.
	 */
	private final AudioPlayMap players;
	private ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;

	private ZhiyueApplication zhiyueApplication;

	/**
	 * Stores the given list by reference and calls notifyDataSetChanged so the list view asks for
	 * counts and rows again.
	 */
	public void setList(List messageList) {
		this.messageList = messageList;
		this.notifyDataSetChanged();
	}

	public List getList() {
		return messageList;
	}

	public VipMessageCenterAdapter(LoadMoreListView refreshableView, List messageList, Activity ctx,
			ZhiyueScopedImageFetcher fetcher, ZhiyueApplication application,
			CommentReservedView commentReservedView, AudioPlayMap players) {
		this.listView = refreshableView;
		this.commentReservedView = commentReservedView;
		this.messageList = messageList;
		// Inflater from the activity, used by createView for every row layout and passed to the
		// action dialog.
		layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = ctx;
		this.zhiyueScopedImageFetcher = fetcher;
		this.zhiyueApplication = application;
		// Built once with the application's showAd flag and used by system rows, like rows and the
		// dialog's view-original action.
		this.articleJumper = new ArticleJumper(ctx, application.showAd());
		this.players = players;
	}

	@Override
	public int getCount() {
		// An empty list yields zero rows; the list must be non-null by the time the list view asks
		// for a count.
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message item = (Message) getItem(position);

		View view;

		// Runs on every call, even when convertView is null or is about to be discarded for a type
		// mismatch.
		ImageWorker.recycleImageViewChilds(convertView);

		Message.MessageType type = item.getEnumType();

		// A recycled row is reused only when it carries a tag and that tag is the holder class
		// this message type needs; a row built for another type is never rebound to the wrong
		// holder.
		if (convertView == null || (convertView.getTag() == null)
				|| !checkViewHolderMatch(convertView.getTag(), type)) {
			view = createView(type);
		} else {
			view = convertView;
		}

		// make sure each view has its data
		switch (type) {
		case system:
			SystemMessageViewHolder holder1 = (SystemMessageViewHolder) view.getTag();
			holder1.setData(item);
			break;

		case follow:
			FollowMessageViewHolder holder2 = (FollowMessageViewHolder) view.getTag();
			holder2.setData(item);
			break;

		case like:
			LikeMessageViewHolder holder3 = (LikeMessageViewHolder) view.getTag();
			holder3.setData(item);
			break;

		// Comment rows also get the row view and position, because the tap handler opens the
		// action dialog and the reply action scrolls back to this position.
		case comment:
			CommentMessageViewHolder holder4 = (CommentMessageViewHolder) view.getTag();
			holder4.setData(view, item, position);
			break;

		// Both order types share one holder; the type is passed on so it can choose the status
		// label and the detail screen to open.
		case placed_order:
		case confirmed_order:
			OrderMessageViewHolder holder5 = (OrderMessageViewHolder) view.getTag();
			holder5.setData(item, type);
			break;

		case group_product_notice:
			GroupProductNoticeViewHolder holder6 = (GroupProductNoticeViewHolder) view.getTag();
			holder6.setData(item);
			break;

		// Types not listed here get the comment layout from createView's default branch but no
		// data is bound to it.
		default:

			break;
		}

		return view;
	}

	/**
	 * Returns true only when the holder's class is the one createView makes for this type; both
	 * order types accept OrderMessageViewHolder. Any type outside the listed cases returns false,
	 * so such a row is inflated anew on every call.
	 */
	private boolean checkViewHolderMatch(Object holder, Message.MessageType type) {
		boolean isMatch = false;
		switch (type) {
		case system:
			isMatch = holder instanceof SystemMessageViewHolder;
			break;

		case follow:
			isMatch = holder instanceof FollowMessageViewHolder;
			break;

		case like:
			isMatch = holder instanceof LikeMessageViewHolder;
			break;

		case comment:
			isMatch = holder instanceof CommentMessageViewHolder;
			break;

		case placed_order:
		case confirmed_order: isMatch = holder instanceof OrderMessageViewHolder;
		break;


		case group_product_notice:
			isMatch=holder instanceof GroupProductNoticeViewHolder;
			break;

		default:

			break;
		}
		return isMatch;
	}

	/**
	 * Inflates the layout for a type without a parent and stores the new holder as the view's tag,
	 * which getView and checkViewHolderMatch read back. Comment messages and every unlisted type
	 * fall to the default branch, which uses the comment layout and holder.
	 */
	private View createView(Message.MessageType type) {
		View view;
		Object holder;
		switch (type) {
		case system:
			view = layoutInflater.inflate(R.layout.vip_message_center_system_item, null);
			holder = new SystemMessageViewHolder(view);
			break;

		case follow:
			view = layoutInflater.inflate(R.layout.vip_message_center_follow_item, null);
			holder = new FollowMessageViewHolder(view);
			break;

		case like:
			view = layoutInflater.inflate(R.layout.vip_message_center_like_item, null);
			holder = new LikeMessageViewHolder(view);
			break;

		case placed_order:
		case confirmed_order:
			view = layoutInflater.inflate(R.layout.vip_message_center_order_item, null);
			holder = new OrderMessageViewHolder(view);
			break;

		case group_product_notice:
			view = layoutInflater.inflate(R.layout.vip_message_center_group_product_item, null);
			holder = new GroupProductNoticeViewHolder(view);
			break;

		default:
			view = layoutInflater.inflate(R.layout.vip_message_center_comment_item, null);
			holder = new CommentMessageViewHolder(view);
			break;
		}

		view.setTag(holder);

		return view;
	}

	/**
	 * Actions a dialog entry can stand for; TargetAction pairs one with its label text.
	 */
	private enum ActionType {
		REPLY, GOTO_ORI, CANCEL;
	}

	private class TargetAction {
		private final String desc;
		private final ActionType action;

		private TargetAction(String desc, ActionType action) {
			this.desc = desc;
			this.action = action;
		}
	}

	/**
	 * 弹出回复、查看评论、查看原文的操作对话框
	 */
	private void showReplyAndJumpDialog(final Message message, final int position) {
		// The entries read reply, view comment, view original and cancel; the listener's switch
		// maps their indexes 0 to 3 in this order, so reordering the array needs the same change
		// in the cases.
		CharSequence[] items = { "回复", "查看评论", "查看原文", "取消" };
		processDialog = CuttListDialog.createDialog(context, layoutInflater, "操作", items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {

						switch (item) {
						case 0:// reply
							CommentMessage cm = new CommentMessage();
							// The article id comes from the contribution when there is one, else
							// from the article; with neither, the CommentMessage gets no article
							// id.
							if (message.getContrib() != null) {
								Long articleId = new Long(message.getContrib().getId());

								cm.setArticleId(articleId);
							}
							else if (message.getArticle() != null) {
								Long articleId = new Long(message.getArticle().getId());

								cm.setArticleId(articleId);
							}
							// The comment id is the message's own id, and the display name is the
							// message sender's name, so the input is set up to answer this
							// message.
							Long commentId = new Long(message.getId());

							cm.setCommentId(commentId);
							cm.setDisplayName(message.getUser().getName());
							commentReservedView.show(cm, false);
							// Scrolls the inner list to the tapped row's position once the input
							// is shown.
							listView.getRefreshableView().setSelection(position);
							processDialog.dismiss();
							break;
						case 1:// comment
							VipMessageCommentInfoActivity.start(context, message);
							processDialog.dismiss();
							break;
						case 2:// goto ori
							// A contribution opens through gotoOri with the current user's
							// block-comment setting; an article opens through articleJumper by its
							// id; with neither, the dialog just closes.
							if (message.getContrib() != null) {
								gotoOri(context, message.getContrib(), zhiyueApplication.getZhiyueModel().getUser()
										.getBlockComment());
							} else if (message.getArticle() != null) {
								String itemId = message.getArticle().getId();
								articleJumper.gotoArticleAction(itemId);
							}
							processDialog.dismiss();
							break;
						case 3:// cancel
							processDialog.dismiss();
							break;
						}
					}
				});
		processDialog.show();
	}

	/**
	 * Opens an article screen for a contribution. Name and avatar come from the contribution's
	 * user when non-blank and level whenever the user exists; otherwise they stay "" and 0.
	 * ContribItem.build turns the contribution into an item whose toArticle result drives the
	 * screen, and when that result is null nothing opens.
	 */
	private void gotoOri(Activity activity, ContribBvo contrib, int blockComment) {
        String userName="";
        String avatar="";
        int level=0;
        if (contrib.getUser() != null) {
            if(StringUtils.isNotBlank(contrib.getUser().getName())){
                userName=contrib.getUser().getName();
            }
            if(StringUtils.isNotBlank(contrib.getUser().getAvatar())){
                avatar=contrib.getUser().getAvatar();
            }
            level= contrib.getUser().getLevel();
        }
		ContribItem contribItem = ContribItem.build(contrib, zhiyueApplication.getHtmlParserImpl(), userName, level, avatar, blockComment,0);
		Article article = contribItem.toArticle();
        if (article!=null){
            // The card is keyed by the article's item id and typed COMMUNITY.
            CardMetaAtom cardMeta=new CardMetaAtom(article.getItemId(),article,null, CardMetaAtom.ArticleType.COMMUNITY);
            int action=article.getAction();
            String title=article.getTitle();
            // Like and share buttons show only when their flags equal exactly 1; the screen opens
            // with the keyboard shown, no ads and the NORMAL show type.
            boolean showLikeButton = article.getLikeAble() == 1;
            boolean showShareButton = article.getShare() == 1;
            boolean fromThird = false;
            boolean autoShowKeyboard = true;
            boolean showAd=false;
            ArticleActivityFactory.start(activity, title, cardMeta, showLikeButton, showShareButton,
                    fromThird, autoShowKeyboard,showAd, ArticleActivityFactory.ShowType.NORMAL, action);
        }
	}

	/**
	 * Turns null into "" and cuts anything longer than LIMIT_SIZE: a 200-character string keeps
	 * its first 147 characters plus "...", 150 in all; a string of exactly 150 passes unchanged.
	 */
	private static String limit(String src) {
		if (src == null)
			src = "";
		if (src.length() > LIMIT_SIZE) {
			src = src.substring(0, LIMIT_SIZE - 3) + "...";
		}
		return src;
	}

	/**
	 * Binds system messages: sender name and level, time, text, and an optional underlined link
	 * row that opens an article or a coupon list.
	 */
	class SystemMessageViewHolder {
		View view;
		ImageView user_avatar;
		TextView user_name;
		TextView user_level;
		TextView comment_time;
		TextView comment_text;
		TextView link;
		View links;

		public SystemMessageViewHolder(View view) {
			this.view = view;
			user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
			user_name = (TextView) view.findViewById(R.id.user_name);
			user_level = (TextView) view.findViewById(R.id.user_level);
			comment_time = (TextView) view.findViewById(R.id.comment_time);
			comment_text = (TextView) view.findViewById(R.id.text);
			link = (TextView) view.findViewById(R.id.link);
			links = view.findViewById(R.id.links);
		}

		public void setData(final Message message) {
			comment_time.setText(DateUtils.friendDate(message.getTime()));
			// A sender whose user id is "0" gets a colon after the name and no level label; any
			// other sender shows the formatted level.
			if(StringUtils.equals(message.getUser().getUserId(), "0")) {
				user_name.setText(message.getUser().getName()+":");
				user_level.setVisibility(View.GONE);
			} else {
				user_name.setText(message.getUser().getName());
				user_level.setVisibility(View.VISIBLE);
				user_level.setText(String.format(context.getString(R.string.level_text), message.getUser().getLevel()));
			}
			comment_text.setText(message.getMsg());
			String title="";
			// The link row and the row click are reset first because a recycled row may still
			// carry them from an earlier message.
			links.setVisibility(View.GONE);
			view.setOnClickListener(null);
			if (message.getArticle() != null) {
				title = message.getArticle().getName();
				if (StringUtils.isNotBlank(title)) {
					links.setVisibility(View.VISIBLE);
					title = String.format(context.getString(R.string.msg_article), title);
					SpannableString ss = new SpannableString(title);
					ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
					link.setText(ss);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							articleJumper.gotoArticleAction(message.getArticle().getId());
						}
					});
				} else {
					links.setVisibility(View.GONE);
				}
			}
			
			// The coupon branch runs after the article branch, so when both are present the
			// coupon's title and click target take over; a blank coupon title hides the link row
			// even if the article branch had shown it.
			if (message.getCoupon() != null) {
				title = message.getCoupon().getTitle();
				if (StringUtils.isNotBlank(title)) {
					links.setVisibility(View.VISIBLE);
					link.setText(title);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CouponCustomerListActivity.start(context, message.getCoupon().getId());
						}
					});
				} else {
					links.setVisibility(View.GONE);
				}
			}
			
			
			// For user id "0" the avatar is the ic_launcher drawable, cropped by ImageResizer when
			// it is a BitmapDrawable; if cropping yields null the uncropped bitmap is shown
			// instead. Other senders get a fetched avatar and a tap that opens their user page.
			if(StringUtils.equals(message.getUser().getUserId(), "0")) {
				Resources res = context.getResources();
				Drawable drawable = res.getDrawable(R.drawable.ic_launcher);
				if (drawable instanceof BitmapDrawable){
					Bitmap b = ((BitmapDrawable) drawable).getBitmap();
					if(b != null) {
							Bitmap bmp = ImageResizer.getCroppedBitmap(b);
							if(bmp != null) {
								user_avatar.setImageBitmap(bmp);
							} else {
								user_avatar.setImageBitmap(b);
							}
					}
				}
			} else {
				// The avatar is fetched only for a non-blank URL, through the shared scoped
				// fetcher.
				if (StringUtils.isNotBlank(message.getUser().getAvatar())) {
					zhiyueScopedImageFetcher.loadCroppedAvatar(message.getUser().getAvatar(), 0, 0, user_avatar);
				}
				user_avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserInfoActivityFactory.start(context, message.getUser().getUserId(), false);
					}
				});
			}
		}
	}
	
	/**
	 * Binds group product notices: sender, time, text and avatar handled like system messages, and
	 * a row tap that opens the product detail page.
	 */
	class GroupProductNoticeViewHolder {
		View view;
		ImageView user_avatar;
		TextView user_name;
		TextView comment_time;
		TextView comment_text;

		public GroupProductNoticeViewHolder(View view) {
			this.view = view;
			user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
			user_name = (TextView) view.findViewById(R.id.user_name);
			comment_time = (TextView) view.findViewById(R.id.comment_time);
			comment_text = (TextView) view.findViewById(R.id.text);
		}

		public void setData(final Message message) {
			comment_time.setText(DateUtils.friendDate(message.getTime()));
			// User id "0" only adds a colon to the name here; this layout has no level label.
			if (StringUtils.equals(message.getUser().getUserId(), "0")) {
				user_name.setText(message.getUser().getName() + ":");
			} else {
				user_name.setText(message.getUser().getName());
			}
			comment_text.setText(message.getMsg());
			if(StringUtils.equals(message.getUser().getUserId(), "0")) {
			    Resources res = context.getResources();
			    Drawable drawable = res.getDrawable(R.drawable.ic_launcher);
			    if (drawable instanceof BitmapDrawable){
			    	Bitmap b = ((BitmapDrawable) drawable).getBitmap();
			    	if(b != null) {
			    		Bitmap bmp = ImageResizer.getCroppedBitmap(b);
			    		if(bmp != null) {
			    			user_avatar.setImageBitmap(bmp);
			    		} else {
			    			user_avatar.setImageBitmap(b);
			    		}
			    	}
			    }
			} else {
				if (StringUtils.isNotBlank(message.getUser().getAvatar())) {
					zhiyueScopedImageFetcher.loadCroppedAvatar(message.getUser().getAvatar(), 0, 0, user_avatar);
				}
				user_avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserInfoActivityFactory.start(context, message.getUser().getUserId(), false);
					}
				});
			}
			
			// The row click is cleared first and set again only when the message has a non-blank
			// item id, which is passed to the product detail screen.
			view.setOnClickListener(null);
			if (StringUtils.isNotBlank(message.getItemId())) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderProductDetailInfoActivity.start(context, message.getItemId(), false, false);
					}
				});
			}
		}
	}


	/**
	 * Binds placed and confirmed order messages: sender, level, time, text, an optional status
	 * label and an order link row.
	 */
	class OrderMessageViewHolder {
		View view;
		ImageView user_avatar;
		TextView user_name;
		TextView user_level;
		TextView comment_time;
		TextView comment_text;
		TextView order_status;
		TextView link;
		View links;
		/**
		 * Opaque ARGB text colours, green for confirmed and red for unconfirmed status labels.
		 */
		final int green = Color.parseColor("#ff2ECC71");
		final int red = Color.parseColor("#ffE74C3C");

		public OrderMessageViewHolder(View view) {
			this.view = view;
			user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
			user_name = (TextView) view.findViewById(R.id.user_name);
			user_level = (TextView) view.findViewById(R.id.user_level);
			comment_time = (TextView) view.findViewById(R.id.comment_time);
			comment_text = (TextView) view.findViewById(R.id.text);
			order_status = (TextView) view.findViewById(R.id.text_status);
			link = (TextView) view.findViewById(R.id.link);
			links = view.findViewById(R.id.links);
			user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
		}

		public void setData(final Message message, final Message.MessageType type) {
			if(StringUtils.equals(message.getUser().getUserId(), "0")) {
				user_name.setText(message.getUser().getName()+":");
				user_level.setVisibility(View.GONE);
			} else {
				user_name.setText(message.getUser().getName());
				user_level.setVisibility(View.VISIBLE);
				user_level.setText(String.format(context.getString(R.string.level_text), message.getUser().getLevel()));
			}
			comment_time.setText(DateUtils.friendDate(message.getTime()));
			String title="";
			// The link title is the order name; without an order it stays empty, which hides the
			// link row and clears the row click below.
			if (message.getOrder() != null) {
				title = message.getOrder().getName();
			}

			comment_text.setText(message.getMsg());
			// The status label appears only for placed orders whose status is un_confirm or
			// confirmed; confirmed-order messages never show it.
			if(type==Message.MessageType.placed_order){
				order_status.setVisibility(View.VISIBLE);
				// A missing order gives a null status, which matches neither branch and hides the
				// label.
				OrderMessageMeta.OrderStatus status=message.getOrder()!=null?message.getOrder().getEnumStatus():null;
				if (OrderMessageMeta.OrderStatus.un_confirm==status) {
					order_status.setText(context.getString(R.string.order_state_unconfirm_msg));
					order_status.setTextColor(red);
				}else if (OrderMessageMeta.OrderStatus.confirmed==status) {
					order_status.setText(context.getString(R.string.order_state_confirmed_msg));
					order_status.setTextColor(green);
				}else {
					order_status.setVisibility(View.GONE);
				}
			}else{
				order_status.setVisibility(View.GONE);
			}
			// A non-blank order name becomes an underlined link formatted with the msg_article
			// string, and the row tap opens the order detail screen matching the message type.
			if (StringUtils.isNotBlank(title)) {
				links.setVisibility(View.VISIBLE);
				title = String.format(context.getString(R.string.msg_article), title);
				SpannableString ss = new SpannableString(title);
				ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
				link.setText(ss);
				if(type==Message.MessageType.placed_order){
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Placed orders open through the for-result starter with the
							// activity's REQUEST_FOR_PLACED_ORDER code; confirmed orders below
							// open without a request code.
							OrderPlacedDetailActivity.startForPlacedOrderForResult(context,message.getOrder().getId(),VipMessageCenterActivity.REQUEST_FOR_PLACED_ORDER);
						}
					});
				}else if(type==Message.MessageType.confirmed_order){
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OrderPlacedDetailActivity.startForConfirmedOrder(context,message.getOrder().getId());
						}
					});
				}
				
			} else {
				links.setVisibility(View.GONE);
				view.setOnClickListener(null);
			}
			// Unlike the system holder, every sender here, user id "0" included, gets a fetched
			// avatar when the URL is non-blank and a tap that opens the user page.
			if (StringUtils.isNotBlank(message.getUser().getAvatar())) {
				zhiyueScopedImageFetcher.loadCroppedAvatar(message.getUser().getAvatar(), 0, 0, user_avatar);
			}
			user_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfoActivityFactory.start(context, message.getUser().getUserId(), false);
				}
			});
		}
	}

	/**
	 * Binds comment messages. Fields such as audioSecond, root, the three buttons and progressBar
	 * are not declared here, so they come from AudioView; the constructor points them at this
	 * row's views before calling initDefaultAnimation.
	 */
	class CommentMessageViewHolder extends AudioView {
		TextView authorText;
		TextView userLevel;
		TextView headerTime;
		ImageView authorImage;
		TextView replayText;
		LinearLayout voice;
		TextView msgFrom;
		CommentAudioView commentAudioView;
		CommentImageView commentImageView;

		public CommentMessageViewHolder(View view) {
			authorText = (TextView) view.findViewById(R.id.text_author);
			userLevel = (TextView) view.findViewById(R.id.user_level);
			headerTime = (TextView) view.findViewById(R.id.header_time);
			authorImage = (ImageView) view.findViewById(R.id.msg_item_img);
			replayText = (TextView) view.findViewById(R.id.replay_text);
			voice = (LinearLayout) view.findViewById(R.id.voice_field);
			audioSecond = (TextView) view.findViewById(R.id.comment_length);
			root = view.findViewById(R.id.audio_root);
			playButton = (ImageView) view.findViewById(R.id.btn_play);
			pauseButton = (ImageView) view.findViewById(R.id.btn_pause);
			continueButton = (ImageView) view.findViewById(R.id.btn_continue);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			msgFrom = (TextView) view.findViewById(R.id.msg_from);
			commentAudioView = new CommentAudioView(view);
			// Image strip helper built with the adapter's activity, fetcher and application, and
			// reset on every bind.
			commentImageView = new CommentImageView(view, context, zhiyueScopedImageFetcher, zhiyueApplication);
			initDefaultAnimation(context);
		}

		/**
		 * Fills author, level, time and avatar, then the "from" line, the reply body (voice or
		 * text) and attached images; the row view is passed in so its tap can be rebound for each
		 * message.
		 */
		public void setData(View view, final Message message, final int position) {
			authorText.setText(message.getUser().getName());
			userLevel.setText(String.format(context.getResources().getString(R.string.level_text), message.getUser()
					.getLevel()));
			headerTime.setText(DateUtils.friendDate(message.getTime()));
			
			if (StringUtils.isNotBlank(message.getUser().getAvatar())) {
				zhiyueScopedImageFetcher.loadCroppedAvatar(message.getUser().getAvatar(), 0, 0, authorImage);
			}
			
			authorImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfoActivityFactory.start(context, message.getUser().getUserId(), false);
				}
			});
			
			// The row tap is cleared and set again only when the message refers to an article or a
			// contribution; it clears the reply input and opens the action dialog for this message
			// and position.
			view.setOnClickListener(null);
			if (message.getArticle() != null) {
				msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_article), message
						.getArticle().getName()));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (commentReservedView != null) {
							commentReservedView.clear();
						}
						showReplyAndJumpDialog(message, position);
					}
				});
			} else if (message.getContrib() != null) {
				// A contribution without text is described by its creation date and image count
				// instead, e.g. three image ids give a count of 3; a null image list counts as 0.
				if (StringUtils.isBlank(message.getContrib().getText())) {
					List<String> images = message.getContrib().getImageIds();
					int size = 0;
					if (images != null) {
						size = images.size();
					}
					msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_contrib_image),
							DateUtils.dateFormat2(message.getContrib().getCreateTime()), size));
				} else {
					msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_contrib),
							message.getContrib().getText()));
				}

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (commentReservedView != null) {
							commentReservedView.clear();
						}
						showReplyAndJumpDialog(message, position);
					}
				});
			}

			// Comment details are applied after the article or contribution text, so when present
			// they replace the "from" line; a voice comment shows a fixed voice label instead of
			// its text.
			if (message.getComment() != null) {
				if (CommentBvoType.VOICE == CommentBvoType.getByCode(message.getComment().getType())) {
					msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_comment),
							context.getResources().getString(R.string.msg_comment_comment_voice)));
				} else {
					String content = message.getComment().getText();
					if (content == null) {
						content = "";
					}
					msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_comment),
							content));
				}

			}

			// Both the voice block and the text reply are hidden first, then exactly one is shown:
			// the voice block when the message has audio, else the message text.
			voice.setVisibility(View.GONE);
			replayText.setVisibility(View.GONE);
			if (message.getAudio() != null) {
				voice.setVisibility(View.VISIBLE);
				setAudioLength(AudioRecorder.formatSecond(message.getAudio().getSeconds()));
				// Registers playback for this audio id against the shared players map, after the
				// formatted length is shown.
				registePlayEvent(context, players, null, message.getAudio().getId(), false);
				if(StringUtils.isBlank(message.getAudio().getText())){
					commentAudioView.setTextVoiceReply(message.getAudio().getText());
				}else{
					commentAudioView.setTextVoiceReply(message.getAudio().getText());
				}
			} else {
				replayText.setText(message.getMsg());
				replayText.setVisibility(View.VISIBLE);
			}

			// The image strip is reset on every bind; a non-blank images string is split on ";",
			// so "a;b" gives two ids, which are passed to setImages together with 65.
			commentImageView.resetView();
			if (StringUtils.isNotBlank(message.getImages())) {
				String [] imageIds = StringUtils.split(message.getImages(), ";");
				commentImageView.setImages(imageIds,65);
				// 没有文本内容时不显示表情图片站位文本
				if(StringUtils.isBlank(message.getMsg())) {
					replayText.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Holder for follow messages; it reads nothing from its view and binds nothing, so follow rows
	 * show the inflated layout as is.
	 */
	private class FollowMessageViewHolder {
		public FollowMessageViewHolder(View view) {
		}

		public void setData(Message message) {

		}
	}

	/**
	 * Binds like messages: a fixed liked-contribution text, time, sender name and level, an
	 * underlined contribution link and the avatar.
	 */
	private class LikeMessageViewHolder {
		View view;
		ImageView user_avatar;
		TextView link;
		TextView text;
		TextView borderTime;
		TextView user_name;
		TextView user_level;

		public LikeMessageViewHolder(View view) {
			this.view = view;
			user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
			link = (TextView) view.findViewById(R.id.link);
			text = (TextView) view.findViewById(R.id.text);
			borderTime = (TextView) view.findViewById(R.id.border_time);
			user_name = (TextView) view.findViewById(R.id.user_name);
			user_level = (TextView) view.findViewById(R.id.user_level);
		}

		/**
		 * This holder reads the contribution's title and id unconditionally, so a like message
		 * must carry a contribution.
		 */
		public void setData(final Message message) {
			text.setText(context.getString(R.string.msg_like_contrib));
			borderTime.setText(DateUtils.friendDate(message.getTime()));
			
			if(StringUtils.equals(message.getUser().getUserId(), "0")) {
				user_name.setText(message.getUser().getName()+":");
				user_level.setVisibility(View.GONE);
			} else {
				user_name.setText(message.getUser().getName());
				user_level.setVisibility(View.VISIBLE);
				user_level.setText(String.format(context.getString(R.string.level_text), message.getUser().getLevel()));
			}
			
			String title;
			// A blank contribution title falls back to a fixed image-post title string; otherwise
			// the title is formatted with msg_article.
			if (StringUtils.isBlank(message.getContrib().getTitle())) {
				title = context.getString(R.string.msg_like_contrib_image_title);
			} else {
				title = String.format(context.getString(R.string.msg_article), message.getContrib().getTitle());
			}
			SpannableString ss = new SpannableString(title);
			ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
			link.setText(ss);
			// Only the link text opens the contribution, through articleJumper with the
			// contribution's id; the rest of the row has no tap of its own.
			link.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					articleJumper.gotoArticleAction(message.getContrib().getId());
				}
				
			});
			if (StringUtils.isNotBlank(message.getUser().getAvatar())) {
				zhiyueScopedImageFetcher.loadCroppedAvatar(message.getUser().getAvatar(), 0, 0, user_avatar);
			}
			user_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfoActivityFactory.start(context, message.getUser().getUserId(), false);
				}
			});
		}
	}

}
