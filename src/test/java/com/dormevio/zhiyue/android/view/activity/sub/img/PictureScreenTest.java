/*
 * Drives the post screen's picture picking from start to finish. A fake media store is registered
 * and backed by real PNG files in the app's cache folder. The tests then open a new community post
 * as a signed-in user and add a camera photo. They walk from the add button through the album list
 * and photo grid, and finally pass each activity's result back by hand. The checks count the
 * thumbnails in the post's strip, where the add button must stay last.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img;

import static com.dormevio.zhiyue.android.Screens.next;
import static com.dormevio.zhiyue.android.Screens.show;
import static com.dormevio.zhiyue.android.Screens.takePhoto;
import static com.dormevio.zhiyue.android.Screens.tap;
import static com.dormevio.zhiyue.android.Screens.tapMenu;
import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;

/** Choosing pictures for a community post from the phone's albums. */
public class PictureScreenTest extends AppScreenTestBase {

	/** The phone's media store (a device): one album, Camera, holding two pictures. */
	static void phoneHoldsPictures(File folder) throws Exception {
		// The cache subfolder may not exist yet, and FileOutputStream cannot create parent
		// directories.
		folder.mkdirs();
		// Each row holds a file path and orientation 0; both files land in the same folder, which
		// is why the album list shows one album.
		final MatrixCursor pictures = new MatrixCursor(
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION });
		for (String name : new String[] { "p1.png", "p2.png" }) {
			File file = new File(folder, name);
			try (FileOutputStream out = new FileOutputStream(file)) {
				// Writes a real 8x8 PNG, so code that decodes the path gets an image and not a
				// failure.
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			pictures.addRow(new Object[] { file.getPath(), 0 });
		}
		// Registers under the media authority. The query answers the pictures cursor only for the
		// external images URI and null for any other URI; the remaining methods do nothing.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? pictures : null;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	/** 小悦's new community post, opened from 社区. */
	Activity postScreen() throws Exception {
		// Signs in before opening 社区, so the header post button leads to the post screen for this
		// user.
		model().login("13800000001", "123456", null, false, false);
		tapMenu(main, "社区");
		Activity community = next(main);
		community.findViewById(R.id.btn_header_post).performClick();
		// Lets the click's posted work run before next picks up the activity it started.
		idle();
		return next(community);
	}

	/**
	 * The condition is never met, so the call only lets the bound of 40 pass while queued work and
	 * background threads run.
	 */
	static void idle() throws InterruptedException {
		waitUntil(40, () -> false);
	}

	@Test
	public void aCameraPhotoAndOneChosenFromTheAlbumsShowOnceEachBeforeTheAddButton() throws Exception {
		phoneHoldsPictures(new File(main.getCacheDir(), "DCIM/Camera"));
		Activity post = postScreen();
		ViewGroup thumbnails = (ViewGroup) post.findViewById(R.id.post_img_holder);
		// The camera photo goes in first, so the chosen album picture must land after it.
		takePhoto(post);
		idle();

		post.findViewById(R.id.btn_add_img).performClick();
		tap(ShadowDialog.getLatestDialog(), "从相册中选");
		Intent toAlbums = shadowOf(post).getNextStartedActivityForResult().intent;
		Activity albums = show(toAlbums);
		ListView albumList = (ListView) albums.findViewById(R.id.list);
		// Albums load off the main thread; this idles up to 200 rounds until the adapter has a
		// row.
		for (int i = 0; i < 200 && albumList.getAdapter().getCount() == 0; i++)
			idle();
		// Builds row 0, which is the Camera album and the only one, straight from the adapter,
		// then clicks it.
		albumList.getAdapter().getView(0, null, albumList).performClick();
		Intent toPhotos = shadowOf(albums).getNextStartedActivityForResult().intent;
		Activity photos = show(toPhotos);
		GridView grid = (GridView) photos.findViewById(R.id.photo_grid);
		idle();
		grid.getChildAt(0).findViewById(R.id.photo_grid_item).performClick();
		idle();
		// After one tap, the picker's own strip holds 2 children.
		assertEquals(2, ((ViewGroup) photos.findViewById(R.id.post_img_holder)).getChildCount());
		assertTrue("photo grid height " + grid.getHeight(), grid.getHeight() > 0);
		// One grid cell for each of the two cursor rows.
		assertEquals(2, grid.getChildCount());

		photos.findViewById(R.id.btn_ok).performClick();
		// Robolectric does not deliver results by itself, so they are passed back innermost first:
		// photos to albums, then albums to post.
		shadowOf(albums).receiveResult(toPhotos, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		shadowOf(post).receiveResult(toAlbums, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
		idle();
		// Camera photo, chosen picture and add button: 3 children, with the add button at index 2.
		assertEquals(3, thumbnails.getChildCount());
		assertEquals(R.id.btn_add_img, thumbnails.getChildAt(2).getId());
	}

	@Test
	public void aPhotoFromACameraAppThatAlsoHandsBackAThumbnailShowsBeforeTheAddButton() throws Exception {
		Activity post = postScreen();
		ViewGroup thumbnails = (ViewGroup) post.findViewById(R.id.post_img_holder);
		// Before any picture, the strip holds only the add button.
		assertEquals(1, thumbnails.getChildCount());

		// many camera apps answer with a thumbnail in "data" and no picture address
		takePhoto(post, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		idle();
		// Thumbnail plus add button gives 2.
		assertEquals(2, thumbnails.getChildCount());
		assertEquals(R.id.btn_add_img, thumbnails.getChildAt(1).getId());
	}
}
