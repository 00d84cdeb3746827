/*
 * Builds dimension annotations for a drafting document as ShapeGroups of lines, arcs, arrows and
 * text, reading every style, size, format and tolerance setting from the document's
 * m_DimParametersDialog. Each public dimension builder first lays out the formatted value with
 * createTexts, which leaves the text block centred on the origin. It then builds a transform into
 * a frame aligned with the text. In that frame it clips the dimension line or arc against the text
 * box to decide whether arrows sit inside or outside and where the text goes. Finally it maps the
 * pieces back and adds the texts with insertTexts. Measured drawing distances are divided by the
 * coordinate system scale before formatting.
 */
package tallaVan;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;
import jApp.Unit;

import tallaVan.elements.ArcShape;
import tallaVan.elements.ArrowedShape;
import tallaVan.elements.CircleShape;
import tallaVan.elements.LineShape;
import tallaVan.elements.LineStyle;
import tallaVan.elements.ShapeGroup;
import tallaVan.elements.TextPrimitive;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.LinkedList;
import java.util.ListIterator;

public class DimEngine {
   /**
    * Passed as pretext by createDiameterDim when SHOW_DIAMETER_SYMBOL is set in the diameter mode.
    */
   public final static String DIAMETER_SYMBOL = "Ø";
   /**
    * Passed as pretext by createRadiusDim under the same SHOW_DIAMETER_SYMBOL bit.
    */
   public final static String RADIUS_SYMBOL = "R";

   /**
    * Adds a circle centred at p whose radius is given by a rim point r above p, built in a local
    * frame and mapped into drawing coordinates through back.
    */
   protected static void debugCircle(ShapeGroup group, Point2d p, double r, Transform2d back) {
      CircleShape l = new CircleShape(new LineStyle(""));
      l.set(new Point2d(p.x, p.y), new Point2d(p.x, p.y + r));
      l.transform(back, false);
      group.add(l);
   }

   /**
    * Adds one straight segment given in a local frame, mapped through back before it joins the
    * group.
    */
   protected static void debugLine(ShapeGroup group, double x1, double y1, double x2, double y2, Transform2d back) {
      LineShape l = new LineShape(new LineStyle(""));
      l.addPoint(new Point2d(x1, y1));
      l.addPoint(new Point2d(x2, y2));
      l.transform(back, false);
      group.add(l);
   }

   /**
    * Outlines the axis-aligned box (x1,y1)-(x2,y2) of the local frame as four segments, each
    * mapped through back.
    */
   protected static void debugBox(ShapeGroup group, double x1, double y1, double x2, double y2, Transform2d back) {
      debugLine(group, x1, y1, x2, y1, back);
      debugLine(group, x2, y1, x2, y2, back);
      debugLine(group, x2, y2, x1, y2, back);
      debugLine(group, x1, y2, x1, y1, back);
   }

   /**
    * Modifier bits, combined with | and tested with & by the nine-argument createLenDim. When both
    * FORCE bits are set, FORCE_ARROWS_OUTSIDE wins because it is tested second. SINGLE_ARROW and
    * HALF_ARROW are handled identically there.
    */
   public final static int DRAW_REFLINES = 0x01;
   public final static int FORCE_ARROWS_OUTSIDE = 0x02;
   public final static int FORCE_ARROWS_INSIDE = 0x04;
   public final static int SINGLE_ARROW = 0x08;
   public final static int HALF_ARROW = 0x10;
   public final static int INSERT_CENTERMARK = 0x20;
   public final static int SHOW_DIAMETER_SYMBOL = 0x40;

   /**
    * Returns a new arrow head or a dash each call, so every line end gets its own object.
    */
   protected static ArrowedShape.Arrow createArrow(DraftDocument document) {
      if (document.m_DimParametersDialog.getUseArrows())
         return new ArrowedShape.Arrow(document.m_DimParametersDialog.getArrowLength(), document.m_DimParametersDialog.getArrowWidth());
      else
         return new ArrowedShape.Dash(document.m_DimParametersDialog.getDashSize(), 0);
   }

   /**
    * p1 is the measured feature point and p2 the point on the dimension line, so the line stops
    * short of the feature and overshoots the dimension line.
    */
   protected static LineShape createRefLine(DraftDocument document, Point2d p1, Point2d p2) {
      LineShape l = new LineShape(document.m_DimParametersDialog.getRefLineStyle());
      GeoMath.Line line = new GeoMath.Line(p1, p2);
      // leave the ref gap at p1 and extend by the ref extension at p2
      line.shorten(document.m_DimParametersDialog.getRefGap(), -document.m_DimParametersDialog.getRefExtend());
      l.addPoint(line.getP1());
      l.addPoint(line.getP2());
      return l;
   }

