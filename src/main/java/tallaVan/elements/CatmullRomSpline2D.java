package tallaVan.elements;

/**
 * Uniform Catmull-Rom interpolation through a run of points given as x,y pairs.
 */
public final class CatmullRomSpline2D {

	/**
	 * Returns the curve through the points as x,y pairs, steps points per span, ending on the last
	 * point (on the first again when closed). An open curve repeats its end points as the outer
	 * neighbours of its first and last span.
	 */
	public static double[] generate(double[] xy, int steps, boolean closed) {
		int n = xy.length / 2;
		if (n < 2) return xy.clone();
		int spans = closed ? n : n - 1;
		double[] r = new double[2 * (spans * steps + 1)];
		int k = 0;
		for (int s = 0; s < spans; s++) {
			int i0 = index(s - 1, n, closed), i1 = index(s, n, closed);
			int i2 = index(s + 1, n, closed), i3 = index(s + 2, n, closed);
			for (int j = 0; j < steps; j++) {
				double t = (double) j / steps;
				r[k++] = point(xy[2 * i0], xy[2 * i1], xy[2 * i2], xy[2 * i3], t);
				r[k++] = point(xy[2 * i0 + 1], xy[2 * i1 + 1], xy[2 * i2 + 1], xy[2 * i3 + 1], t);
			}
		}
		int last = closed ? 0 : n - 1;
		r[k++] = xy[2 * last];
		r[k] = xy[2 * last + 1];
		return r;
	}

	private static int index(int i, int n, boolean closed) {
		if (closed) return (i + n) % n;
		return Math.max(0, Math.min(n - 1, i));
	}

	private static double point(double p0, double p1, double p2, double p3, double t) {
		double t2 = t * t;
		return 0.5 * (2 * p1 + (p2 - p0) * t + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t2 + (3 * p1 - p0 - 3 * p2 + p3) * t2 * t);
	}
}
