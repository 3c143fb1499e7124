/*
 * Binds the author row shown above a forum post or a reply: avatar, name, date, optional "from"
 * location, level badge and, for replies, the comment number and an owner flag. Two setters share
 * the same views. setDataOwner is for the original post and hides the comment number, and
 * setDataReplayer is for a reply and shows it. The two use separate level views, and each setter
 * hides the other one.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

/**
 * 
 * 论坛HeaderView，可以用于讨论或回复
 * 
 */
public class ForumHeaderView {

	final View root;
	final TextView name;
	final ImageView avatar;
	final TextView owner;
	final TextView time;
	final TextView commentNo;
	final TextView loc;
	final TextView ownerLevel;
	final TextView replyLevel;

	public ForumHeaderView(View root) {
		this.root = root;

		name = (TextView) root.findViewById(R.id.creatorName);
		avatar = (ImageView) root.findViewById(R.id.creatorAvatar);
		owner = (TextView) root.findViewById(R.id.creatorFlag);
		time = (TextView) root.findViewById(R.id.publish_date);
		commentNo = (TextView) root.findViewById(R.id.text_comment_no);
		loc = (TextView) root.findViewById(R.id.creatorLoc);
		ownerLevel = (TextView) root.findViewById(R.id.owner_user_level);
		replyLevel = (TextView) root.findViewById(R.id.reply_user_level);
	}

	/**
	 * Width and height 0 are passed to loadCroppedAvatar as given. Without an avatar id the app
	 * icon is used, so the owner row always gets an image.
	 */
	public void setDataOwner(ZhiyueScopedImageFetcher imageFetcher, String creator, String avatarId, String date, PortalRegion region, String regionAddr, int level) {
		commentNo.setVisibility(View.GONE);

		if (StringUtils.isNotBlank(avatarId)) {
			imageFetcher.loadCroppedAvatar(avatarId, 0, 0, this.avatar);
		} else {
			imageFetcher.loadCroppedAppIcon(this.avatar.getContext(), this.avatar);
		}

		this.name.setText(creator);
		this.time.setText(date);

		// Location text is the flag_from string, then the region name, then "-" and the address
		// when one is present. With no region or a blank region name, loc keeps whatever text it
		// already had.
		if (region != null && StringUtils.isNotBlank(region.getName())) {
			String locString = root.getContext().getString(R.string.flag_from);
			locString += region.getName();
			if (StringUtils.isNotBlank(regionAddr))
				locString += "-" + regionAddr;
			this.loc.setText(locString);
		}
		
		// Level 0 hides both level badges; any other value, negative included, is shown through
		// the level_text format.
		if(level!=0){
			ownerLevel.setVisibility(View.VISIBLE);
			ownerLevel.setText(String.format(root.getContext().getString(R.string.level_text), level));
			replyLevel.setVisibility(View.GONE);
		}else{
			ownerLevel.setVisibility(View.GONE);
			replyLevel.setVisibility(View.GONE);
		}
	}

	/**
	 * The owner flag appears only when the reply's creator name equals the article creator's name,
	 * so a replier who shares a name with the author is also flagged.
	 */
	public void setDataReplayer(ZhiyueScopedImageFetcher imageFetcher, UserInfo articleCreator, String creator, String avatarId, String date, String commentNoNum,
			PortalRegion region, String regionAddr, int level) {
		commentNo.setVisibility(View.VISIBLE);
		if (articleCreator != null && StringUtils.equals(articleCreator.getName(), creator)) {
			this.owner.setVisibility(View.VISIBLE);
		} else {
			this.owner.setVisibility(View.GONE);
		}

		// When the avatar id is blank but a creator name exists, the avatar view is left as it
		// was. The app icon is only loaded when the creator name is blank too.
		if (StringUtils.isNotBlank(avatarId)) {
			imageFetcher.loadCroppedAvatar(avatarId, 0, 0, this.avatar);
		} else if (StringUtils.isBlank(creator)) {
			imageFetcher.loadCroppedAppIcon(this.avatar.getContext(), this.avatar);
		}
		this.name.setText(creator);
		this.time.setText(date);
		this.commentNo.setText(commentNoNum);

		if (region != null && StringUtils.isNotBlank(region.getName())) {
			String locString = root.getContext().getString(R.string.flag_from);
			locString += region.getName();
			if (StringUtils.isNotBlank(regionAddr))
				locString += "-" + regionAddr;
			this.loc.setText(locString);
		}
		
		//设置回复者的leval
		if(level!=0){
			replyLevel.setVisibility(View.VISIBLE);
			replyLevel.setText(String.format(root.getContext().getString(R.string.level_text), level));
			ownerLevel.setVisibility(View.GONE);
		}else{
			ownerLevel.setVisibility(View.GONE);
			replyLevel.setVisibility(View.GONE);
		}
	}

}