   /**
    * Radial reference line along direction theta from p, starting at the measured point's distance
    * from p and reaching the arc radius r; the gap is left at the measured point's end.
    */
   static void createRefLine(DraftDocument document, ShapeGroup group, Point2d p, Point2d p2, double r, double theta) {
      double r2 = p.distance(p2);
      LineShape ref = createRefLine(document, p.add(GeoMath.vector(theta, r2)), p.add(GeoMath.vector(theta, r)));
      group.add(ref);
   }

   /**
    * Arc of radius r about p, starting at theta and sweeping by arc, with optional arrows at its
    * two ends (null for none).
    */
   static void createDimLine(DraftDocument document, ShapeGroup group, Point2d p, double r, double theta, double arc, ArrowedShape.Arrow arrow1, ArrowedShape.Arrow arrow2) {
      ArcShape dim = new ArcShape(document.m_DimParametersDialog.getDimLineStyle());
      dim.set(p, r, theta, arc);
      dim.setArrow1(arrow1);
      dim.setArrow2(arrow2);
      group.add(dim);
   }

   /**
    * Without alignment the result is just the configured base angle. With alignment the line angle
    * is folded into [-π/2, π/2] so text is never upside down; for example, 3π/4 becomes -π/4
    * before the base angle is added.
    */
   static double getTextAngle(DraftDocument document, double alignedAngle) {
      double baseAngle = document.m_DimParametersDialog.getTextAngle();
      double angle = 0.0;
      if (document.m_DimParametersDialog.getAlignText())
         angle = alignedAngle;
      while (angle > Math.PI * 0.5)
         angle -= Math.PI;
      while (angle < -Math.PI * 0.5)
         angle += Math.PI;
      return angle + baseAngle;
   }

   /**
    * Builds one text primitive at pos and appends it to texts. The value is converted by the
    * format's unit, formatted with its DecimalFormat pattern, prefixed by pretext, and suffixed by
    * the unit name when showUnits is set. For example, a converted 12.34 with pattern 0.0 and
    * pretext Ø reads Ø12.3.
    */
   public static TextPrimitive createText(DraftDocument document, LinkedList texts, Point2d pos, String pretext, double value, DimFormat dimformat, DimFormat altformat) {
      TextPrimitive text = new TextPrimitive(pos);
      String font = document.m_DimParametersDialog.getTextFont();
      double size = document.m_DimParametersDialog.getTextSize();
      // The font size is truncated to an int when strings are inserted.
      Format format = new DecimalFormat((String) dimformat.formatPattern.getValue());
      Unit unit = (Unit) dimformat.units.getValue();
      boolean showUnits = dimformat.showUnits.booleanValue();
      double val = unit.convertTo(value);
      String str = pretext + format.format(new Double(val));
      if (showUnits)
         str += unit.getName();
      text.insertString(str, font, (int) size);
      // The alternate format, if given, appends the same value in brackets on the same primitive,
      // for example " [0.49]".
      if (altformat != null) {
         format = new DecimalFormat((String) altformat.formatPattern.getValue());
         unit = (Unit) altformat.units.getValue();
         showUnits = altformat.showUnits.booleanValue();
         val = unit.convertTo(value);
         str = " [" + format.format(new Double(val));
         if (showUnits)
            str += unit.getName();
         str += "]";
         text.insertString(str, font, (int) size);
      }
      // Recalculates the size so callers can read getWidth and getBaseLine right after this
      // returns.
      text.recalcSize(true);
      texts.add(text);
      return text;
   }

