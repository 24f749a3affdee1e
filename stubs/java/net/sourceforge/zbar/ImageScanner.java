// Stand-in for the ZBar barcode library's net.sourceforge.zbar.ImageScanner (a native library that
// can't be had here): hands the frame to ZXing (com.google.zxing:core) and reports what it finds the
// way ZBar does, for the symbologies the app uses (EAN-13, ISBN-10, ISBN-13, Code 39, QR Code).
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
	private static final int[] TYPES = { Symbol.ISBN10, Symbol.EAN13, Symbol.ISBN13, Symbol.CODE39, Symbol.QRCODE };

	// keyed by symbology and setting; symbology 0 is the scanner itself (densities) or, for ENABLE, all
	private final Map<String, Integer> config = new HashMap<>();
	private List<Symbol> results = new ArrayList<>();

	public void setConfig(int symbol, int setting, int value) {
		if (symbol == 0 && setting == Config.ENABLE) {
			for (int type : TYPES) {
				config.put(type + ":" + setting, value);
			}
		} else {
			config.put(symbol + ":" + setting, value);
		}
	}

	public int scanImage(Image image) {
		results = new ArrayList<>();
		List<BarcodeFormat> formats = new ArrayList<>();
		if (isEnabled(Symbol.EAN13) || isEnabled(Symbol.ISBN10) || isEnabled(Symbol.ISBN13)) {
			formats.add(BarcodeFormat.EAN_13);
		}
		if (isEnabled(Symbol.CODE39)) {
			formats.add(BarcodeFormat.CODE_39);
		}
		if (isEnabled(Symbol.QRCODE)) {
			formats.add(BarcodeFormat.QR_CODE);
		}
		if (formats.isEmpty()) {
			return 0;
		}

		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		// the Y plane is the first width * height bytes of the frame
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height, 0, 0,
				image.width, image.height, false);
		Result result;
		try {
			result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
		} catch (NotFoundException e) {
			return 0;
		}

		String text = result.getText();
		if (result.getBarcodeFormat() == BarcodeFormat.QR_CODE) {
			results.add(new Symbol(Symbol.QRCODE, text));
		} else if (result.getBarcodeFormat() == BarcodeFormat.CODE_39) {
			results.add(new Symbol(Symbol.CODE39, text));
		} else if (text.startsWith("978") && isEnabled(Symbol.ISBN10)) {
			String isbn = text.substring(3, 12);
			if (get(Symbol.ISBN10, Config.EMIT_CHECK) != 0) {
				isbn += isbn10CheckDigit(isbn);
			}
			results.add(new Symbol(Symbol.ISBN10, isbn));
		} else if ((text.startsWith("978") || text.startsWith("979")) && isEnabled(Symbol.ISBN13)) {
			results.add(new Symbol(Symbol.ISBN13, text));
		} else if (isEnabled(Symbol.EAN13)) {
			results.add(new Symbol(Symbol.EAN13, text));
		}
		return results.size();
	}

	public SymbolSet getResults() {
		return new SymbolSet(results);
	}

	private boolean isEnabled(int symbol) {
		return get(symbol, Config.ENABLE) != 0;
	}

	// unset settings are on (1), as ZBar's check digit default
	private int get(int symbol, int setting) {
		Integer value = config.get(symbol + ":" + setting);
		return value == null ? 1 : value;
	}

	private static String isbn10CheckDigit(String nineDigits) {
		int sum = 0;
		for (int i = 0; i < 9; i++) {
			sum += (nineDigits.charAt(i) - '0') * (10 - i);
		}
		int check = (11 - sum % 11) % 11;
		return check == 10 ? "X" : String.valueOf(check);
	}
}
