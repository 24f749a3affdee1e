// Stand-in for the ZBar barcode library's net.sourceforge.zbar.Config (a native library that can't be
// had here): the configuration constants, with ZBar's values.
package net.sourceforge.zbar;

public class Config {
	public static final int ENABLE = 0;
	public static final int EMIT_CHECK = 2;
	public static final int MAX_LEN = 0x21;
	public static final int X_DENSITY = 0x100;
	public static final int Y_DENSITY = 0x101;
}