   /**
    * Fills texts with the value and its tolerance parts, translates them so the padded block is
    * centred on the origin, and returns the block's width and height. If formatting throws, the
    * message is printed and layout continues with whatever texts were already added.
    */
   public static Point2d createTexts(DraftDocument document, LinkedList texts, String pretext, double value, VarianceMode variance, DimFormat dimformat, DimFormat altformat) {
      double gap = document.m_DimParametersDialog.getTextGap();
      try {
         double minus = variance.minusVariance.doubleValue();
         double plus = variance.plusVariance.doubleValue();
         double offset = 0;
         switch (variance.varianceMode.intValue()) {
            // Tolerance texts sit one gap to the right of the main text. With minus -0.1 and plus
            // 0.1 (and not DUAL) a single "±0.1" is drawn. Otherwise "-" with -minus goes half a
            // baseline above and "+" with plus half a baseline below.
            case DimFormat.VARIANCE_DUAL :
            case DimFormat.VARIANCE_NORMAL :
               TextPrimitive text = createText(document, texts, new Point2d(0, 0), pretext, value, dimformat, altformat);
               offset = text.getWidth() + gap;
               boolean combine = (plus == Math.abs(minus)) && (variance.varianceMode.intValue() != DimFormat.VARIANCE_DUAL);
               if (!combine) {
                  double h = text.getBaseLine() * 0.5;
                  double y1 = -h;
                  double y2 = +h;
                  createText(document, texts, new Point2d(offset, y1), "-", -minus, dimformat, altformat);
                  createText(document, texts, new Point2d(offset, y2), "+", plus, dimformat, altformat);
               } else {
                  createText(document, texts, new Point2d(offset, 0), "±", plus, dimformat, altformat);
               }
               break;
            // A range shows the two limits side by side without a gap; value 10, minus -0.1 and
            // plus 0.2 give "9.9" followed by "-10.2".
            case DimFormat.VARIANCE_RANGE :
               TextPrimitive smallText = createText(document, texts, new Point2d(0, 0), pretext, value + minus, dimformat, altformat);
               offset = smallText.getWidth();
               createText(document, texts, new Point2d(offset, 0), "-", value + plus, dimformat, altformat);
               break;
            default : //no variance
               TextPrimitive noVarText = createText(document, texts, new Point2d(0, 0), pretext, value, dimformat, altformat);
               offset = noVarText.getWidth();
               break;
         }
      } catch (Exception e) {

         System.out.println("Attempt to format dimension text resulted in " + e);

      }

      // Bounding box of all texts: each spans from its position up by its baseline in y, and right
      // by its width in x.
      double maxX = -Double.MAX_VALUE;
      double maxY = -Double.MAX_VALUE;
      double minX = Double.MAX_VALUE;
      double minY = Double.MAX_VALUE;
      ListIterator i = texts.listIterator();
      while (i.hasNext()) {
         final TextPrimitive t = (TextPrimitive) i.next();
         Point2d p = t.getPosition();
         Point2d tl = new Point2d(p.x, p.y - t.getBaseLine());
         Point2d br = new Point2d(p.x + t.getWidth(), p.y);
         minX = Math.min(minX, tl.x);
         minY = Math.min(minY, tl.y);
         maxX = Math.max(maxX, br.x);
         maxY = Math.max(maxY, br.y);
      }
      // Pads by the text gap on every side, and adds one extra unit to the returned size. For
      // example, texts spanning x 0..18 with gap 1 give minX -1, width 20+1 = 21, and a shift of
      // -10.5+1 = -9.5.
      minX -= gap;
      maxX += gap;
      minY -= gap;
      maxY += gap;
      double width = maxX - minX;
      double height = maxY - minY;
      double extra = 1;
      width += extra;
      height += extra;

      Transform2d tform = TransformFactory.getTranslateInstance((-width * 0.5) - minX, (-height * 0.5) - minY); //centers the text block around 0,0
      ListIterator i1 = texts.listIterator();
      while (i1.hasNext()) {
         final TextPrimitive t = (TextPrimitive) i1.next();
         t.transform(tform, false);
      }
      return new Point2d(width, height);
   }

   /**
    * Transforms each text in place and adds it to the group, so the list's texts end up in drawing
    * coordinates.
    */
   public static void insertTexts(Transform2d M, ShapeGroup group, LinkedList texts) {
      ListIterator i = texts.listIterator();
      while (i.hasNext()) {
         final TextPrimitive text = (TextPrimitive) i.next();
         text.transform(M, false);
         group.add(text);
      }
   }

   /**
    * Straight dimension line in the dimension style; a null arrow leaves that end plain.
    */
   protected static LineShape createDimLine(DraftDocument document, Point2d p1, Point2d p2, ArrowedShape.Arrow arrow1, ArrowedShape.Arrow arrow2) {
      LineShape l = new LineShape(document.m_DimParametersDialog.getDimLineStyle());
      l.addPoint(p1);
      l.addPoint(p2);
      l.setArrow1(arrow1);
      l.setArrow2(arrow2);
      return l;
   }

