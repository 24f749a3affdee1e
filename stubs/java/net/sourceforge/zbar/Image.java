// Stand-in for the ZBar barcode library's net.sourceforge.zbar.Image (a native library that can't be
// had here): a greyscale frame; only the "Y800" format (one byte a pixel, row by row) is used.
package net.sourceforge.zbar;

public class Image {
	final int width;
	final int height;
	byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
