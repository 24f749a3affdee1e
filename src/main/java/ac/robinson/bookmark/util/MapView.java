/*
 * Draws a floor map of rectangular items and text labels, colours the selected and found bookcases
 * and the entrances, and overlays a walking route with direction chevrons. setMapData takes a
 * parsed layout, and updateLayout pads the grid into a larger map area that matches the view's
 * aspect ratio, shifting every item by the grid offset. onDraw then maps that area into the view
 * through the shared ZoomState and stores the translation and scale it used, so that
 * findBookcaseAt can turn a touch point back into map units. computeRoute finds grid cells for its
 * start and goal markers and runs Cell.findPath between them; when the goal is on another floor,
 * it routes to the nearest entrance that leads there and returns the slot to continue from. reset
 * must run before the selection setters and before any loaded draw, because it creates the paints
 * and the selection lists; zoomToSelection frames the route or the selection through a
 * CameraController.
 */
package ac.robinson.bookmark.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import ac.robinson.bookmark.util.BookRecord.Position;
import ac.robinson.bookmark.util.BookcaseLayouts.Slot;
import ac.robinson.bookmark.util.SvgParser.Layout;

import app.bookmark.support.Cell;
import app.bookmark.support.FontLoader;
import app.bookmark.support.MapItem;
import app.bookmark.support.SplitRegion;

import app.resources.ColorIds;
import app.resources.StringIds;

import zoom.AspectQuotient;
import zoom.CameraController;
import zoom.ZoomState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observable;
import java.util.Observer;

public class MapView extends View implements Observer {

	/**
	 * Set by setMapData and cleared by reset; while it is false, onDraw paints only white and
	 * onLayout skips updateLayout.
	 */
	private boolean loaded;

	/**
	 * Parsed map rectangles; updateLayout shifts their bounds in place, so they hold map-area
	 * coordinates rather than grid coordinates.
	 */
	private ArrayList<MapItem> items = new ArrayList<>();
	private ArrayList<SplitRegion> labels = new ArrayList<>();

	/**
	 * Walkable grid indexed as grid[x][y] in grid units; getGridCell gets back to it from item
	 * bounds by subtracting offsetX and offsetY.
	 */
	private Cell[][] grid;
	private int gridWidth;
	private int gridHeight;

	// map size (-1 until the layout is known, set in onLayout())
	private int viewWidth = -1;
	private int viewHeight = -1;

	// offset of grid within the extended map area
	private int offsetX = 0;
	/**
	 * Position of the grid inside the padded map, set by updateLayout; item bounds and the drawn
	 * path points are both shifted by it.
	 */
	private int offsetY = 0;

	/**
	 * Entrance slots whose ids choose the highlight and end paints in onDraw; reset sets both to
	 * floor -1, id -1.
	 */
	private Slot startEntrance;
	private Slot endEntrance;
	/**
	 * Floor of the loaded layout; only positions on this floor go into the id lists that onDraw
	 * checks.
	 */
	private int currentFloor;

	/**
	 * Route cells from the last computeRoute; index 0 holds the end marker's cell, and
	 * zoomToSelection walks the list from the other end.
	 */
	private ArrayList<Cell> pathCells = new ArrayList<>();
	/**
	 * Route points as x,y pairs in grid units, each moved by 0.5; drawLines reads them as
	 * start/end pairs.
	 */
	float[] pathPoints = new float[]{};
	/**
	 * Per-draw copy of pathPoints with the grid offset added; it is resized whenever pathPoints is
	 * rebuilt, so the copy loop in onDraw stays in bounds.
	 */
	float[] pathDrawPoints = new float[]{0, 0, 0, 0};

	// layout
	private ZoomState zoomState;
	/**
	 * Set by zoomToSelection; from then on updateLayout re-centres the pan when the view size
	 * changes.
	 */
	private boolean zoomFocused;

	// drawing
	private Paint backgroundPaint;
	private Paint bookPaint;
	private Paint spacePaint;
	private Paint wallPaint;
	private Paint selectedPaint;
	private Paint bookcasePaint;
	private Paint endPaint;
	private Paint startPaint;
	private Paint highlightPaint;
	private Paint foundPaint;

	private Paint pathPaint;
	private Paint labelPaint;

	// selected shelves
	private ArrayList<Position> selectedBooks;
	/**
	 * selectedBooks keeps every selected position on any floor, while this list holds only the ids
	 * on currentFloor, which onDraw checks.
	 */
	private ArrayList<Integer> selectedBookcaseIds;
	/**
	 * Route start when computeRoute is called with isStart false.
	 */
	private Position selectedBookcase;

	// found / other shelves, e.g., from a location search
	private ArrayList<Position> foundBooks;
	/**
	 * Ids of found positions on currentFloor only, filled by setFoundBooks.
	 */
	private ArrayList<Integer> foundBookcaseIds;
	/**
	 * Route goal when computeRoute is called with isDisplayed false.
	 */
	private Position foundBookcase;

	/**
	 * Scratch rectangles reused by applyViewport on every draw: the visible part of the map, and
	 * the part of the view it fills.
	 */
	private final RectF mapBounds = new RectF();
	private final RectF viewBounds = new RectF();