   /**
    * creates a linear dimension with a single arrow at the origin,
    * measured from msrPoint perpendicular to the direction origin-dirPoint.
    * @param document DraftDocument
    * @param origin Point2d
    * @param dirPoint Point2d
    * @param msrPoint Point2d
    * @return ShapeGroup
    */
   public static ShapeGroup createLenDim(DraftDocument document, Point2d origin, Point2d dirPoint, Point2d msrPoint) {

      // dim is where the base line through origin and dirPoint meets the line built from it
      // through msrPoint; the first intersection is used.
      GeoMath.Line bl = new GeoMath.Line(origin, dirPoint);
      GeoMath.Line dl = new GeoMath.Line(bl, msrPoint);
      Point2d dim = GeoMath.intersect(bl, dl)[0];

      // ml runs through msrPoint parallel to the base direction. Its intersection with the line
      // built through origin gives msr, and the distance from msr to msrPoint is the measured
      // length.
      Point2d d = dirPoint.substract(origin);
      GeoMath.Line ml = new GeoMath.Line(msrPoint, d.x, d.y);
      GeoMath.Line ol = new GeoMath.Line(ml, origin);
      Point2d msr = GeoMath.intersect(ol, ml)[0];
      double distance = msr.distance(msrPoint);

      // The measured point and origin are handed to the group as its reference points.
      LinkedList refs = new LinkedList();
      refs.add(msrPoint);
      refs.add(origin);

      ShapeGroup group = new ShapeGroup(refs);

      LineShape arrow1 = createDimLine(document, dim, origin, createArrow(document), null);
      group.add(arrow1);
      LineShape refLine1 = createRefLine(document, msrPoint, dim);
      group.add(refLine1);

      LinkedList texts = new LinkedList();
      double scale = document.getCoordinateSystem().getScale();
      DimFormat dimformat = document.m_DimParametersDialog.getLengthFormat();
      DimFormat altformat = document.m_DimParametersDialog.getAlternateFormat();
      VarianceMode variance = document.m_DimParametersDialog.getVarianceMode();
      // The drawing distance is divided by the scale, so 50 drawing units at scale 2 are formatted
      // as 25.
      Point2d textSize = createTexts(document, texts, "", distance / scale, variance, dimformat, altformat);
      double textWidth = textSize.x;

      // The text stands perpendicular to the base line and is flipped by π to stay readable; a
      // line angle of 0 gives π/2, which exceeds π/4 and becomes -π/2.
      double lineAngle = GeoMath.angle(origin, dirPoint);
      double textAngle = lineAngle + (Math.PI * 0.5);
      if (textAngle < -3 * Math.PI * 0.25)
         textAngle += Math.PI;
      if (textAngle > Math.PI * 0.25)
         textAngle -= Math.PI;

      double gap = document.m_DimParametersDialog.getTextGap();

      // Rotates the centred text block and moves it to dim. It then pushes it along the direction
      // from msrPoint to dim by half its width plus the gap, so it clears dim on the side away
      // from msrPoint.
      Transform2d tfm = new Transform2d();
      tfm.preConcatenate(Transform2d.getRotateInstance(textAngle));
      tfm.preConcatenate(Transform2d.getTranslateInstance(dim.x, dim.y));
      Point2d v = GeoMath.unitVector(dim.substract(msrPoint)).scale((textWidth / 2) + gap);
      tfm.preConcatenate(Transform2d.getTranslateInstance(v.x, v.y));
      insertTexts(tfm, group, texts);

      return group;
   }

   /**
    * creates a linear dimension between two parallel lines.
    * the distance is computed for the two points, but drawn between the lines
    * the method computes the direction and places the dimension line so that is
    * seems to be drawn as normal dimension (perpendicular)
    * @param document DraftDocument
    * @param dimP1 Point2d
    * @param dimP2 Point2d
    * @param msrP1 Point2d
    * @param msrP2 Point2d
    * @param hintPt Point2d
    * @return ShapeGroup
    */
   public static ShapeGroup createLenDim(DraftDocument document, Point2d dimP1, Point2d dimP2, Point2d msrP1, Point2d msrP2, Point2d hintPt) {
      // Plain length: distance between the dimension points, no pretext and no modifiers.
      return createLenDim(document, dimP1, dimP2, msrP1, msrP2, hintPt, dimP1.distance(dimP2), "", 0);
   }

