// Stand-in for the ZBar barcode library's net.sourceforge.zbar.Symbol (a native library that can't be
// had here): one decoded code, with ZBar's symbology constants.
package net.sourceforge.zbar;

public class Symbol {
	public static final int ISBN10 = 10;
	public static final int EAN13 = 13;
	public static final int ISBN13 = 14;
	public static final int CODE39 = 39;
	public static final int QRCODE = 64;

	private final int type;
	private final String data;

	Symbol(int type, String data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public String getData() {
		return data;
	}
}
