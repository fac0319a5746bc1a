/*
 * Integer polygon used for hit testing and for finding extreme vertices and bounding-box size. The
 * constructor keeps the caller's arrays by reference, and every method reads the first vertexCount
 * entries of each array.
 */
package at.apa.pdfwlclient.model;

import android.graphics.Point;

import java.io.Serializable;

public final class Polygon implements Serializable {

	private int[] xs;
	private int[] ys;
	private int vertexCount;
	
	public Polygon(int[] xPoints, int[] yPoints, int nPoints) {
		this.xs = xPoints;
		this.ys = yPoints;
		this.vertexCount = nPoints;
	}
	
	/**
	 * Half-open y tests count a vertex lying exactly on the ray's height for only one of its two
	 * edges, so it is not counted twice.
	 */
	public final boolean contains(int x, int y) {
		// ray casting: toggle for every edge crossed left of the point
		boolean oddTransitions = false;
		int j = this.vertexCount-1;
		for (int i = 0; i < this.vertexCount; i++) {
			if (((this.ys[i] < y) && (this.ys[j] >= y))
			  || ((this.ys[j] < y) && (this.ys[i] >= y))) {
				// The edge's x at height y is computed in float; dividing by zero cannot happen,
				// because the y test above excludes horizontal edges.
				if (this.xs[i] + (float) (y - this.ys[i]) / (this.ys[j] - this.ys[i]) * (this.xs[j] - this.xs[i]) < x) {
					oddTransitions = !oddTransitions;
				}
			}
			j = i;
		}
		return oddTransitions;
	}

	/**
	 * Returns a real vertex, not a bounding-box corner: the one with the smallest y, with ties
	 * broken by the smallest x. For the triangle (0,10), (5,0), (10,10) this is (5,0).
	 */
	public final Point getTopLeft() {
		int x = this.xs[0];
		int y = this.ys[0];
		
		for (int i = 1; i < this.vertexCount; i++) {
			if (this.ys[i] < y || (this.ys[i] == y && this.xs[i] < x) ) {
				x = this.xs[i];
				y = this.ys[i];
			}
		}
		return new Point(x, y);
	}

	/**
	 * Returns the vertex with the largest x, with ties broken by the largest y; for the triangle
	 * (0,10), (5,0), (10,10) this is (10,10).
	 */
	public final Point getBottomRight() {
		int x = this.xs[0];
		int y = this.ys[0];
		
		for (int i = 1; i < this.vertexCount; i++) {
			if (this.xs[i] > x || (this.xs[i] == x && this.ys[i] > y) ) {
				x = this.xs[i];
				y = this.ys[i];
			}
		}
		return new Point(x, y);
	}

	/** Width of the bounding box. */
	public final int getWidth() {
		int min = this.xs[0];
		int max = this.xs[0];
		for (int i = 1; i < this.vertexCount; i++) {
			min = Math.min(min, this.xs[i]);
			max = Math.max(max, this.xs[i]);
		}
		return max - min;
	}

	/** Height of the bounding box. */
	public final int getHeight() {
		int min = this.ys[0];
		int max = this.ys[0];
		for (int i = 1; i < this.vertexCount; i++) {
			min = Math.min(min, this.ys[i]);
			max = Math.max(max, this.ys[i]);
		}
		return max - min;
	}

}
