/*
 * Computes the placement transform for each pasted copy of an item laid out in a circular, linear
 * or two-dimensional grid formation. The constructor stores the mode flags, counts and guide
 * points, and precomputes the per-copy steps: an angle step for circular layouts, and one or two
 * offset vectors for linear and grid layouts. getInstanceTransform then builds the rotation and
 * translation for copy i, with getMN giving how many copies there are. newDefPoints sizes the
 * guide-point array that a mode needs.
 */
package tallaVan;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

public class PasteTransform {

    // ---------------------------------------------
    final static public int DISTRIBUTED = 1;
    /**
     * Without the DISTRIBUTED bit, the guide points give the step between neighbouring copies
     * instead of the whole span.
     */
    final static public int INCREMENTAL = 2;
    final static public int DISTRIBUTION_MASK = 3;

    final static public int ROTATE_EACH = 4;

    final static public int CIRCULAR = 8;
    final static public int LINEAR = 32;
    final static public int ARRAY = 64;
    final static public int FORMATION = CIRCULAR + LINEAR + ARRAY;

    // ---------------------------------------------
    public static Point2d[] newDefPoints(int mode) {
        // Later tests override earlier ones, so if several formation bits are set, ARRAY wins over
        // LINEAR, which wins over CIRCULAR; with no formation bit only the base point is needed.
        int N = 1;
        if ((mode & CIRCULAR) != 0) {
            N = 3;
        }
        if ((mode & LINEAR) != 0) {
            N = 2;
        }
        if ((mode & ARRAY) != 0) {
            N = 3;
        }
        return new Point2d[N];
    }

    // ---------------------------------------------
    public int getMN() {
        // returns number of items the transform will map
        int MN = 1;
        // Grid mode uses N columns and M rows, e.g. N = 4 and M = 3 gives 12 copies; any other
        // nonzero or zero mode without these bits maps one copy.
        if ((m_Mode & (CIRCULAR + LINEAR)) != 0) {
            MN = m_N;
        }
        if ((m_Mode & ARRAY) != 0) {
            MN = m_M * m_N;
        }
        return MN;
    }

    // ---------------------------------------------
    public PasteTransform(int N, int M, Point2d[] points, int mode, boolean cw, double preRotate) {
        m_Mode = mode;
        m_Points = points; // BASE POINT = 0, 1 = SECOND POINT, ETC..
        m_N = N;
        m_M = M;
        m_PreRotate = preRotate;
        // Mode 0 only translates to the base point, so no steps are computed and points may hold a
        // single entry.
        if (mode == 0) {
            return;
        }
        // Every nonzero mode reads points[1] here, so points needs at least two entries.
        rotationAngle = GeoMath.angle(points[0], points[1]);
        if ((mode & CIRCULAR) != 0) {
            double a1 = -GeoMath.angle(points[0], points[1]);
            double a2 = -GeoMath.angle(points[0], points[2]);
            // Adding a full turn makes the sweep run in the requested direction, e.g. a1 = 0.5, a2
            // = 0.2 and cw false makes a2 about 6.48 and deltaAngle about -5.98.
            if (!cw && (a2 < a1)) {
                a2 += 2 * Math.PI;
            }
            if (cw && (a1 < a2)) {
                a1 += 2 * Math.PI;
            }
            deltaAngle = -(a2 - a1);
            if ((mode & DISTRIBUTED) != 0) {
                // DISTRIBUTED spreads the sweep over N copies with both ends included, e.g. 180
                // degrees and N = 4 gives 60 degrees apart; N = 1 keeps the one copy at the start.
                deltaAngle = deltaAngle / Math.max(N - 1, 1);
            }
        }

        if ((mode & (LINEAR + ARRAY)) != 0) {
            // Without DISTRIBUTED, each copy steps by the whole base-to-second-point vector.
            delta1 = Func.delta(points[0], points[1]);
            if ((mode & DISTRIBUTED) != 0) {
                delta1 = Func.scale(delta1, 1.0 / Math.max(N - 1, 1)); // calc delta LINEAR TO EDGE1
            }
            if ((mode & ARRAY) != 0) {
                delta2 = Func.delta(points[0], points[2]);
                if ((mode & DISTRIBUTED) != 0) {
                    // Same end-inclusive split along the second edge over M rows; M = 1 keeps the
                    // one row at the base point.
                    delta2 = Func.scale(delta2, 1.0 / Math.max(M - 1, 1)); // calc delta LINEAR TO EDGE2
                }
            }
        }
    }

    // ---------------------------------------------
    public Transform2d getInstanceTransform(int i) {

        Point2d location = null;
        double rotation = 0.0;
        Transform2d tform;
        if (m_Mode == 0) {
            tform = TransformFactory.getTranslateInstance(m_Points[0].x, m_Points[0].y);
        } else {
            if ((m_Mode & CIRCULAR) != 0) {
                // rotate the second point around the base point by the accumulated angle
                Transform2d tf = TransformFactory.getRotateInstance(deltaAngle * i, m_Points[0].x, m_Points[0].y);
                // Copy 0 sits exactly on the second point, since its rotation angle is zero.
                location = tf.transform(m_Points[1], null);
                if ((m_Mode & ROTATE_EACH) != 0) {
                    // ROTATE_EACH turns each copy by the same accumulated angle that positions it.
                    rotation = rotationAngle + i * deltaAngle;
                }
            }
            if ((m_Mode & (LINEAR + ARRAY)) != 0) {
                // i % m_N is the column and i / m_N is the row, e.g. N = 4 and i = 6 gives base +
                // 2 * delta1 + delta2.
                location = Func.move(m_Points[0], Func.scale(delta1, i % m_N));
                if ((m_Mode & ROTATE_EACH) != 0) {
                    // Linear and grid copies all share the base-to-second-point orientation.
                    rotation = rotationAngle;
                }
                if ((m_Mode & ARRAY) != 0) {
                    location = Func.move(location, Func.scale(delta2, i / m_N));
                }
            }
            // Pre-rotation, formation rotation and translation are pre-concatenated in this order.
            tform = new Transform2d();
            if ((m_Mode & ROTATE_EACH) != 0) {
                tform.preConcatenate(Transform2d.getRotateInstance(m_PreRotate));
            }
            tform.preConcatenate(Transform2d.getRotateInstance(rotation));
            tform.preConcatenate(Transform2d.getTranslateInstance(location.x, location.y));
        }
        return tform;
    }

    // ===============================================
    // ============ PRIVATE SECTION ==================
    // ===============================================
    private int m_Mode; // rotate etc
    private Point2d[] m_Points; // BASE POINT = 0, 1 = SECOND POINT, ETC..
    private int m_N; // LINEAR DIM 1
    private int m_M; // LINEAR DIM 2
    /**
     * Extra rotation, applied only when ROTATE_EACH is set.
     */
    private double m_PreRotate;
    /**
     * Per-copy angle step for circular layouts.
     */
    private double deltaAngle;
    private double rotationAngle;
    /**
     * Per-copy offset along the first edge, used by linear and grid layouts.
     */
    private Point2d delta1;
    /**
     * Per-row offset along the second edge, set only in grid mode.
     */
    private Point2d delta2;
    // ==============================================
} // class
