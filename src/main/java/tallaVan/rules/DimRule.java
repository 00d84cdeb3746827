package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DimEngine;
import tallaVan.DraftRule;
import tallaVan.GeoMath;
import tallaVan.elements.ArcShape;
import tallaVan.elements.CoordinateSystem;
import tallaVan.elements.ShapeGroup;

/**
	Base of the dimension rules: places dimension lines and inserts the ShapeGroup DimEngine
	builds on the Dimension dialog's layer (or shows it as the preview while tentative).
*/

public abstract class DimRule extends DraftRule implements ArgTypes
{
	protected void insert(ShapeGroup dim, boolean tentative)
	{
		commit(dim, tentative, m_Document.m_DimParametersDialog.getInsertLayer(), "Dimension");
	}

	/**
		World vector of the UCS x axis, or of its y axis when y.
	*/

	static Point2d axis(CoordinateSystem cs, boolean y)
	{
		// toWCS maps a point, so the origin is subtracted to get a vector. For example, origin
		// (5,5) and (1,0) mapping to (7,5) give (2,0).
		return cs.toWCS(new Point2d(y ? 0 : 1, y ? 1 : 0)).substract(cs.getOrigin());
	}

	static double dot(Point2d a, Point2d b)
	{
		return a.x * b.x + a.y * b.y;
	}

	/**
		Point of segment l nearest to f, a point on its line.
	*/

	static Point2d clamp(GeoMath.Line l, Point2d f)
	{
		Point2d a = l.getP1();
		Point2d b = l.getP2();
		// t is the projection times |b-a|², not a fraction. For a=(0,0), b=(2,0), f=(3,0), t is 6,
		// which is above 4, so b is returned.
		double t = dot(f.substract(a), b.substract(a));
		return t < 0 ? a : t > a.distance_sqr(b) ? b : f;
	}

	/**
		Ends of the dimension line for m1 and m2 drawn along dir through place.
	*/

	static Point2d[] feet(Point2d m1, Point2d m2, Point2d dir, Point2d place)
	{
		// foot turns a GeoMath.Singularity into IllegalArgumentException, which reaches the
		// caller.
		GeoMath.Line l = new GeoMath.Line(place, dir.x, dir.y);
		return new Point2d[] {DrawRule.foot(m1, l), DrawRule.foot(m2, l)};
	}

	/**
		Length dimension of m1-m2 measured along dir, its dimension line through place.
	*/

	protected void lenDim(Point2d m1, Point2d m2, Point2d dir, Point2d place, boolean tentative)
	{
		Point2d[] d = feet(m1, m2, dir, place);
		insert(DimEngine.createLenDim(m_Document, d[0], d[1], m1, m2, place), tentative);
	}

	/**
		Diameter (radius when half) of circle c, r measured along dir, its dimension line through
		place; dir toward place from c gives the dimension across the centre.
	*/

	protected void circleDim(Point2d c, double r, Point2d dir, Point2d place, boolean half, boolean tentative)
	{
		// m1 and m2 lie on opposite sides of c along dir, so together they span the diameter.
		Point2d v = GeoMath.vector(dir, r);
		Point2d m1 = c.add(v);
		Point2d m2 = c.substract(v);
		Point2d[] d = feet(m1, m2, dir, place);
		insert(half ? DimEngine.createRadiusDim(m_Document, d[0], d[1], m1, m2, place)
			: DimEngine.createDiameterDim(m_Document, d[0], d[1], m1, m2, place), tentative);
	}

	/**
		UCS axis for an offset circle dimension: horizontal when place lies above or below c.
	*/

	protected Point2d offsetAxis(Point2d c, Point2d place)
	{
		CoordinateSystem cs = m_Document.getCoordinateSystem();
		Point2d u = axis(cs, false);
		Point2d v = axis(cs, true);
		Point2d d = place.substract(c);
		// The axis the offset runs along less is taken. With d=(1,3) in UCS terms the result is u
		// (horizontal). A tie gives v.
		return Math.abs(dot(d, v)) > Math.abs(dot(d, u)) ? u : v;
	}

	/**
		Angle dimension at vertex v between the lines toward a and b, in the one of their four
		sectors that holds px; a leg's point is a when its ray is taken, else v.
	*/

	protected void angleDim(Point2d v, Point2d a, Point2d b, Point2d px, boolean tentative)
	{
		// The two legs and their opposite rays, so each of the four sectors is bounded by two of
		// them.
		double[] ray = {GeoMath.angle(v, a), GeoMath.angle(v, b), GeoMath.angle(a, v), GeoMath.angle(b, v)};
		Point2d[] leg = {a, b, v, v};
		double x = GeoMath.angle(v, px);
		int s = 0;
		int e = 0;
		// s ends as the ray with the shortest sweep up to px and e as the ray with the shortest
		// sweep on from px. Strict < keeps the lower index on ties, so a and b win over the
		// opposite rays.
		for (int i = 1; i < 4; i++)
		{
			if (GeoMath.arcAngle(ray[i], x, true) < GeoMath.arcAngle(ray[s], x, true)) s = i;
			if (GeoMath.arcAngle(x, ray[i], true) < GeoMath.arcAngle(x, ray[e], true)) e = i;
		}
		// The sweep from s to e is the sector holding px. The last argument 0 asks for an angle,
		// as in arcDim.
		insert(DimEngine.createArcDim(m_Document, v, ray[s], GeoMath.arcAngle(ray[s], ray[e], true), leg[s], leg[e], px, 0), tentative);
	}

	/**
		Angle (or, when length, arc length) dimension of arc a, its dimension arc through px.
	*/

	protected void arcDim(ArcShape a, Point2d px, boolean length, boolean tentative)
	{
		Point2d c = a.getCenter();
		double r = a.getRadius();
		double start = a.getAngle();
		double arc = a.getArcAngle();
		// The legs are the arc's ends. For length, r=10 and arc=-π/2 give about 15.71.
		insert(DimEngine.createArcDim(m_Document, c, start, arc, c.add(GeoMath.vector(start, r)),
			c.add(GeoMath.vector(start + arc, r)), px, length ? r * Math.abs(arc) : 0), tentative);
	}
}