   public static ShapeGroup createDiameterDim(DraftDocument document, Point2d dimP1, Point2d dimP2, Point2d msrP1, Point2d msrP2, Point2d hintPt) {
      // The diameter mode bits are passed straight through as modifiers.
      int mode = document.m_DimParametersDialog.getDiameterMode();
      String symbol = "";
      if ((mode & DimEngine.SHOW_DIAMETER_SYMBOL) != 0)
         symbol = DIAMETER_SYMBOL;
      return createLenDim(document, dimP1, dimP2, msrP1, msrP2, hintPt, dimP1.distance(dimP2), symbol, mode);
   }

   public static ShapeGroup createRadiusDim(DraftDocument document, Point2d dimP1, Point2d dimP2, Point2d msrP1, Point2d msrP2, Point2d hintPt) {
      // Radius uses the diameter mode bits too and halves the distance, so points 40 apart are
      // labelled 20 (R20 with the symbol bit).
      int mode = document.m_DimParametersDialog.getDiameterMode();
      String symbol = "";
      if ((mode & DimEngine.SHOW_DIAMETER_SYMBOL) != 0)
         symbol = RADIUS_SYMBOL;
      return createLenDim(document, dimP1, dimP2, msrP1, msrP2, hintPt, dimP1.distance(dimP2) / 2, symbol, mode);
   }

