/*
 * Runs the article upload path against the test server and checks both of its outcomes through the
 * column feed. Each test builds the same draft with draftWithPhoto, which logs the admin in and
 * writes a real 64×48 PNG into the cache directory, then hands it to ArticleActionIml.upload.
 * newest reads column 1002 back from the server, so a test can tell whether the post actually
 * landed.
 */
package com.dormevio.zhiyue.android.service.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Test;

import android.graphics.BitmapFactory;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ServerTestBase;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;

public class ArticleActionImlTest extends ServerTestBase {

	@Test
	public void articleWithImageIsListedInItsColumn() throws Exception {
		// A code of 0 means the upload succeeded; the message is passed as the assertion text, so
		// a failure shows the server's reason.
		ActionMessage result = new ArticleActionIml(model).upload(draftWithPhoto());
		assertEquals(result.getMessage(), 0, result.getCode());

		Article article = newest("1002");
		assertEquals("悦来小馆开张", article.getTitle());
		ImageInfo image = article.getMainImageInfo();
		assertNotNull(image);
		// The width the server reports matches the 64 given to ImageDraftImpl. The height is
		// checked on the stored bytes themselves, fetched from the image host by id and decoded.
		assertEquals(64, image.getWidth());
		try (InputStream in = new URL(ZhiyueUrl.qnBaseImgUrl() + image.getImageId()).openStream()) {
			assertEquals(48, BitmapFactory.decodeStream(in).getHeight());
		}
	}

	@Test
	public void imageThatCannotBeSavedFailsThePostInsteadOfCrashing() throws Exception {
		ArticleActionIml action = new ArticleActionIml(model);
		File imageDir = model.getSystemManagers().getAppImageDir();
		// Replaces the app image directory with a plain file at the same path, so the photo cannot
		// be saved there. File.delete only removes an empty directory, so this step needs the
		// directory to be empty at this point.
		assertTrue(imageDir.delete() && imageDir.createNewFile());

		ActionMessage result = action.upload(draftWithPhoto());
		assertNotEquals(0, result.getCode());
		// The newest article in column 1002 must not carry this draft's title, which shows nothing
		// was published.
		assertNotEquals("悦来小馆开张", newest("1002").getTitle());
	}

	/** An admin's article for column 1002 with one photo taken on the device. */
	ArticleDraft draftWithPhoto() throws Exception {
		model.login("13800000002", "654321", null, false, false);
		File photo = new File(application.getCacheDir(), "photo.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
		ArticleDraft draft = new ArticleDraft(System.currentTimeMillis(), "新店今天开张", UploadStat.UN_PROCESS, "1002");
		draft.setTitle("悦来小馆开张");
		// Rotation 0 and the size 64×48 match the PNG written above.
		draft.setImages(Collections.singletonList(new ImageDraftImpl(photo.getAbsolutePath(), 0, true, 64, 48)));
		return draft;
	}

	Article newest(String clipId) throws Exception {
		// Relies on the first atom of the remote card list being the column's most recently
		// published article.
		CardLink items = model.getClipManager().getNewRemote(model.getUserId(), clipId, CardLink.ShowType.CARD, null, null);
		return items.getAtom(0).getArticle();
	}
}
