package tallaVan;

import jApp.Point2d;

import tallaVan.elements.DraftShape;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Builds the outline of a hatched area from boundary shapes: closed shapes are outlines of their
 * own, open ones are joined end to end, each turned round where needed, into closed outlines.
 * Outlines inside others are holes (even-odd rule).
 */
public final class AreaEngine {

	/** One open boundary as a start point and its path segments. */
	private static final class Piece {
		Point2d m_Start;
		Point2d m_End;
		ArrayList<Integer> m_Types = new ArrayList<Integer>();
		ArrayList<double[]> m_Coords = new ArrayList<double[]>();
	}

	/** The shapes that are not boundaries (AreaBoundaryInterface) are left out. */
	public static GeneralPath createArea(DraftDocument document, Iterator<DraftShape> shapes) {
		// With even-odd filling, nested outlines make holes whichever direction each chain runs.
		GeneralPath area = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		LinkedList<Piece> open = new LinkedList<Piece>();
		while (shapes.hasNext()) {
			DraftShape shape = shapes.next();
			if (!(shape instanceof AreaBoundaryInterface)) continue;
			AreaBoundaryInterface b = (AreaBoundaryInterface) shape;
			if (b.isClosedPath()) {
				// A closed shape is an outline by itself, so it is closed at once and never
				// chained.
				b.addPath(area, 1);
				area.closePath();
			} else {
				open.add(toPiece(b));
			}
		}
		// Chaining is greedy: from the chain's end, the nearest piece end is taken. A piece is
		// reversed when its own end is the nearer one.
		while (!open.isEmpty()) {
			Piece piece = open.removeFirst();
			Point2d start = piece.m_Start;
			area.moveTo((float) start.x, (float) start.y);
			append(area, piece, false);
			Point2d end = piece.m_End;
			while (!open.isEmpty()) {
				Piece next = null;
				boolean reverse = false;
				// A piece is joined only if it is closer than the chain's own start. For example,
				// with the start 5 away, a piece 3 away is joined, but one 6 away closes the
				// outline.
				double best = end.distance(start);
				for (Piece p : open) {
					if (p.m_Start.distance(end) < best) {
						best = p.m_Start.distance(end);
						next = p;
						reverse = false;
					}
					if (p.m_End.distance(end) < best) {
						best = p.m_End.distance(end);
						next = p;
						reverse = true;
					}
				}
				// The start is nearest, so this outline is closed and the next remaining piece
				// begins another.
				if (next == null) break;
				open.remove(next);
				append(area, next, reverse);
				end = reverse ? next.m_Start : next.m_End;
			}
			area.closePath();
		}
		return area;
	}

	/** The shape's path from its first end, with any inner moves taken as lines. */
	private static Piece toPiece(AreaBoundaryInterface b) {
		Piece piece = new Piece();
		piece.m_Start = b.getPathEnd(1);
		GeneralPath gp = new GeneralPath();
		// The moveTo gives addPath the current point it needs for an open shape.
		gp.moveTo((float) piece.m_Start.x, (float) piece.m_Start.y);
		b.addPath(gp, 1);
		double[] c = new double[6];
		Point2d last = piece.m_Start;
		for (PathIterator i = gp.getPathIterator(null); !i.isDone(); i.next()) {
			int type = i.currentSegment(c);
			int n;
			switch (type) {
			case PathIterator.SEG_QUADTO: n = 2; break;
			case PathIterator.SEG_CUBICTO: n = 3; break;
			// Close segments are dropped, since each chain is closed once after joining.
			case PathIterator.SEG_CLOSE: continue;
			// Moves become lines, so a shape with several subpaths stays one connected piece. This
			// includes the moveTo above, which becomes a zero-length line at the start.
			default: type = PathIterator.SEG_LINETO; n = 1; break;
			}
			// The layout is the from point, then the segment's points. A cubic gives 8 doubles:
			// from, control 1, control 2, to.
			double[] pts = new double[2 * n + 2];
			pts[0] = last.x;
			pts[1] = last.y;
			System.arraycopy(c, 0, pts, 2, 2 * n);
			piece.m_Types.add(type);
			piece.m_Coords.add(pts);
			// The segment ends at the last pair, for example pts[6] and pts[7] for a cubic.
			last = new Point2d(pts[2 * n], pts[2 * n + 1]);
		}
		piece.m_End = last;
		return piece;
	}

	/**
	 * Each segment is kept with its start point, so a reversed segment is the same points read
	 * backwards.
	 */
	private static void append(GeneralPath area, Piece piece, boolean reverse) {
		int n = piece.m_Types.size();
		for (int k = 0; k < n; k++) {
			int j = reverse ? n - 1 - k : k;
			double[] p = piece.m_Coords.get(j);
			if (reverse) {
				double[] r = new double[p.length];
				for (int i = 0; i < p.length; i += 2) {
					// Point pairs are read backwards. For example, a cubic's from, c1, c2, to
					// becomes to, c2, c1, from.
					r[i] = p[p.length - 2 - i];
					r[i + 1] = p[p.length - 1 - i];
				}
				p = r;
			}
			switch (piece.m_Types.get(j)) {
			case PathIterator.SEG_QUADTO:
				area.quadTo((float) p[2], (float) p[3], (float) p[4], (float) p[5]);
				break;
			case PathIterator.SEG_CUBICTO:
				area.curveTo((float) p[2], (float) p[3], (float) p[4], (float) p[5], (float) p[6], (float) p[7]);
				break;
			default:
				// Only the end point is used. The segment is drawn from the current point, which
				// also bridges any gap between neighbouring pieces.
				area.lineTo((float) p[2], (float) p[3]);
				break;
			}
		}
	}
}
