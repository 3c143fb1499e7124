/*
 * A general upload draft that holds a target, order items, clip and tag names, a title, images, a
 * location, a contact, an item id and an optional custom name. Its label falls back to a fixed
 * text when no name is set, its clip/tag text joins the clip and tag names, and its preview comes
 * from the first image. ArticleDraft builds on it.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.List;

public class TougaoDraft extends Draft {
	String target;
	List<OrderItemMeta> orders;
	String tagId;
	String title;
	String clipName;
	String tagName;
	List<ImageDraftImpl> images;
	String loc;
	String name;
	String itemId;
	Contact contact;

	public TougaoDraft() {

	}

	/**
	 * Passes the time, text and state to Draft, where a zero time becomes the current time.
	 */
	public TougaoDraft(long post_time, String postText, UploadStat uploadStat, String target,
			List<OrderItemMeta> orders) {
		super(post_time, postText, uploadStat);
		this.target = target;
		this.orders = orders;
	}

	public TougaoDraft(long post_time, String postText, UploadStat uploadStat, String target,
					   List<OrderItemMeta> orders, String itemId) {
		this(post_time, postText, uploadStat, target, orders);
		this.itemId = itemId;
	}

	public List<OrderItemMeta> getOrders() {
		return orders;
	}

	public void setOrders(List<OrderItemMeta> orders) {
		this.orders = orders;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getClipName() {
		return clipName;
	}

	public void setClipName(String clipName) {
		this.clipName = clipName;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<ImageDraftImpl> getImages() {
		return images;
	}

	public void setImages(List<ImageDraftImpl> images) {
		this.images = images;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String name() {
		// A blank or null custom name falls back to the fixed label.
		return StringUtils.isNotBlank(getName()) ? getName() : "投稿";
	}

	@Override
	public String clipTagName() {
		String clipTagName = "";
		// Example: with a target set, clip name "A", a tag id set and tag name "B", the result is
		// "A/B"; without the tag id or tag name it is "A"; a blank target or clip name gives an
		// empty string.
		if (StringUtils.isNotBlank(getTarget()) && StringUtils.isNotBlank(getClipName())) {
			clipTagName = getClipName();
			if (StringUtils.isNotBlank(getTagId()) && StringUtils.isNotBlank(getTagName()))
				clipTagName += "/" + getTagName();

		}
		return clipTagName;
	}

	@Override
	public DraftType type() {
		return DraftType.tougao;
	}

	@Override
	public ImageResult imageResult() {
		// Same first-image summary as TextImageCommentDraft: the first path and local flag plus
		// the list size, or null when there are no images.
		return images != null && !images.isEmpty() ? new ImageResult(images.get(0).getPath(),
				images.get(0).local, images.size()) : null;
	}
}
