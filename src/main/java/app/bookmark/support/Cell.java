package app.bookmark.support;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.PriorityQueue;

public class Cell {

	public final int x;
	public final int y;
	public boolean blocked;

	private Cell[] neighbours;

	public Cell(int x, int y, boolean blocked) {
		this.x = x;
		this.y = y;
		this.blocked = blocked;
	}

	public void prepare(Cell[][] grid, int w, int h) {
		neighbours = getNeighbours(this, grid, w, h);
	}

	public static Cell[] getNeighbours(Cell cell, Cell[][] grid, int w, int h) {
		Cell[] neighbours = new Cell[4];
		if (cell.y > 0) {
			neighbours[0] = grid[cell.x][cell.y - 1];
		}
		if (cell.x < w - 1) {
			neighbours[1] = grid[cell.x + 1][cell.y];
		}
		if (cell.y < h - 1) {
			neighbours[2] = grid[cell.x][cell.y + 1];
		}
		if (cell.x > 0) {
			neighbours[3] = grid[cell.x - 1][cell.y];
		}
		return neighbours;
	}

	public static float distance(Cell a, Cell b, Cell c) {
		return (float) (Math.hypot(b.x - a.x, b.y - a.y) + Math.hypot(c.x - b.x, c.y - b.y));
	}

	/**
	 * A* search over unblocked cells, each prepared first; the path runs from goal (first) back to
	 * start (last), and is empty when there is none, or nothing to walk (start is goal).
	 */
	public static ArrayList<Cell> findPath(Cell[][] grid, Cell start, Cell goal) {
		ArrayList<Cell> path = new ArrayList<>();
		if (start == null || goal == null || start.equals(goal)) {
			return path;
		}
		HashMap<Cell, Integer> costs = new HashMap<>();
		HashMap<Cell, Cell> previous = new HashMap<>();
		HashSet<Cell> closed = new HashSet<>();
		// entries are {cell, estimated total}; stale entries are skipped when polled
		PriorityQueue<Object[]> open = new PriorityQueue<>(11, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				return Float.compare((Float) a[1], (Float) b[1]);
			}
		});
		costs.put(start, 0);
		open.add(new Object[]{start, heuristic(start, goal)});
		while (!open.isEmpty()) {
			Cell current = (Cell) open.poll()[0];
			if (!closed.add(current)) {
				continue;
			}
			if (current.equals(goal)) {
				for (Cell cell = current; cell != null; cell = previous.get(cell)) {
					path.add(cell);
				}
				return path;
			}
			int cost = costs.get(current) + 1;
			for (Cell neighbour : current.neighbours) {
				if (neighbour == null || neighbour.blocked || closed.contains(neighbour)) {
					continue;
				}
				Integer known = costs.get(neighbour);
				if (known == null || cost < known) {
					costs.put(neighbour, cost);
					previous.put(neighbour, current);
					open.add(new Object[]{neighbour, cost + heuristic(neighbour, goal)});
				}
			}
		}
		return path;
	}

	private static float heuristic(Cell a, Cell b) {
		return Math.abs(a.x - b.x) + Math.abs(a.y - b.y);
	}
}
