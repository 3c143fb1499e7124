// Stand-in for ZBar's Image (net.sourceforge.zbar): a camera frame to scan, width x height.
// The one format the app uses, ZBar's "Y800" (8-bit grey), is the luminance plane that leads a camera
// preview frame (NV21), and that is how ImageScanner reads the data.
package net.sourceforge.zbar;

public class Image {

	final int width;
	final int height;
	byte[] data;

	/**
	 * The format is ignored here, and data is always read as Y800; ZBar keeps the given format as
	 * the image's fourcc.
	 */
	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
