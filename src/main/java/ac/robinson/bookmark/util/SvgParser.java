/*
 * Reads a floor layout from the SVG asset named by the backdrop id and turns it into a grid model.
 * The file is scanned line by line with regular expressions: the viewBox line sizes a Cell grid at
 * one cell per 10 SVG units, and each rect line whose id matches one of the three id patterns
 * becomes a MapItem that blocks the cells it covers, or a text SplitRegion. The viewBox line must
 * come before any blocking rect, since the grid is created there. After reading, every cell is
 * prepared against the whole grid and everything is returned in a Layout; a missing asset or read
 * error returns null.
 */
package ac.robinson.bookmark.util;

import android.content.res.AssetManager;
import android.graphics.Rect;

import app.bookmark.support.Cell;
import app.bookmark.support.MapItem;
import app.bookmark.support.SplitRegion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SvgParser {

	// svg units per grid cell
	private static final int DIV = 10;

	private static final Pattern viewBoxPattern = Pattern.compile("viewBox=\"0 0 ([0-9]+) ([0-9]+)\"");
	private static final Pattern rectPattern = Pattern.compile("x=\"([0-9]+)\" y=\"([0-9]+)\" width=\"([0-9]+)\" height=\"([0-9]+)\"");
	private static final Pattern itemPattern = Pattern.compile("id=\"([hvudwle])-([0-9]+)\"");
	private static final Pattern shelfPattern = Pattern.compile("id=\"([bpsfg])\"");
	/**
	 * The text may hold letters, digits, spaces, backslashes and the letter n, so a literal
	 * backslash-n sequence in the id is kept.
	 */
	private static final Pattern textPattern = Pattern.compile("id=\"([t])-([a-zA-Z0-9 \\\\n]+)\"");

	/**
	 * Tried in this order on each rect line and the first match wins, so item ids take precedence
	 * over shelf and text ids.
	 */
	private static final Pattern[] itemPatterns = {itemPattern, shelfPattern, textPattern};

	/**
	 * Plain holder of one parsed layout; columns and rows are the grid size in cells.
	 */
	public static class Layout {
		public ArrayList<MapItem> rects;
		public ArrayList<SplitRegion> texts;
		public Cell[][] cells;
		public int columns, rows;
		public int layoutId;

		public Layout(ArrayList<MapItem> rects, ArrayList<SplitRegion> texts, Cell[][] cells, int columns, int rows,
					  int layoutId) {
			this.rects = rects;
			this.texts = texts;
			this.cells = cells;
			this.columns = columns;
			this.rows = rows;
			this.layoutId = layoutId;
		}
	}

	public static Layout parseLayout(AssetManager assetManager, int backdropId) {

		String filename = backdropId + ".svg";

		InputStream inputStream;
		try {
			inputStream = assetManager.open(filename);
		} catch (IOException e1) {
			return null;
		}

		BufferedReader in = null;
		try {
			ArrayList<MapItem> rects = new ArrayList<>();
			ArrayList<SplitRegion> texts = new ArrayList<>();

			in = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			Matcher rectM = rectPattern.matcher("");
			int patternCount = itemPatterns.length;
			Matcher[] itemMs = new Matcher[patternCount];
			for (int i = 0; i < itemPatterns.length; i++) {
				itemMs[i] = itemPatterns[i].matcher("");
			}
			Matcher viewBoxM = viewBoxPattern.matcher("");
			Cell[][] cells = null;
			int width = 0;
			int height = 0;
			while ((line = in.readLine()) != null) {
				rectM.reset(line);
				if (rectM.find()) {
					// Coordinates are divided into grid cells with truncation: x="120" y="40"
					// width="35" height="20" gives x 12, y 4, w 3, h 2.
					int x = Integer.parseInt(rectM.group(1)) / DIV;
					int y = Integer.parseInt(rectM.group(2)) / DIV;
					int w = Integer.parseInt(rectM.group(3)) / DIV;
					int h = Integer.parseInt(rectM.group(4)) / DIV;

					for (Matcher itemM : itemMs) {
						itemM.reset(line);
						if (itemM.find()) {
							int kind = MapItem.kindFromId(itemM.group(1));
							if (kind != 0) {
								int index;
								// kinds 1 to 5 have no index in their id
								if (kind == 1 |
										kind == 2 |
										kind == 3 |
										kind == 4 |
										kind == 5) {
									index = 0;
								} else {
									index = Integer.parseInt(itemM.group(2));
								}
								// Kind 2 still blocks its cells below but is not added as a
								// drawable item.
								if (kind != 2) {
									rects.add(new MapItem(kind, new Rect(x, y, x + w, y + h), index));
								}
								// Marks every covered cell; with the example above, columns 12 to
								// 14 and rows 4 to 5.
								for (int i = x; i < x + w; i++) {
									for (int j = y; j < y + h; j++) {
										cells[i][j].blocked = true;
									}
								}
							} else {
								// Kind 0 comes from the text pattern here: only it has the letter
								// t with a second group, giving a text region over the same rect.
								String type = itemM.group(1);
								if (type != null) {
									if (itemM.groupCount() == 2 && type.startsWith("t")) {
										String text = itemM.group(2);
										if (text != null) {
											texts.add(new SplitRegion(12, new Rect(x, y, x + w, y + h), text));
										}
									}
								}
							}
							// Stops at the first matching pattern so one line yields at most one
							// item.
							break;
						}
					}
				} else {
					viewBoxM.reset(line);
					if (viewBoxM.find()) {
						width = Integer.parseInt(viewBoxM.group(1)) / DIV;
						height = Integer.parseInt(viewBoxM.group(2)) / DIV;

						cells = new Cell[width][height];
						for (int i = 0; i < width; i++) {
							for (int j = 0; j < height; j++) {
								cells[i][j] = new Cell(i, j, false);
							}
						}
					}
				}
			}

			// Runs only after all blocking is known, since each cell is prepared with the complete
			// grid.
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					cells[i][j].prepare(cells, width, height);
				}
			}

			return new Layout(rects, texts, cells, width, height, backdropId);
		} catch (IOException e) {
			// unreadable layout: fall through and return null
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}

		return null;
	}
}
