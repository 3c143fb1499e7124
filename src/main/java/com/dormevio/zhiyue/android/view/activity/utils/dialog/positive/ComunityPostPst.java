package com.dormevio.zhiyue.android.view.activity.utils.dialog.positive;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.sub.ImgListController;

import java.util.Iterator;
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

	public void onClick() {
		if (image == null) {
			return;
		}
		List<ImageDraftImpl> images = postDraft.getImages();
		if (images != null) {
			Iterator<ImageDraftImpl> iterator = images.iterator();
			while (iterator.hasNext()) {
				if (StringUtils.equals(iterator.next().getPath(), image.getPath())) {
					iterator.remove();
				}
			}
		}
		imgListController.removeByPath(image.getPath());
	}
}
