// Stand-in for ZBar's ImageScanner (net.sourceforge.zbar).
// ZBar is a native library; this hands decoding on to zxing (core): the Y800 luminance plane is read as a
// PlanarYUVLuminanceSource and decoded with zxing's MultiFormatReader. A QR code comes back as
// Symbol.QRCODE; other barcodes zxing reads come back with type 0 (ZBar's "none").
// zxing has no scan density, so the X_DENSITY/Y_DENSITY settings are taken and have no effect.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.util.ArrayList;
import java.util.List;

public class ImageScanner {

	private final MultiFormatReader reader = new MultiFormatReader();
	private final List<Symbol> results = new ArrayList<Symbol>();

	public void setConfig(int symbology, int config, int value) {
	}

	/** @return the number of codes found */
	public int scanImage(Image image) {
		results.clear();
		if (image.data == null || image.data.length < image.width * image.height) {
			return 0;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height, 0, 0,
				image.width, image.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			int type = result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? Symbol.QRCODE : 0;
			results.add(new Symbol(type, result.getText()));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			reader.reset();
		}
		return results.size();
	}

	public SymbolSet getResults() {
		return new SymbolSet(new ArrayList<Symbol>(results));
	}
}