	/**
	 * Translation and scale applied by the last applyViewport; screenToMap inverts them, so before
	 * the first draw it treats screen and map coordinates as equal.
	 */
	private float translateY = 0;
	private float translateX = 0;

	private float scaleX = 1;
	private float scaleY = 1;

	/**
	 * Kept up to date by updateLayout from the view and map sizes, and passed to ZoomState to get
	 * the zoom for each axis.
	 */
	private final AspectQuotient aspectQuotient = new AspectQuotient();
	private final RectF highlightBounds = new RectF();
	/**
	 * Size of the padded map area in map units, set by updateLayout; zero after reset.
	 */
	private final PointF mapSize = new PointF();

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defaultStyles) {
		super(context, attrs, defaultStyles);
		// Below API level 18 the view is drawn through a software layer.
		if (Build.VERSION.SDK_INT < 18) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		this.loaded = false;
	}

	/**
	 * Builds the route overlay and returns where it continues: the matching slot on the next
	 * floor, a slot with id -1 when start and goal share a floor, or null when a marker, cell or
	 * route is missing. isStart chooses startEntrance (true) or selectedBookcase (false) as the
	 * start; isDisplayed chooses endEntrance (true) or foundBookcase (false) as the goal.
	 */
	public Slot computeRoute(boolean isStart, boolean isDisplayed) {
		boolean isDifferentFloors;
		int startFloor = currentFloor;
		int endFloor;
		// The goal floor comes from whichever goal the flags choose; if it differs from this
		// floor, the search below looks for a connecting entrance instead.
		if (isDisplayed) {
			endFloor = endEntrance.floor;
		} else {
			endFloor = foundBookcase.floor;
		}
		isDifferentFloors = endFloor != startFloor;

		// find the marker items to route between
		MapItem startItem = null;
		MapItem endItem = null;
		for (MapItem mapItem : items) {
			// When both flags are true, every item is checked as an entrance; otherwise items of
			// type 11 are matched against the bookcase positions.
			if ((isStart && isDisplayed) || mapItem.type != 11) {
				if ((isStart || isDisplayed) && MapItem.ENTRANCE_IDS.contains(mapItem.type)) {
					if (isStart && startItem == null && mapItem.id == startEntrance.id) {
						startItem = mapItem;
					}
					// The end marker is only taken here for a same-floor goal; across floors it is
					// picked later from the connecting entrances.
					if (!isDifferentFloors && isDisplayed && endItem == null && mapItem.id == endEntrance.id) {
						endItem = mapItem;
					}
				}
			} else {
				if (!isStart && startItem == null && mapItem.id == selectedBookcase.bookcaseId) {
					startItem = mapItem;
				}
				if (!isDifferentFloors && !isDisplayed && endItem == null && mapItem.id == foundBookcase.bookcaseId) {
					endItem = mapItem;
				}
			}

			// exit early if we've found both items
			if (startItem != null && endItem != null) {
				break;
			}
		}

		Slot entrancePoint = null;
		if (startItem == null) {
			return null;
		}
		// find the first walkable cell that can be used to begin the route
		Cell startCell = getGridCell(startItem);
		// Markers can sit on blocked cells, so the route starts from a free neighbour; this may
		// give null, which is checked once the end cell is known.
		startCell = findWalkableCell(startCell);

		// find the end item (for the correct floor) and the cell that can be used to end the route
		if (isDifferentFloors) {
			// BookcaseLayouts.layouts holds, per floor, each entrance id mapped to the points it leads to
			// on other floors.
			SparseArray<Slot[]> sourceFloorTargets = BookcaseLayouts.layouts.get(startFloor);
			if (sourceFloorTargets == null) {
				return null;
			}

			// find matching targets by floor
			ArrayList<MapItem> potentialTargets = filterByFloor(sourceFloorTargets, endFloor, startItem);
			if (potentialTargets.size() <= 0) {
				if (currentFloor == 4 || endFloor == 4) {
					// fall back to floor 3 when floor 4 is involved
					endFloor = 3;
					potentialTargets = filterByFloor(sourceFloorTargets, endFloor, startItem);
				} else {
					// no potential targets found
					return null;
				}
			}

			// find the closest target entrance
			endItem = null;
			// Candidates are compared by route length in cells, so each one costs a full findPath;
			// an empty result means the entrance cannot be reached, and it is skipped.
			int closestDistance = Integer.MAX_VALUE;
			for (MapItem potentialTarget : potentialTargets) {
				Cell goalCell = getGridCell(potentialTarget);
				goalCell = findWalkableCell(goalCell);

				// find the distance
				ArrayList<Cell> routeCells = Cell.findPath(grid, startCell, goalCell);
				int routeDistance = routeCells.size();
				if (routeDistance > 0 && routeDistance < closestDistance) { // an empty path has no route
					closestDistance = routeDistance;
					endItem = potentialTarget;
				}
			}

			if (endItem == null) {
				return null; // no entrance with a route
			}

			// work out the next floor we need to route to
			Slot[] targetFloorPoints = sourceFloorTargets.get(endItem.id);
			if (targetFloorPoints != null) {
				for (Slot targetFloorPoint : targetFloorPoints) {
					if (targetFloorPoint.floor == endFloor) {
						entrancePoint = targetFloorPoint;
						break;
					}
				}
			}
			if (entrancePoint == null) {
				return null; // no target floor point found (error!)
			}

			// the chosen entrance on this floor becomes the end of the route
			setEndEntrance(new Slot(startFloor, endItem.id));

		} else {
			// Same floor: id -1 tells the caller there is no further entrance to follow.
			entrancePoint = new Slot(startFloor, -1);
		}

		if (endItem == null) {
			return null;
		}

		Cell endCell = getGridCell(endItem);
		Cell goalCell = findWalkableCell(endCell);

		// if either marker was originally on the blocked layer, use the appropriate grid cell to create the route
		if (startCell == null || goalCell == null) {
			return null;
		}

		// The findPath result is stored before the check, so an empty route still replaces the
		// previous cells.
		pathCells = Cell.findPath(grid, startCell, goalCell);
		if (pathCells.size() <= 0) {
			return null;
		}
		// Makes the route reach the end marker's own cell even when goalCell was one of its free
		// neighbours.
		if (!endCell.equals(pathCells.get(0))) {
			pathCells.add(0, endCell);
		}

		// Collapses runs of cells into straight segments, each stored as a start point and an end
		// point; at a corner the corner point is added twice, ending one segment and starting the
		// next. Cells (0,0),(0,1),(0,2),(1,2) give (0,0),(0,2),(0,2),(1,2): two segments.
		boolean hasVerticalLines = false;
		boolean hasHorizontalLines = false;

		// quantise the line to intermediate map points
		ArrayList<PointF> linePoints = new ArrayList<>();
		Cell lastCell = null;
		Cell currentCell = null;
		for (int i = 0, end = pathCells.size(); i < end; i++) {
			currentCell = pathCells.get(i);
			if (lastCell == null) { // path start
				linePoints.add(new PointF(currentCell.x, currentCell.y));
			} else {
				// The direction of a run is read from its first two cells; a change in x on a
				// vertical run, or in y on a horizontal run, marks a corner.
				if (!hasVerticalLines && !hasHorizontalLines) {
					hasVerticalLines = currentCell.x == lastCell.x;
					hasHorizontalLines = currentCell.y == lastCell.y;
				}
				if ((hasVerticalLines && currentCell.x != lastCell.x) ||
						(hasHorizontalLines && currentCell.y != lastCell.y)) {
					// vertex changed - add the end of the previous vertex, and the start of our new one
					linePoints.add(new PointF(lastCell.x, lastCell.y));
					linePoints.add(new PointF(lastCell.x, lastCell.y));

					// check the new vertex we've just started
					hasVerticalLines = currentCell.x == lastCell.x;
					hasHorizontalLines = currentCell.y == lastCell.y;
				}
			}
			lastCell = currentCell;
		}
		// Closes the final segment; currentCell is non-null here because pathCells was checked to
		// be non-empty.
		linePoints.add(new PointF(currentCell.x, currentCell.y));

		// we draw lines between each successive pair of points; in addition, add two short direction
		// strokes at the start of the path and at the middle of each longer segment
		int lastIndex = linePoints.size() - 1;
		ArrayList<PointF> curvePoints = new ArrayList<>();
		// For the first segment, and for any segment longer than 5 units, two short strokes form a
		// chevron. Each stroke runs from the segment's start (its midpoint for later segments) to
		// a point one unit toward the end and one unit to one side. For a=(0,0), b=(0,10):
		// scaleFactor is 0.1 and the strokes go to (-1,1) and (1,1).
		for (int i = 0; i < lastIndex; i += 2) {
			PointF a = linePoints.get(i);
			PointF b = linePoints.get(i + 1);
			float distance = (float) Math.sqrt(Math.pow((a.x - b.x), 2) + Math.pow((a.y - b.y), 2));
			boolean isFirst = i == 0;
			if (distance > 5 || isFirst) { // filter out "small" vertices
				float startX = a.x;
				float endX = b.x;
				if (!isFirst) {
					startX = ((startX + endX) / 2.0f);
				}

				float startY = a.y;
				float endY = b.y;
				if (!isFirst) {
					startY = ((startY + endY) / 2.0f);
				}

				float divisor = (float) Math.sqrt(Math.pow((startX - endX), 2) + Math.pow((startY - endY), 2));
				// The first chevron shrinks to half a unit when endEntrance.floor is negative, as
				// it is after reset.
				float scaleFactor = (isFirst && endEntrance.floor < 0 ? 0.5f : 1) / divisor;

				curvePoints.add(new PointF(startX, startY));
				curvePoints.add(new PointF(endX +
						(((1 - scaleFactor) * (startX - endX)) + (scaleFactor * (startY - endY))),
						endY + (((1 - scaleFactor) * (startY - endY)) - (scaleFactor * (startX - endX)))));

				curvePoints.add(new PointF(startX, startY));
				curvePoints.add(new PointF(endX +
						(((1 - scaleFactor) * (startX - endX)) - (scaleFactor * (startY - endY))),
						endY + (((1 - scaleFactor) * (startY - endY)) + (scaleFactor * (startX - endX)))));
			}
		}

		// Chevron strokes go in front of the route segments; every entry is still a start/end
		// pair, so drawLines reads four floats per line.
		linePoints.addAll(0, curvePoints);
		pathPoints = new float[linePoints.size() * 2];
		pathDrawPoints = new float[pathPoints.length];
		int pathIndex = 0;
		for (PointF linePoint : linePoints) {
			// Adding 0.5 moves each point from the cell's corner to its centre.
			pathPoints[pathIndex] = linePoint.x + 0.5f;
			pathPoints[pathIndex + 1] = linePoint.y + 0.5f;
			pathIndex += 2;
		}

		return entrancePoint;
	}

	public AspectQuotient getAspectQuotient() {
		return aspectQuotient;
	}

	/**
	 * Converts the touch to map units using the last drawn viewport, then returns the id of the
	 * first type-11 item that contains it, or -1.
	 */
	public int findBookcaseAt(PointF point) {
		point = screenToMap(point.x, point.y);
		for (MapItem mapItem : items) {
			if (mapItem.type == 11 && containsPoint(mapItem.bounds, point.x, point.y)) {
				return mapItem.id;
			}
		}
		return -1;
	}

	/**
	 * Replaces the items, labels and grid wholesale, then recomputes the padding; offsets are
	 * applied relative to the current ones, which reset sets to zero, so new items are shifted by
	 * the full offset once.
	 */
	public void setMapData(Layout mapData) {
		items = mapData.rects;
		labels = mapData.texts;
		grid = mapData.cells;
		gridWidth = mapData.columns;
		gridHeight = mapData.rows;
		currentFloor = mapData.layoutId;
		loaded = true;
		// viewWidth and viewHeight are still -1 if no layout has run; onLayout calls updateLayout
		// again once the size is known.
		updateLayout(0, 0, viewWidth, viewHeight); // update the map layout
		postInvalidate();
	}

	/**
	 * Clears the map data and route, and creates the selection lists, entrance slots and paints;
	 * it must run before setSelectedBooks, setFoundBooks, setCurrentBookcase or a loaded draw,
	 * since nothing else creates them.
	 */
	public void reset() {
		loaded = false;
		items.clear();
		labels.clear();
		grid = null;
		pathCells.clear();
		pathPoints = new float[]{};
		pathDrawPoints = new float[]{0, 0, 0, 0};
		gridWidth = 0;
		gridHeight = 0;
		offsetX = 0;
		offsetY = 0;
		mapSize.set(0, 0);
		currentFloor = 0;
		translateY = 0;
		translateX = 0;

		scaleX = 1;
		scaleY = 1;

		zoomFocused = false;
		highlightBounds.setEmpty();

		selectedBooks = new ArrayList<Position>();
		selectedBookcaseIds = new ArrayList<Integer>();
		selectedBookcase = new Position(-1, -1);
		foundBooks = new ArrayList<Position>();
		foundBookcaseIds = new ArrayList<Integer>();
		foundBookcase = new Position(-1, -1);

		startEntrance = new Slot(-1, -1);
		endEntrance = new Slot(-1, -1);

		Resources resources = getResources();
		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(resources.getColor(ColorIds.map_background));

		selectedPaint = new Paint(backgroundPaint);
		selectedPaint.setColor(resources.getColor(ColorIds.map_selected_shelf));

		bookcasePaint = new Paint(backgroundPaint);
		bookcasePaint.setColor(resources.getColor(ColorIds.map_shelf));

		endPaint = new Paint(backgroundPaint);
		endPaint.setColor(resources.getColor(ColorIds.map_end_shelf));

		startPaint = new Paint(backgroundPaint);
		startPaint.setColor(resources.getColor(ColorIds.map_start_shelf));

		highlightPaint = new Paint(backgroundPaint);
		highlightPaint.setColor(resources.getColor(ColorIds.map_exit_shelf));

		foundPaint = new Paint(backgroundPaint);
		foundPaint.setColor(resources.getColor(ColorIds.map_found_shelf));

		bookPaint = new Paint(backgroundPaint);
		bookPaint.setColor(resources.getColor(ColorIds.map_book));

		spacePaint = new Paint(backgroundPaint);
		spacePaint.setColor(resources.getColor(ColorIds.map_space));

		wallPaint = new Paint(backgroundPaint);
		wallPaint.setColor(resources.getColor(ColorIds.map_wall));

		pathPaint = new Paint();
		pathPaint.setStyle(Paint.Style.STROKE);
		// Stroke width and text size are in map units, because onDraw scales the canvas before
		// drawing.
		pathPaint.setStrokeWidth(0.5f);
		pathPaint.setColor(resources.getColor(ColorIds.map_path));
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setAntiAlias(true);

		Typeface labelTypeface = FontLoader.load(getContext(), getContext().getString(StringIds.label_font));
		// Copies backgroundPaint, so labels use the map background colour at alpha 127 of 255.
		labelPaint = new Paint(backgroundPaint);
		labelPaint.setAlpha(127);
		labelPaint.setTextSize(4);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTypeface(labelTypeface);
		labelPaint.setAntiAlias(true);
		labelPaint.setLinearText(true);
		labelPaint.setSubpixelText(true);
	}

	/**
	 * Puts the pan at the map centre (0.5, 0.5) with zoom 1; zoomToSelection pans relative to
	 * this.
	 */
	public void resetCamera(CameraController cameraController) {
		cameraController.reset();
		cameraController.getZoomState().setPanX(0.5f);
		cameraController.getZoomState().setPanY(0.5f);
		cameraController.getZoomState().setZoom(1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// clears the entire image to white
		canvas.drawColor(Color.WHITE);
		if (!loaded) {
			return;
		}

		// The matching restore at the end keeps the viewport transform to this draw only.
		canvas.save();

		// only the preview should not have transforms
		if (!isInEditMode()) {
			applyViewport(canvas);
		}

		// Items are drawn in list order, so later items paint over earlier ones; quickReject skips
		// those entirely outside the clip.
		for (MapItem mapItem : items) {
			Rect itemRect = mapItem.bounds;
			if (isVisible(canvas, itemRect)) {
				int type = mapItem.type;
				if (1 == type) {
					canvas.drawRect(itemRect, backgroundPaint);
				} else if (11 == type) {
					// Selected ids are checked first, so a bookcase that is both selected and
					// found gets the selected colours; each case is a full fill with a second
					// colour inset by 0.12 units.
					if (selectedBookcaseIds.contains(mapItem.id)) {
						canvas.drawRect(itemRect, foundPaint);
						drawInsetRect(canvas, itemRect, highlightPaint, 0.12f);
					} else if (foundBookcaseIds.contains(mapItem.id)) {
						canvas.drawRect(itemRect, startPaint);
						drawInsetRect(canvas, itemRect, endPaint, 0.12f);
					} else {
						canvas.drawRect(itemRect, bookcasePaint);
						drawInsetRect(canvas, itemRect, selectedPaint, 0.12f);
					}
				} else if (3 == type) {
					canvas.drawRect(itemRect, spacePaint);
				} else if (4 == type) {
					canvas.drawRect(itemRect, wallPaint);
					// Types 4 and 5 draw a wall fill with a space-coloured rectangle inset 0.2
					// from the top or the left edge respectively.
					drawInsetRectSides(canvas, itemRect, spacePaint, 0, 0.2f, 0, 0);
				} else if (5 == type) {
					canvas.drawRect(itemRect, wallPaint);
					drawInsetRectSides(canvas, itemRect, spacePaint, 0.2f, 0, 0, 0);
				} else if (6 == type) {
					canvas.drawRect(itemRect, spacePaint);
				} else if (MapItem.ENTRANCE_IDS.contains(type)) {
					// The start entrance id is tested before the end id, so an entrance matching
					// both gets highlightPaint.
					if (mapItem.id == startEntrance.id) {
						canvas.drawRect(itemRect, highlightPaint);
					} else if (mapItem.id == endEntrance.id) {
						canvas.drawRect(itemRect, endPaint);
					} else {
						canvas.drawRect(itemRect, bookPaint);
					}
				}
			}
		}

		// label lines are drawn 4 units apart
		for (SplitRegion label : labels) {
			Rect labelBounds = label.bounds;
			String[] labelLines = label.lines;
			int lineHeight = 0;
			for (String labelLine : labelLines) {
				// With Align.CENTER, each line is centred horizontally on labelBounds.left.
				canvas.drawText(labelLine, labelBounds.left, labelBounds.top + lineHeight, labelPaint);
				lineHeight += 4;
			}
		}

		// precompute the path translation
		for (int p = 0; p < pathPoints.length; p++) {
			// Even indices are x and get offsetX, odd indices are y and get offsetY, moving
			// grid-unit points into the padded map area.
			pathDrawPoints[p] = pathPoints[p] + (p % 2 == 0 ? offsetX : offsetY);
		}
		canvas.drawLines(pathDrawPoints, pathPaint);

		// add a circle at the end of the path so that it intersects with the coloured marker region
		if (pathDrawPoints.length >= 2) {
			// Uses the last x,y pair, the final end point of the route segments.
			canvas.drawCircle(pathDrawPoints[pathDrawPoints.length - 2], pathDrawPoints[pathDrawPoints.length - 1], 0.4f, pathPaint);
		}
		canvas.restore();
	}

	/**
	 * Maps the visible window of the map into the view for the current pan and zoom; any part of
	 * the window outside the map is clamped, and viewBounds shrinks so nothing is drawn past the
	 * map edge. With view width 100, map width 50 and getZoomX giving 1 at pan 0.5: scaleX is 2,
	 * the window is 0..50 with no clamping, the translation is 0 and the final scale is 100/50 =
	 * 2.
	 */
	private void applyViewport(Canvas canvas) {
		final float aspectQuotient = this.aspectQuotient.get();

		final float targetWidth = viewWidth;
		final float targetHeight = viewHeight;

		final float sourceWidth = mapSize.x;
		final float sourceHeight = mapSize.y;

		final float focusX = zoomState.getPanX();
		final float focusY = zoomState.getPanY();

		final float scaleX = this.zoomState.getZoomX(aspectQuotient) * targetWidth / sourceWidth;
		final float scaleY = this.zoomState.getZoomY(aspectQuotient) * targetHeight / sourceHeight;

		// The window is centred on the pan point; its width is the view width divided by the
		// scale.
		mapBounds.left = (focusX * sourceWidth) - (targetWidth / (scaleX * 2f));
		mapBounds.top = (focusY * sourceHeight) - (targetHeight / (scaleY * 2f));
		mapBounds.right = mapBounds.left + (targetWidth / scaleX);
		mapBounds.bottom = mapBounds.top + (targetHeight / scaleY);

		viewBounds.left = 0;
		viewBounds.top = 0;
		viewBounds.right = targetWidth;
		viewBounds.bottom = targetHeight;

		if (mapBounds.left < 0) {
			viewBounds.left += -mapBounds.left * scaleX;
			mapBounds.left = 0;
		}

		if (mapBounds.right > sourceWidth) {
			viewBounds.right -= (mapBounds.right - sourceWidth) * scaleX;
			mapBounds.right = sourceWidth;
		}

		if (mapBounds.top < 0) {
			viewBounds.top += -mapBounds.top * scaleY;
			mapBounds.top = 0;
		}

		if (mapBounds.bottom > sourceHeight) {
			viewBounds.bottom -= (mapBounds.bottom - sourceHeight) * scaleY;
			mapBounds.bottom = sourceHeight;
		}

		// Translation and scale are derived from the clamped rectangles and stored for
		// screenToMap.
		final float translationX = -mapBounds.left * scaleX + viewBounds.left;
		final float translationY = -mapBounds.top * scaleY + viewBounds.top;

		final float right = viewBounds.right + (sourceWidth - mapBounds.right) * scaleX;
		final float bottom = viewBounds.bottom + (sourceHeight - mapBounds.bottom) * scaleY;

		final float scale = (right - translationX) / sourceWidth;
		final float scaleY2 = (bottom - translationY) / sourceHeight;

		canvas.translate(translationX, translationY);
		canvas.scale(scale, scaleY2, 0, 0);

		this.translateX = translationX;
		this.translateY = translationY;

		this.scaleX = scale;
		this.scaleY = scaleY2;
	}

	private void drawInsetRect(Canvas canvas, Rect rect, Paint paint, float inset) {
		canvas.drawRect(rect.left + inset, rect.top + inset, rect.right - inset, rect.bottom - inset, paint);
	}

	private void drawInsetRectSides(Canvas canvas, Rect rect, Paint paint, float insetLeft, float insetTop, float insetRight, float insetBottom) {
		canvas.drawRect(rect.left + insetLeft, rect.top + insetTop, rect.right - insetRight, rect.bottom - insetBottom, paint);
	}

	private boolean isVisible(Canvas canvas, Rect bounds) {
		// quickReject tests against the current clip and transform, so item bounds are given in
		// map units.
		return !canvas.quickReject(bounds.left, bounds.top, bounds.right, bounds.bottom, Canvas.EdgeType.BW);
	}

	private boolean containsPoint(Rect bounds, float pointX, float pointY) {
		// Includes all four edges, so a point on the right or bottom edge still counts as inside.
		return (pointX >= bounds.left && pointX <= bounds.right && pointY >= bounds.top && pointY <= bounds.bottom);
	}

	private PointF screenToMap(float x, float y) {
		// Inverse of the translate-then-scale in applyViewport, using the values from the last
		// draw.
		return new PointF((x - translateX) / scaleX, (y - translateY) / scaleY);
	}

	/**
	 * Pads the grid into a map area with the view's aspect ratio and 5 extra units on each side.
	 * For a 40x20 grid in a 400x400 view, the first branch gives map width 50, height
	 * 400/(400/40)=40, offsetY (40-20)/2+5=15, and then height 50.
	 */
	private void updateLayout(float oldWidth, float oldHeight, float newWidth, float newHeight) {
		int oldOffsetX = offsetX;
		int oldOffsetY = offsetY;

		// the map is extended by 10 units in each direction, with the grid offset by at least 5
		float mapWidth;
		float mapHeight;
		float layoutWidth = gridWidth;
		float layoutHeight = gridHeight;
		if ((layoutWidth / layoutHeight) > (newWidth / newHeight)) {
			mapWidth = layoutWidth + 10;
			mapHeight = newHeight / (newWidth / layoutWidth);
			offsetX = 5;
			offsetY = (int) ((mapHeight - layoutHeight) / 2.0f) + 5;
			mapHeight += 10;
		} else {
			mapHeight = newWidth / (newHeight / layoutHeight);
			offsetX = (int) ((mapHeight - layoutWidth) / 2.0f) + 5;
			offsetY = 5;
			mapWidth = mapHeight + 10;
			mapHeight = layoutHeight + 10;
		}

		mapSize.set(mapWidth, mapHeight);

		// otherwise move these by the difference if we now know the size
		int offsetDiffX = offsetX - oldOffsetX;
		int offsetDiffY = offsetY - oldOffsetY;
		if (offsetDiffX != 0 || offsetDiffY != 0) {
			for (MapItem mapItem : items) {
				mapItem.bounds.offset(offsetDiffX, offsetDiffY);
			}
			for (SplitRegion labelRegion : labels) {
				labelRegion.bounds.offset(offsetDiffX, offsetDiffY);
			}
		}

		// Observers of the aspect quotient are told about the new map aspect before any pan
		// adjustment.
		this.aspectQuotient.updateAspectQuotient(newWidth, newHeight, mapSize.x, mapSize.y);
		this.aspectQuotient.notifyObservers();

		// After zooming to a selection, the pan is adjusted by half the size change from a known
		// size so the visible content stays centred.
		if (zoomFocused && oldWidth >= 0) {
			// Half the size change, as a fraction of the map, divided by the zoom; for example, a
			// width shrinking by 100 on a 50-unit map at zoom 2 moves panX by 0.5.
			final float deltaX = (oldWidth - newWidth) / 2 / mapSize.x;
			final float deltaY = (oldHeight - newHeight) / 2 / mapSize.y;

			final float adjustedDeltaX = deltaX / this.zoomState.getZoomX(this.aspectQuotient.get());
			final float adjustedDeltaY = deltaY / this.zoomState.getZoomY(this.aspectQuotient.get());

			this.zoomState.setPanX(zoomState.getPanX() + adjustedDeltaX);
			this.zoomState.setPanY(zoomState.getPanY() + adjustedDeltaY);

			zoomState.notifyObservers();
		}
	}

	/**
	 * Keeps every position, but only ids on currentFloor go into the list onDraw checks; the
	 * elements are copied into the field's list, while the bookcase Position is stored by
	 * reference. Neither this setter nor setFoundBooks requests a redraw.
	 */
	public void setSelectedBooks(ArrayList<Position> selectedShelfRefs, Position selectedBookcase) {
		selectedBooks.clear();
		selectedBookcaseIds.clear();

		selectedBooks.addAll(selectedShelfRefs);
		for (Position shelfRef : selectedShelfRefs) {
			if (shelfRef.floor == currentFloor) {
				selectedBookcaseIds.add(shelfRef.bookcaseId);
			}
		}

		this.selectedBookcase = selectedBookcase;
	}

	public void setFoundBooks(ArrayList<Position> foundShelfRefs, Position foundBookcase) {
		foundBooks.clear();
		foundBookcaseIds.clear();

		foundBooks.addAll(foundShelfRefs);
		for (Position shelfRef : foundShelfRefs) {
			if (shelfRef.floor == currentFloor) {
				foundBookcaseIds.add(shelfRef.bookcaseId);
			}
		}

		this.foundBookcase = foundBookcase;
	}

	/**
	 * An id of zero or below clears the selection; a positive id selects that one bookcase on the
	 * current floor. In both cases a redraw is posted.
	 */
	public void setCurrentBookcase(int bookcaseId) {
		if (bookcaseId > 0) {
			Position currentLocation = new Position(currentFloor, bookcaseId);
			ArrayList<Position> books = new ArrayList<Position>();
			books.add(currentLocation);
			setSelectedBooks(books, currentLocation);
		} else {
			selectedBooks.clear();
			selectedBookcaseIds.clear();
			selectedBookcase = new Position(-1, -1);
		}
		postInvalidate();
	}

	/**
	 * The old state is detached first so that it no longer calls update(); after that, every
	 * notification from the new state redraws the view.
	 */
	public void setZoomState(ZoomState zoomState) {
		if (this.zoomState != null) {
			this.zoomState.deleteObserver(this);
		}

		this.zoomState = zoomState;
		this.zoomState.addObserver(this);
		this.invalidate();
	}

	/**
	 * Frames the route, or the selected bookcases when there is no route, then zooms so that the
	 * frame fills about 70% of the map view.
	 */
	public void zoomToSelection(CameraController cameraController) {
		highlightBounds.setEmpty();
		int pathTickLimit = 65;
		// Only the 67 cells nearest the last index are framed: the loop stops once more than 65
		// steps back from the start have been added.
		if (pathCells.size() > 0) {
			int start = pathCells.size() - 1;
			for (int i = start; i >= 0; i--) {
				Cell pathCell = pathCells.get(i);
				if (highlightBounds.isEmpty()) {
					highlightBounds.set(pathCell.x, pathCell.y, pathCell.x + 1, pathCell.y + 1);
				} else {
					highlightBounds.union(pathCell.x, pathCell.y, pathCell.x + 1, pathCell.y + 1);
				}
				if ((start - i) > pathTickLimit) {
					break;
				}
			}
			// Cell coordinates are in grid units; the offset moves the frame into the same
			// map-area units as the item bounds.
			highlightBounds.offset(offsetX, offsetY);
		} else {
			Position bookcasePosition = new Position(-1, -1);
			for (MapItem mapItem : items) {
				if (mapItem.type == 11) {
					bookcasePosition.set(currentFloor, mapItem.id);
					// One Position is reused and set for each item, and contains compares it
					// against selectedBooks using Position's equals.
					if (selectedBooks.contains(bookcasePosition)) {
						if (highlightBounds.isEmpty()) {
							highlightBounds.set(mapItem.bounds);
						} else {
							highlightBounds.union(mapItem.bounds.left, mapItem.bounds.top, mapItem.bounds.right, mapItem.bounds.bottom);
						}
					}
				}
			}
		}
		highlightBounds.intersect(new RectF(0, 0, viewWidth, viewHeight)); // ensure the rect is within the view
		if (highlightBounds.isEmpty()) { // nothing to frame (browsing): show the whole floor
			highlightBounds.set(0, 0, mapSize.x, mapSize.y);
		}

		resetCamera(cameraController);
		// The pan is the frame's centre as a fraction of the map, relative to the 0.5 centre set
		// by resetCamera. For example, a 10x10 frame at (20,20) on a 50x50 map pans by 0.5-0.5=0
		// and zooms to 0.7*5=3.5.
		cameraController.pan((highlightBounds.left + (highlightBounds.width() / 2)) / mapSize.x - 0.5f,
				(highlightBounds.top + (highlightBounds.height() / 2)) / mapSize.y - 0.5f);
		float zoomLevel = 0.7f * Math.min(mapSize.x / highlightBounds.width(), mapSize.y / highlightBounds.height());
		// A frame larger than 70% of the map would need a zoom below 1, so the zoom is held at 1.
		if (zoomLevel < 1) {
			zoomLevel = 1;
		}
		cameraController.zoom(zoomLevel, 0.5f, 0.5f);
		// Turns on the pan correction in updateLayout for later size changes.
		zoomFocused = true;

		postInvalidate();
	}

	public void setStartEntrance(Slot startPoint) {
		startEntrance = startPoint;
	}

	public void setEndEntrance(Slot endPoint) {
		endEntrance = endPoint;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The size excludes padding; the previous size, -1 on the first layout, is passed to
		// updateLayout for the pan adjustment.
		if (changed) {
			float oldWidth = viewWidth;
			float oldHeight = viewHeight;
			viewWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
			viewHeight = getHeight() - (getPaddingTop() + getPaddingBottom());

			if (loaded) {
				updateLayout(oldWidth, oldHeight, viewWidth, viewHeight);
			}
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	private Cell getGridCell(MapItem mapItem) {
		// Item bounds are in map-area units, so the offset is removed to index the grid; a centre
		// outside the grid throws ArrayIndexOutOfBoundsException.
		return grid[mapItem.bounds.centerX() - offsetX][mapItem.bounds.centerY() - offsetY];
	}

	/**
	 * Called by the observed ZoomState; any change triggers a redraw.
	 */
	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}

	// check if a cell is blocked, and if so, use a cell next to it that is free
	private Cell findWalkableCell(Cell targetCell) {
		// Returns the cell itself when it is free, otherwise the first free neighbour in
		// getNeighbours order, or null if every neighbour is blocked or absent; targetCell must
		// not be null.
		if (targetCell.blocked) { // first cell that isn't blocked
			Cell[] targetNeighbours = Cell.getNeighbours(targetCell, grid, gridWidth, gridHeight);
			targetCell = null; // no-longer valid if blocked (cell only valid if free for walking)
			for (Cell neighbour : targetNeighbours) {
				if (neighbour != null && !neighbour.blocked) {
					targetCell = neighbour;
					break;
				}
			}
		}
		return targetCell;
	}

	// get all other entrances, sorted by their distance from the given item
	private ArrayList<MapItem> getSortedNeighbours(MapItem targetMapItem) {
		ArrayList<MapItem> targetNeighbours = new ArrayList<MapItem>();
		for (MapItem neighbour : items) {
			if (MapItem.ENTRANCE_IDS.contains(neighbour.type)) {  // retrieve all entrances
				targetNeighbours.add(neighbour);
			}
		}

		// Removes the first entry equal to the item being measured from, so it is not offered as
		// its own neighbour.
		targetNeighbours.remove(targetMapItem);

		final Cell target = getGridCell(targetMapItem);
		// The order comes from Cell.distance to each entrance's grid cell, recomputed on every
		// comparison.
		Collections.sort(targetNeighbours, new Comparator<MapItem>() {
			@Override
			public int compare(MapItem itemOne, MapItem itemTwo) {
				float oneDistance = Cell.distance(target, target, getGridCell(itemOne));
				float twoDistance = Cell.distance(target, target, getGridCell(itemTwo));
				return Float.compare(oneDistance, twoDistance);
			}
		});
		return targetNeighbours;
	}

	private ArrayList<MapItem> filterByFloor(SparseArray<Slot[]> targetPoints, int targetFloor, MapItem targetMapItem) {
		// retrieve the entrances that connect to the target floor, nearest first
		ArrayList<MapItem> targetNeighbours = getSortedNeighbours(targetMapItem);
		ArrayList<MapItem> offFloorCandidates = new ArrayList<MapItem>();
		// Keeps the entrances, nearest first, that have a slot on targetFloor in targetPoints; an
		// entrance with several such slots is added once per slot.
		for (MapItem neighbour : targetNeighbours) {
			Slot[] targetPoint = targetPoints.get(neighbour.id);
			if (targetPoint != null) {
				for (Slot targetFloorPoint : targetPoint) {
					if (targetFloorPoint.floor == targetFloor) {
						offFloorCandidates.add(neighbour);
					}
				}
			}
		}
		return offFloorCandidates;
	}
}
