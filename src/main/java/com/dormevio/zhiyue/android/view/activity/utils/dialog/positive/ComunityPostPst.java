/*
 * Deletes one picture from a post. It finds the picture's position in the draft by comparing
 * paths, removes it from the picture list controller, and then removes it from the draft's images.
 */
package com.dormevio.zhiyue.android.view.activity.utils.dialog.positive;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.sub.ImgListController;

import java.util.List;

/**
 * 发帖页“删除图片”对话框的确定：从草稿和图片列表里去掉这张图
 */
public class ComunityPostPst {

	final ImageDraftImpl image;
	final PostDraft postDraft;
	final ImgListController imgListController;

	public ComunityPostPst(ImageDraftImpl image, PostDraft postDraft, ImgListController imgListController) {
		this.image = image;
		this.postDraft = postDraft;
		this.imgListController = imgListController;
	}

	/**
	 * 图片控件与草稿中的图片一一对应、顺序相同
	 */
	public void onClick() {
		List<ImageDraftImpl> images = postDraft.getImages();
		// With no picture or no image list there is nothing to delete.
		if (image == null || images == null) {
			return;
		}
		// Example: for draft paths [a, b, c] and a picture with path b, index becomes 1; only the
		// first match counts, and a missing path ends the method without changes.
		int index = -1;
		for (int i = 0; i < images.size(); i++) {
			if (StringUtils.equals(images.get(i).getPath(), image.getPath())) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			return;
		}
		imgListController.removeAt(index);
		imgListController.removeByPath(image.getPath());
		// The draft entry is removed only if the same path still sits at that index after the
		// controller calls, so a list changed in the meantime loses nothing else.
		if (index < images.size() && StringUtils.equals(images.get(index).getPath(), image.getPath())) {
			images.remove(index);
		}
	}
}