   /**
    * creates a linear dimension between two parallel lines.
    * the distance is computed for the two points, but drawn between the lines
    * the method computes the direction and places the dimension line so that is
    * seems to be drawn as normal dimension (perpendicular)
    * @param document DraftDocument
    * @param dimP1 Point2d
    * @param dimP2 Point2d
    * @param msrP1 Point2d
    * @param msrP2 Point2d
    * @param hintPt Point2d
    * @param distance double
    * @param pretext String
    * @param modifiers int
    * @return ShapeGroup
    */
   public static ShapeGroup createLenDim(DraftDocument document, Point2d dimP1, Point2d dimP2, Point2d msrP1, Point2d msrP2, Point2d hintPt, double distance, String pretext, int modifiers) {
      LinkedList refs = new LinkedList();
      refs.add(msrP1);
      refs.add(msrP2);

      ShapeGroup group = new ShapeGroup(refs);

      LinkedList texts = new LinkedList();
      double scale = document.getCoordinateSystem().getScale();
      DimFormat dimformat = document.m_DimParametersDialog.getLengthFormat();
      DimFormat altformat = document.m_DimParametersDialog.getAlternateFormat();

      VarianceMode variance = document.m_DimParametersDialog.getVarianceMode();
      Point2d textSize = createTexts(document, texts, pretext, distance / scale, variance, dimformat, altformat);
      double textWidth = textSize.x;
      double textHeight = textSize.y;
      // Vertical offset applied to the text in the text frame.
      double textBaseLine = document.m_DimParametersDialog.getTextOffset();

      double cx = (dimP1.x + dimP2.x) * 0.5;
      double cy = (dimP1.y + dimP2.y) * 0.5;

      double lineAngle = GeoMath.angle(dimP1, dimP2);
      double textAngle = getTextAngle(document, lineAngle);

      Transform2d back = null;
      Transform2d M;

      M = new Transform2d(); // used to rotate the dim line
      // The angle reduces to -textAngle. M moves the midpoint of the dimension points to the
      // origin and turns the text frame axis-aligned, matching the centred text box; back maps
      // results into the drawing.
      M.rotate(-lineAngle - (textAngle - lineAngle));
      M.translate(-cx, -cy);
      back = M.getInverse();

      Point2d p1 = M.transform(dimP1, null);
      Point2d p2 = M.transform(dimP2, null);
      double w = textWidth * 0.5;
      double h = textHeight * 0.5;
      GeoMath.Clipper clipper = new GeoMath.Clipper(-w, -h, +w, +h); // test clipper
      Point2d deltaTxt = new Point2d();

      // clip holds the part of the line inside the text box. When the line misses the box, clip is
      // null and only the empty group with its references is returned.
      Point2d[] clip = clipper.clip(p1, p2);
      if (clip != null) {
         Point2d sp1 = null;
         Point2d sp2 = null;
         Point2d ep = null;
         Point2d op = null;
         double etw = 0;
         // The arrows stay inside when the distance from p1 to the box edge exceeds the arrow
         // shaft length; for example, 8 against a shaft of 5 keeps them inside.
         double d = p1.distance(clip[0]);
         double saft = document.m_DimParametersDialog.getArrowSaftLength();
         boolean in = (d > saft);

         if ((modifiers & FORCE_ARROWS_INSIDE) != 0)
            in = true;
         if ((modifiers & FORCE_ARROWS_OUTSIDE) != 0)
            in = false;

         // Inside: each arrow runs from its point to the nearer box edge.
         if (in) {
            sp1 = clip[0];
            sp2 = clip[1];
         } else {
            // Outside: each shaft end is placed saft beyond its point, away from the other point,
            // so the arrows point inward from outside.
            sp1 = GeoMath.movePoint(p1, p2, -saft); // front of arrowed point p1
            sp2 = GeoMath.movePoint(p2, p1, -saft);
            if (Double.isNaN(sp1.x)) {
               sp1 = null;
            }
            // reposition the text
            if ((clipper.outside(p1.x, p1.y, 0) == 0) || ((modifiers & FORCE_ARROWS_OUTSIDE) != 0)) {

               // Extends the line a thousand times its length each way, so clipping yields the
               // full chord the text box cuts from the line; etw is that chord's length.
               GeoMath.Line el = new GeoMath.Line(p1, p2);
               double exl = el.length() * 1000;
               el.shorten(-exl, -exl);
               clip = clipper.clip(el);
               if (clip != null) {
                  Point2d thp = M.transform(hintPt, null);
                  // The text goes to the end nearer the hint point, compared in the text frame.
                  ep = (p1.distance(thp) < p2.distance(thp)) ? p1 : p2; //the edge point is closest to hintpoint
                  op = (ep == p1) ? p2 : p1;
                  // ss is the distance from the origin (the midpoint) to that end's shaft tail.
                  // For example, with p1=(-4,0), p2=(4,0), saft 3 and ep=p1, ss=7; with etw 20,
                  // deltaTxt=(-17,0), so the text spans x -27..-7, ending at the tail.
                  double ss = (new Point2d()).distance(GeoMath.movePoint(ep, op, -saft));
                  etw = clip[0].distance(clip[1]);
                  Point2d cp = new Point2d((p1.x + p2.x) * 0.5, (p1.y + p2.y) * 0.5);
                  deltaTxt = GeoMath.movePoint(cp, ep, etw * 0.5 + ss);
               }
            }
         }
         // Lifts the text by the configured baseline offset.
         deltaTxt = new Point2d(deltaTxt.x, deltaTxt.y - textBaseLine);

         //get the textheight and clip a bbox of that height by the front of the leader line
         // the text can only be drawn if there is no intersection
         clipper = new GeoMath.Clipper(-w, -h - textBaseLine, +w, +h - textBaseLine); //clip ANY text, given size and baseline
         // ep stays null unless the text was moved, so leaders are only lengthened on the text's
         // side. The shaft is extended outward by the text's chord when that extension does not
         // cross the lifted text box.
         if (ep == p1) { // clip the leader to the position of the text block
            Point2d tp = GeoMath.movePoint(sp1, p1, -etw); //move the top of the arrow by the size of textpart
            if (clipper.clip(p1, tp) == null) //if the space for textblock on the leader line, from the arrow fits
            {
               sp1 = tp; // clip the leader line here
            }
         }
         if (ep == p2) {
            Point2d tp = GeoMath.movePoint(sp2, p2, -etw); //move the top of the arrow by the size of textpart
            if (clipper.clip(p2, tp) == null) //if the space for textblock on the leader line, from the arrow fits
            {
               sp2 = tp; // clip the leader line here
            }
         }

         //draw line part
         if (clipper.clip(p1, p2) == null) {
            if ((modifiers & (SINGLE_ARROW | HALF_ARROW)) == 0) {
               LineShape l;
               if (p1.distance(p2) < sp1.distance(sp2))
                  l = createDimLine(document, p1, p2, null, null);
               else
                  l = createDimLine(document, sp1, sp2, null, null);
               group.add(l);
               l.transform(back, false);
            }
         }

         //mark centers
         Point2d center = new Point2d((msrP1.x + msrP2.x) * 0.5, (msrP1.y + msrP2.y) * 0.5);
         if ((modifiers & INSERT_CENTERMARK) != 0) {
            Point2d half = new Point2d(document.m_DimParametersDialog.getMarkSize(), 0.0);
            LineShape line = new LineShape(document.m_DimParametersDialog.getMarkLineStyle());
            line.addPoint(center.add(half));
            line.addPoint(center.substract(half));
            group.add(line);
            half = new Point2d(-half.y, half.x);
            line = new LineShape(document.m_DimParametersDialog.getMarkLineStyle());
            line.addPoint(center.add(half));
            line.addPoint(center.substract(half));
            group.add(line);
         }

         //draw arrows

         boolean ca1 = true;
         boolean ca2 = true;
         // With SINGLE_ARROW or HALF_ARROW only the arrow at the dimension point nearer the hint
         // point is drawn.
         if ((modifiers & (SINGLE_ARROW | HALF_ARROW)) != 0) {
            ca1 = (dimP1.distance(hintPt) < dimP2.distance(hintPt));
            ca2 = !ca1;
         }
         if (ca1) {
            // Each arrow is built from point to shaft end in the text frame and then mapped back.
            // Its reference line is added only when the measured point differs from the dimension
            // point.
            LineShape arrow1 = createDimLine(document, p1, sp1, createArrow(document), null);
            arrow1.transform(back, false);
            group.add(arrow1);
            if (!msrP1.equals(dimP1)) {
               LineShape refLine1 = createRefLine(document, msrP1, dimP1);
               group.add(refLine1);
            }
         }

         if (ca2) {
            LineShape arrow2 = createDimLine(document, p2, sp2, createArrow(document), null);
            arrow2.transform(back, false); //back transform the line to start position
            group.add(arrow2);
            if (!msrP2.equals(dimP2)) {
               LineShape refLine2 = createRefLine(document, msrP2, dimP2);
               group.add(refLine2);
            }
         }

         // Moves the texts by deltaTxt in the text frame, then maps them with back into the
         // drawing.
         Transform2d tM = TransformFactory.getTranslateInstance(deltaTxt.x, deltaTxt.y);
         tM.preConcatenate(back);
         insertTexts(tM, group, texts);
      }

      return group;
   }


