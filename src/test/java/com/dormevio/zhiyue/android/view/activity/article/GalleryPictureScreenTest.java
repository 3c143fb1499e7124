/*
 * Opens a picture article through the menu, the gallery column and its grid, and checks that the
 * picture is decoded and shown once loading ends. seed sets the action of article a8 in the server
 * state so that it opens as a gallery. With native graphics mode, decoding runs through Android's
 * real bitmap code, so a null drawable at the end shows the picture was not decoded.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import static com.dormevio.zhiyue.android.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.server.ZhiyueServer;

/** Decodes pictures with Android's own decoder, as the device does (Robolectric's native graphics). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPictureScreenTest extends AppScreenTestBase {

	@Override
	protected void seed() {
		// the night view of the picture column opens as a gallery
		ZhiyueServer.state().find("articles", "id", "a8").put("action", 1);
	}

	@Test
	public void aGalleryPictureIsDecodedAndShown() throws Exception {
		menu(main);
		// Each step waits for its text because the menu and the column lists fill in only after
		// asynchronous loads.
		waitUntil(() -> shownText(main, "图集") != null);
		press(shownText(main, "图集"));
		waitUntil(() -> shownText(main, "航拍夜景") != null);
		tap(shownText(main, "航拍夜景"));
		final Activity gallery = next(main);
		final GridView grid = (GridView) gallery.findViewById(R.id.grid);
		// The grid has children only after its adapter is filled and laid out; child 0 is the
		// first picture.
		waitUntil(() -> grid.getChildCount() > 0);
		tap(grid.getChildAt(0));

		final ArticleGallaryActivity pictures = next(gallery);
		// isShown turns false once the bar or any parent is hidden; the next line then pins the
		// bar's own state to GONE.
		waitUntil(() -> !pictures.findViewById(R.id.progressBar).isShown());
		assertEquals(View.GONE, pictures.findViewById(R.id.progressBar).getVisibility());
		assertNotNull(((ImageView) pictures.findViewById(R.id.img)).getDrawable());
	}
}
