package app.bookmark.support;

import android.graphics.Rect;

import java.util.Arrays;
import java.util.List;

public class MapItem {

	// stairs up, stairs down, lift, entrance
	public static final List<Integer> ENTRANCE_IDS = Arrays.asList(7, 8, 9, 10);

	public final int type;
	public final Rect bounds;
	public final int id;

	public MapItem(int type, Rect bounds, int id) {
		this.type = type;
		this.bounds = bounds;
		this.id = id;
	}

	public static int kindFromId(String id) {
		switch (id) {
			case "b":
				return 1;
			case "p":
				return 2;
			case "s":
				return 3;
			case "f":
				return 4;
			case "g":
				return 5;
			case "w":
				return 6;
			case "u":
				return 7;
			case "d":
				return 8;
			case "l":
				return 9;
			case "e":
				return 10;
			case "h":
			case "v":
				return 11;
			default:
				return 0;
		}
	}
}