   /**
    * create a dimension that measures the angle between two lines.
    * parameters are:
    *  p, the point at which the dim should be drawn
    *  angle and arc, the base and swing
    *  p1, p2 the points to "measure"
    *  px the position of the drawn dim arc
    * @param document DraftDocument
    * @param p Point2d
    * @param angle double
    * @param arc double
    * @param p1 Point2d
    * @param p2 Point2d
    * @param px Point2d
    * @param length double, zero means the angle is drawn, non-zero means the arclength is drawn
    * @return ShapeGroup
    */
   public static ShapeGroup createArcDim(DraftDocument document, Point2d p, double angle, double arc, Point2d p1, Point2d p2, Point2d px, double length) {
      // End angle of the arc; angle is its start.
      double theta1 = angle + arc;

      LinkedList refs = new LinkedList();
      refs.add(p);
      refs.add(p1);
      refs.add(p2);

      ShapeGroup group = new ShapeGroup(refs);
      LinkedList texts = new LinkedList();
      // A zero length selects an angle dimension showing |arc| with the angle format and
      // tolerances. Otherwise length/scale is shown with the length format. No alternate format is
      // used for arcs.
      DimFormat dimformat = (length == 0.0) ? document.m_DimParametersDialog.getAngleFormat() : document.m_DimParametersDialog.getLengthFormat();
      VarianceMode variance;
      double value;
      if (length == 0.0) {
         value = Math.abs(arc);
         variance = document.m_DimParametersDialog.getAngleVarianceMode();
      } else {
         value = length / document.getCoordinateSystem().getScale();
         variance = document.m_DimParametersDialog.getVarianceMode();
      }
      Point2d textSize = createTexts(document, texts, "", value, variance, dimformat, null);
      double textWidth = textSize.x;
      double textBaseLine = 0;

      // Mid-angle of the arc, where the text is centred.
      double arcCenter = arc * 0.5 + angle;
      // makes the text angle the normal of the arc's rotation
      double textAngle = getTextAngle(document, -arcCenter - (Math.PI * 0.5));

      double r = p.distance(px);

      // M turns by textAngle and moves the arc's midpoint, p + r·(cos, sin)(arcCenter), to the
      // origin; for p=(0,0), r=10 and arcCenter=π/2 that point is (0,10).
      Transform2d M = new Transform2d();
      M.rotate(textAngle);
      M.translate(-(p.x + (Math.cos(arcCenter) * r)), -(p.y + (Math.sin(arcCenter) * r)));
      Transform2d iM = M.getInverse();

      double baseLineOffset = document.m_DimParametersDialog.getTextOffset();
      double w = textWidth * 0.5;
      double h = textSize.y * 0.5;
      GeoMath.Clipper clipper = new GeoMath.Clipper(-w, -h - baseLineOffset, +w, +h - baseLineOffset); // test clipper
      Point2d t_p = M.transform(p);
      Point2d t_px = M.transform(px);
      // Start and end angles expressed in the text frame.
      double t_theta0 = angle + textAngle;
      double t_theta1 = t_theta0 + arc;
      // tM starts as the way back plus the baseline lift; a swing rotation may be added below.
      Transform2d tM = new Transform2d(iM);
      tM.translate(0, -baseLineOffset);

      // Only exactly two crossings of the arc circle with the text box split the arc; otherwise
      // one arc with arrows at both ends is drawn.
      Point2d[] clip = clipper.clip(new GeoMath.Circle(t_p.x, t_p.y, r)); //compute intersections with clipper here...
      if ((clip != null) && (clip.length == 2)) {
         // find intersections, check which one is which. compute angles, assign p1 and p2
         double ca0 = GeoMath.angle(t_p, clip[0]);
         double ca1 = GeoMath.angle(t_p, clip[1]);
         // After the swap, ca0 is the crossing nearer the start angle.
         if (GeoMath.angleDistance(t_theta0, ca0) > GeoMath.angleDistance(t_theta0, ca1)) {
            double temp = ca0;
            ca0 = ca1;
            ca1 = temp;
         } // swap order
         double sign = (arc < 0) ? -1 : 1;
         double saftLength = document.m_DimParametersDialog.getArrowSaftLength();
         double saft0Arc = 0;
         double saft1Arc = 0;
         // Angle the text box covers along the circle, taken in the arc's direction.
         double textArc = GeoMath.arcAngle(ca0, ca1, (arc > 0));
         // When the text is as wide as the arc, arrows go outside as short outward arcs of
         // saftLength/r radians each (for example, 5/10 = 0.5 rad).
         if (Math.abs(textArc) >= Math.abs(arc)) {
            saft0Arc = -sign * saftLength / r;
            saft1Arc = sign * saftLength / r;
            //rotate the text to face the the closest intersection
            double apx = GeoMath.angle(t_p, t_px);
            double swing;
            if (GeoMath.angleDistance(apx, ca0) < GeoMath.angleDistance(apx, ca1)) {
               swing = -0.5 * (arc + textArc) + saft0Arc;
            } else {
               swing = 0.5 * (arc + textArc) + saft1Arc;
            }
            Transform2d tempM = TransformFactory.getRotateInstance(swing, t_p);
            // Without aligned text only the swing's displacement of the origin is kept, so the
            // text moves but does not turn.
            if (!document.m_DimParametersDialog.getAlignText()) {
               Point2d tempPt = tempM.transform(new Point2d(0, 0));
               tempM = TransformFactory.getTranslateInstance(tempPt);
            }
            tM.concatenate(tempM);
         } else if ((GeoMath.angleDistance(t_theta0, ca0) * r < saftLength) ||
            (GeoMath.angleDistance(t_theta1, ca1) * r < saftLength)) {
            //use a shortcut for single arrows, so that each intersection can be assigned to the closest arrow
            saft0Arc = -sign * saftLength / r;
            saft1Arc = sign * saftLength / r;
         } else {
            // Each arc runs from its end to the nearer crossing. These angle differences do not
            // change under rotation, so values computed in the text frame suit the drawing-frame
            // angle and theta1 below.
            saft0Arc = GeoMath.arcAngle(t_theta0, ca0, (arc > 0));
            saft1Arc = GeoMath.arcAngle(t_theta1, ca1, (arc < 0));
         }
         // Two arcs, each starting at an arc end with its arrow there and sweeping by the computed
         // amount.
         createDimLine(document, group, p, r, angle, saft0Arc, createArrow(document), null);
         createDimLine(document, group, p, r, theta1, saft1Arc, createArrow(document), null);
      } else {
         createDimLine(document, group, p, r, angle, arc, createArrow(document), createArrow(document));
      }
      // Radial reference lines from each measured point out to the arc radius.
      createRefLine(document, group, p, p1, r, angle);
      createRefLine(document, group, p, p2, r, theta1);
      insertTexts(tM, group, texts);
      return group;
   }
}
