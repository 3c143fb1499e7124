/*
 * Activity that shows every image of one article in a three-column grid, titled with the article
 * title. The article (a CardMetaAtom) is restored from a JSON string in the saved state, or
 * otherwise taken from the launching intent. It is written back as JSON whenever the state is
 * saved. Tapping a thumbnail reuses the incoming intent to open ArticleGallaryActivity at that
 * image, passing the atom as a ZhiyueBundle key.
 */
package com.dormevio.zhiyue.android.view.activity.article.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.article.ArticleGallaryActivity;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;

import java.util.List;

public class PhotoGalleryActivity extends Activity {

	private CardMetaAtom cardMetaAtom;
	/**
	 * The same key holds a JSON string in the saved-state bundle but a long ZhiyueBundle id in the
	 * outgoing intent.
	 */
	protected static final String BOUNDLE_ATOM = "atom";
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery);
		intent = getIntent();

		makeAtom(savedInstanceState, intent);

		// With no atom, only an error notice is shown; the title, grid and back button are left
		// unset.
		if (cardMetaAtom == null) {
			Notice.notice(this, R.string.error_article_data);
		} else {
			TextView title = (TextView) findViewById(R.id.header_title);
			title.setText(cardMetaAtom.getArticle().getTitle());
			initGrid();
			initBack();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// If serialization fails, the stack trace is printed and nothing is stored under
		// BOUNDLE_ATOM.
		try {
			String json = JsonWriter
					.writeValue(cardMetaAtom);
			outState.putString(BOUNDLE_ATOM, json);

		} catch (JsonFormaterException e) {
			e.printStackTrace();
		}
		super.onSaveInstanceState(outState);
	}

	private void initGrid() {
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setNumColumns(3);
		grid.setAdapter(new GalleryAdapter(createAdapterContext()));
	}

	private void initBack() {
		View viewBack = findViewById(R.id.btn_back);
		viewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotoGalleryActivity.this.finish();
			}
		});
	}

	private GalleryAdapter.AdapterContext createAdapterContext() {
		GalleryAdapter.AdapterContext adapterContext = new GalleryAdapter.AdapterContext();
		adapterContext.imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();
		adapterContext.inflater = getLayoutInflater();
		adapterContext.imageInfos = getImageInfosFromAtom();
		adapterContext.gotoArticleGallary = createGoto();
		// The cell size is computed from this activity by GalleryItemSizeCalculater, so every cell
		// gets the same width and height.
		adapterContext.itemSize = GalleryItemSizeCalculater
				.calculate(PhotoGalleryActivity.this);
		return adapterContext;
	}

	private GalleryAdapter.GotoArticleGallary createGoto() {
		return new GalleryAdapter.GotoArticleGallary() {

			@Override
			public void to(String imageId) {
				startArticleGallary(imageId);
			}
		};
	}

	/**
	 * The launching intent is reused and retargeted, so any extras it already carried are passed
	 * on along with the image id and atom key.
	 */
	private void startArticleGallary(String imageId) {
		intent.setClass(PhotoGalleryActivity.this,
				ArticleGallaryActivity.class);
		intent.putExtra("imageInfoId", imageId);
		// The atom is handed over as a key returned by ZhiyueBundle.put rather than as serialized
		// data.
		long putAtomId = ZhiyueBundle.getInstance().put(cardMetaAtom);
		intent.putExtra(BOUNDLE_ATOM, putAtomId);
		startActivity(intent);
	}

	/**
	 * Only called from initGrid, which runs after onCreate has checked that cardMetaAtom is
	 * non-null.
	 */
	private List<ImageInfo> getImageInfosFromAtom() {
		return cardMetaAtom.getArticle().getContent().getImageInfos();

	}

	private void makeAtom(Bundle savedInstanceState, Intent intent) {
		// Saved state is tried first. If parsing throws DataParserException, the atom falls back
		// to whatever the original intent carried.
		if (savedInstanceState != null) {
			String atomJson = savedInstanceState.getString(BOUNDLE_ATOM);
			try {
				cardMetaAtom = JsonParser.getValue(
						JsonObjectMapper.getObjectMapper(), atomJson,
						CardMetaAtom.class);
			} catch (DataParserException e) {
				e.printStackTrace();
				cardMetaAtom = ArticleActivityFactory.getInputAtom(intent);
			}
		} else
			cardMetaAtom = ArticleActivityFactory.getInputAtom(intent);
	}

}
