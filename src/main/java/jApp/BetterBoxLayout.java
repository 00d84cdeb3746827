/*
 * Lays out a container's children in a single row (X_AXIS) or column (Y_AXIS). The private get/set
 * helpers map "width" and "x" to the axis direction and "height" and "y" to the cross direction,
 * so the same sizing code serves both orientations. Every size query and layoutContainer first
 * binds the layout to one container, then recalculates the summed minimum, preferred and maximum
 * sizes into the cached fields. layoutContainer starts from each child's preferred width and
 * either hands surplus space to zero-width fillers or stretches or shrinks the widths with scaleUp
 * or scaleDown, then places each child across the axis by its alignment. Static factories build
 * filler, strut and box components, and test1 and test2 open demo frames.
 */
package jApp;

import java.awt.AWTError;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/*
 * A BoxLayout-like layout manager. The flags choose one of
 * minimum/preferred/maximum/container as the height given to each
 * component, and the widths along the axis are scaled up or down
 * between the components' minimum and maximum to fill the space.
 * Components with a preferred width of zero act as fillers and
 * share any extra space.
 */
public class BetterBoxLayout implements LayoutManager
{
    /*
     * Model after BoxLayout
     */

    public static final int X_AXIS = 1;
    public static final int Y_AXIS = 2;

    /*
     * How the height across the axis of each component is chosen.
     */
    public static final int MINIMUM_HEIGHT     = 0x0004;
    /**
     * Each _WIDTH name carries the same bit as the matching _HEIGHT name, so either spelling
     * selects the same cross-axis mode.
     */
    public static final int MINIMUM_WIDTH     = 0x0004;
    public static final int PREFERRED_HEIGHT     = 0x0008;
    public static final int PREFERRED_WIDTH     = 0x0008;
    public static final int MAXIMUM_HEIGHT     = 0x0010;
    public static final int MAXIMUM_WIDTH     = 0x0010;
    public static final int CONTAINER_HEIGHT    = 0x0020;
    public static final int CONTAINER_WIDTH    = 0x0020;
    /**
     * CLIPPED caps the chosen cross size at the space available, whichever of the four modes
     * picked it.
     */
    public static final int CLIPPED_HEIGHT    = 0x0040;
    public static final int CLIPPED_WIDTH    = 0x0040;
    /**
     * When set, invisible children add nothing to the cached sizes and get no width or position in
     * layoutContainer.
     */
    public static final int IGNORE_HIDDEN    = 0x0080;
    /**
     * Defaults to a row whose children get their preferred height, capped at the container's inner
     * height; the no-argument constructor keeps this value without passing it through checkFlags.
     */
    private int m_Flags = X_AXIS 
            | PREFERRED_WIDTH 
            | CLIPPED_HEIGHT
            ;
    /**
     * Cached by calculateSizes, which the size queries and layoutContainer each run first.
     */
    private Dimension m_MinSize, m_MaxSize, m_PreferredSize;
    /**
     * The one container this instance serves, bound on the first call to checkContainer.
     */
    private Container m_Container;

    public    BetterBoxLayout()
    {
    }

    public    BetterBoxLayout(int flags)
    {
        m_Flags = checkFlags(flags);
    }

    /**
     * Adds X_AXIS when neither axis bit is set and PREFERRED_HEIGHT when none of the four height
     * modes is set; two or more modes, for example MINIMUM_HEIGHT|MAXIMUM_HEIGHT, throw
     * IllegalArgumentException. CLIPPED_HEIGHT and IGNORE_HIDDEN are not counted, so they combine
     * freely with a mode.
     */
    private int checkFlags(int flags)
    {
        if ((flags & (X_AXIS|Y_AXIS)) == 0)
        {
            flags |= X_AXIS;
        }
        int c = 0;
        if ((flags&MINIMUM_HEIGHT) != 0)
        {
            c++;
        }
        if ((flags&MAXIMUM_HEIGHT) != 0)
        {
            c++;
        }
        if ((flags&PREFERRED_HEIGHT) != 0)
        {
            c++;
        }
        if ((flags&CONTAINER_HEIGHT) != 0)
        {
            c++;
        }
        if (c == 0)
        {
            flags |= PREFERRED_HEIGHT;
        }
        if (c > 1)
        {
            throw new IllegalArgumentException();
        }
        return flags;
    }

    /**
     * Binds the layout to the first container it sees; later calls with that same container pass,
     * and any other container throws AWTError, since the cached sizes in the fields describe a
     * single container.
     */
    private void checkContainer(Container container)
    {
        if (m_Container == null)
        {
            ;
        }
        else if (m_Container == container)
        {
            ;
        }
        else
        {
            // Really cant be shared
            throw new AWTError("BetterBoxLayout can't be shared");
        }
        m_Container = container;
    }

    /**
     * Nothing is recorded per child; every pass reads the children straight from the container.
     */
    @Override
    public void addLayoutComponent(String name, Component comp)
    {

    }

    @Override
    public void removeLayoutComponent(Component comp)
    {

    }

    /**
     * Rebuilds the three cached sizes from zero on each call, so they reflect the children as they
     * are at that moment.
     */
    private void calculateSizes(Container container)
    {
        //
        // Widths along the axis are summed over all children;
        // heights across the axis take the largest of the children.
        //
        m_MinSize = new Dimension(0, 0);
        m_MaxSize = new Dimension(0, 0);
        m_PreferredSize = new Dimension(0, 0);
        int n = container.getComponentCount();
        for (int i = 0; i < n; i++)
        {
            Component c = container.getComponent(i);
            if ((m_Flags & IGNORE_HIDDEN) == 0 || c.isVisible())
            {
                Dimension s = c.getMinimumSize();
                // For example, children with minimum sizes 75x25 and 50x30 in an X_AXIS box give a
                // cached minimum of 125x30.
                setHeight(m_MinSize, Math.max(getHeight(s), getHeight(m_MinSize)));
                setWidth(m_MinSize, getWidth(s) + getWidth(m_MinSize));
                s = c.getPreferredSize();
                // getCompReqHeight is given the child's own preferred size as the available space,
                // so CONTAINER_HEIGHT measures as the preferred height here and CLIPPED_HEIGHT
                // changes nothing.
                setHeight(m_PreferredSize, Math.max(getCompReqHeight(c, s), getHeight(m_PreferredSize)));
                setWidth(m_PreferredSize, getWidth(s) + getWidth(m_PreferredSize));
                s = c.getMaximumSize();
                setHeight(m_MaxSize, Math.max(getHeight(s), getHeight(m_MaxSize)));
                // Summed in long: an unbounded child (Integer.MAX_VALUE) would overflow the total.
                setWidth(m_MaxSize, (int) Math.min(Integer.MAX_VALUE, (long) getWidth(s) + getWidth(m_MaxSize)));
            }
        }
    }

    /**
     * Each size query recomputes the cache and adds the container's insets on both sides.
     */
    @Override
    public Dimension preferredLayoutSize(Container container)
    {
        checkContainer(container);
        calculateSizes(container);
        Insets insets = container.getInsets();
        return new Dimension(
                m_PreferredSize.width + insets.left + insets.right,
                m_PreferredSize.height + insets.top + insets.bottom);
    }

    @Override
    public Dimension minimumLayoutSize(Container container)
    {
        checkContainer(container);
        calculateSizes(container);
        Insets insets = container.getInsets();
        return new Dimension(
                m_MinSize.width + insets.left + insets.right,
                m_MinSize.height + insets.top + insets.bottom);
    }

    /**
     * Public method outside LayoutManager; reports the summed maxima plus insets in the same way.
     */
    public Dimension maximumSize(Container container)
    {
        checkContainer(container);
        calculateSizes(container);
        Insets insets = container.getInsets();
        return new Dimension(
                m_MaxSize.width + insets.left + insets.right,
                m_MaxSize.height + insets.top + insets.bottom);
    }

    /**
     * For X_AXIS "x" is the real x and for Y_AXIS it is the real y; 0 comes back only when neither
     * axis bit is set, which checkFlags and the default flags rule out.
     */
    private int getX(Point p)
    {
        if ((m_Flags&X_AXIS) != 0)
        {
            return p.x;
        }
        if ((m_Flags&Y_AXIS) != 0)
        {
            return p.y;
        }
        return 0;
    }

    private void setX(Point p, int v)
    {
        if ((m_Flags&X_AXIS) != 0)
        {
            p.x = v;
        }
        if ((m_Flags&Y_AXIS) != 0)
        {
            p.y = v;
        }
    }

    private int getY(Point p)
    {
        if ((m_Flags&X_AXIS) != 0)
        {
            return p.y;
        }
        if ((m_Flags&Y_AXIS) != 0)
        {
            return p.x;
        }
        return 0;
    }

    private void setY(Point p, int v)
    {
        if ((m_Flags&X_AXIS) != 0)
        {
            p.y = v;
        }
        if ((m_Flags&Y_AXIS) != 0)
        {
            p.x = v;
        }
    }

    /**
     * "Width" is the extent along the axis and "height" the extent across it, so in a Y_AXIS box
     * getWidth returns d.height.
     */
    private int getWidth(Dimension d)
    {
        if ((m_Flags&X_AXIS) != 0)
        {
            return d.width;
        }
        if ((m_Flags&Y_AXIS) != 0)
        {
            return d.height;
        }
        return 0;
    }

    private int getHeight(Dimension d)
    {
        if ((m_Flags&X_AXIS) != 0)
        {
            return d.height;
        }
        if ((m_Flags&Y_AXIS) != 0)
        {
            return d.width;
        }
        return 0;
    }

    private void setWidth(Dimension d, int x)
    {
        if ((m_Flags&X_AXIS) != 0)
        {
            d.width = x;
        }
        if ((m_Flags&Y_AXIS) != 0)
        {
            d.height = x;
        }
    }

    private void setHeight(Dimension d, int x)
    {
        if ((m_Flags&X_AXIS) != 0)
        {
            d.height = x;
        }
        if ((m_Flags&Y_AXIS) != 0)
        {
            d.width = x;
        }
    }

    /**
     * Alignment across the axis: layoutContainer multiplies it by the leftover cross space, so 0.0
     * puts a child at the top of a row or the left of a column and 1.0 at the bottom or right.
     */
    public double getAlignmentY(Component c)
    {
        if ((m_Flags&X_AXIS) != 0)
        {
            return c.getAlignmentY();
        }
        if ((m_Flags&Y_AXIS) != 0)
        {
            return c.getAlignmentX();
        }
        return 0.0;
    }

    //
    // Scale up the currrent sizes until we fill targetSize,
    // respecting the max.
    //
    private void scaleUp(boolean [] ignore, 
            int [] sizes, 
            int [] maxs,
            int targetSize)
    {
        // Each pass multiplies all widths still below their max by one factor, then repeats until
        // the total reaches targetSize or nothing can grow. Example: widths 100 and 100 with
        // maxima 150 and 300 and a target of 450 take scale 1.5 in the first pass (150 and 150);
        // then only the second can grow, and scale 2 brings it to 300 and the total to 450.
        for (;;)
        {
            int scalable = 0;
            int size = 0;
            double scale = Double.MAX_VALUE;
            for (int i = 0; i < sizes.length; i++)
            {
                if (!ignore[i])
                {
                    size += sizes[i];
                    if (sizes[i] < maxs[i])
                    {
                        scalable += sizes[i];
                        // The smallest max/size ratio lets the child closest to its cap just reach
                        // it; a width of 0 gives an infinite ratio and adds nothing to scalable,
                        // so a pass whose only growable widths are zero returns.
                        scale = Math.min(scale, (double)maxs[i]/sizes[i]);
                    }
                }
            }

            if (scalable == 0)
            {
                // No more scaling can be done
                return;
            }

            // If that factor would overshoot, it is cut to the value that makes the growable part
            // plus the fixed part (size - scalable) equal targetSize exactly.
            if ((scalable*scale + (size-scalable)) > targetSize)
            {
                scale = (double)(targetSize - (size-scalable))/scalable;
            }

            int adjustedSize = size;
            for (int i = 0; i < sizes.length; i++)
            {
                if (!ignore[i])
                {
                    int os = sizes[i];
                    int ns = os;
                    if (sizes[i] < maxs[i])
                    {
                        ns = (int) (scale * sizes[i]);
                        // Truncation can leave a small width unchanged, so each growable child
                        // gains at least one pixel per pass and the loop keeps moving.
                        if (os == ns)
                        {
                            ns++;
                        }
                        if (ns > maxs[i])
                        {
                            ns = maxs[i];
                        }
                        // adjustedSize starts at the pass's total and absorbs each change, so the
                        // child that would pass targetSize is trimmed to land on it exactly and
                        // the call returns.
                        if ((ns - os + adjustedSize) > targetSize)
                        {
                            ns = targetSize - adjustedSize + os;
                        }
                        sizes[i] = ns;
                    }
                    int ds = ns - os;
                    adjustedSize += ds;
                    if (adjustedSize >= targetSize)
                    {
                        return;
                    }
                }
            }
        }
    }


    //
    // Scale down the currrent sizes until we fit targetSize,
    // respecting the min.
    //
    private void scaleDown(boolean [] ignore, 
            int [] sizes, 
            int [] mins,
            int targetSize)
    {
        // Mirror of scaleUp: the largest min/size ratio lets the child closest to its minimum
        // reach it first, and a width that truncation leaves unchanged shrinks by one pixel.
        // Example: widths 100 and 100 with minima 50 and 75 and a target of 150 give scale 0.75,
        // so the first becomes 75 (total 175) and the second 75 (total 150), ending the call.
        for (;;)
        {
            int scalable = 0;
            int size = 0;
            double scale = -Double.MAX_VALUE;
            for (int i = 0; i < sizes.length; i++)
            {
                if (!ignore[i])
                {
                    size += sizes[i];
                    if (sizes[i] > mins[i])
                    {
                        scalable += sizes[i];
                        scale = Math.max(scale, (double)mins[i]/sizes[i]);
                    }               
                }
            }

            if (scalable == 0)
            {
                // No more scaling can be done
                return;
            }

            // If the factor would undershoot, it is raised so the shrinkable part plus the fixed
            // part (size - scalable) equals targetSize.
            if ((scalable*scale + (size-scalable)) < targetSize)
            {
                // Throttle the scale so no more than will actually
                // shrink to target
                scale = (double)(targetSize - (size-scalable))/scalable;
            }

            int adjustedSize = size;
            for (int i = 0; i < sizes.length; i++)
            {
                if (!ignore[i])
                {
                    int os = sizes[i];
                    int ns = os;
                    if (sizes[i] > mins[i])
                    {
                        ns = (int) (scale * sizes[i]);
                        if (os == ns)
                        {
                            ns--;
                        }
                        // The target is enforced before the minimum, so when both apply the
                        // minimum wins and the loop goes on to shrink the next child.
                        if ((ns - os + adjustedSize) < targetSize)
                        {
                            ns = targetSize - adjustedSize + os;
                        }
                        if (ns < mins[i])
                        {
                            ns = mins[i];
                        }
                        sizes[i] = ns;
                    }
                    int ds = ns - os;
                    adjustedSize += ds;
                    if (adjustedSize <= targetSize)
                    {
                        return;
                    }
                }
            }
        }
    }

    //
    // Just make them add up
    //
    private void fillWidths(boolean [] ignore, 
            int[] sizes, 
            int fillers, 
            int totalFill)
    {
        // The caller only gets here with fillers above zero. Surplus is split by integer division
        // among the zero-width children, each capped by what is left; for example 101 pixels over
        // two fillers gives 50 each. Non-filler widths stay at their preferred values.
        int fill = totalFill/fillers;
        for (int i = 0; i < sizes.length; i++)
        {
            if (!ignore[i] && sizes[i] == 0)
            {
                sizes[i] = Math.min(fill, totalFill);
                totalFill -= sizes[i];
            }
        }
    }

    /*
     * Convenient way to get the component's requested height, 
     * accounting for how the user had specified them.
     */
    private int getCompReqHeight(Component c, Dimension reqSize)
    {
        // Now allocate the heights, respecting mins/max/pref
        int h = 0;
        // The mode flag picks minimum, preferred, maximum or the available height (reqSize);
        // CLIPPED_HEIGHT then caps it at the available height, and the result is clamped into
        // [min, max], the maximum taking precedence when min exceeds max.
        int minHeight = getHeight(c.getMinimumSize());
        int prefHeight = getHeight(c.getPreferredSize());
        int maxHeight = getHeight(c.getMaximumSize());
        // A maximum of exactly Short.MAX_VALUE, as the fillers and struts below set, is treated as
        // unbounded and replaced by the preferred height.
        if (maxHeight == Short.MAX_VALUE)
        {
            maxHeight = prefHeight;
        }
        int reqHeight = getHeight(reqSize);
        if ((m_Flags&MINIMUM_HEIGHT) != 0)
        {
            h = minHeight;
        }
        if ((m_Flags&PREFERRED_HEIGHT) != 0)
        {
            h = prefHeight;
        }
        if ((m_Flags&MAXIMUM_HEIGHT) != 0)
        {
            h = maxHeight;
        }
        if ((m_Flags&CONTAINER_HEIGHT) != 0)
        {
            h = reqHeight;
        }
        // For example, with preferred 30, minimum 20, an unbounded maximum and 25 available,
        // PREFERRED_HEIGHT|CLIPPED_HEIGHT gives min(25, 30) = 25, which lies within [20, 30].
        if ((m_Flags&CLIPPED_HEIGHT) != 0)
        {
            h = Math.min(reqHeight, h);
        }
        h = Math.max(minHeight, h);
        h = Math.min(maxHeight, h);
        return h;
    }

    @Override
    public void layoutContainer(Container container)
    {
        checkContainer(container);
        calculateSizes(container);
        Insets insets = container.getInsets();
        // Space inside the insets; positions below are relative to it until the insets are added
        // back at placement.
        Dimension reqSize = new Dimension(
                container.getWidth() - (insets.left + insets.right),
                container.getHeight() - (insets.top + insets.bottom));
        int n = container.getComponentCount();
        int fillers = 0;
        int [] widths = new int[n];
        int [] mins = new int[n];
        int [] maxs = new int[n];
        // Arrays are indexed by child position, including ignored children, whose entries stay 0
        // and which the scaling helpers skip.
        boolean [] ignore = new boolean[n];
        double [] scales = new double[n];
        int actualWidth = 0;

        for (int i = 0; i < n; i++)
        {
            Component c = container.getComponent(i);
            ignore[i] = (m_Flags & IGNORE_HIDDEN) != 0 && !c.isVisible();
            if (!ignore[i])
            {
                mins[i] = getWidth(c.getMinimumSize());
                maxs[i] = getWidth(c.getMaximumSize());
                // Every width starts at the preferred width; a preferred width of 0 marks the
                // child as a filler, like the glue made by createGlue.
                widths[i] = getWidth(c.getPreferredSize());
                actualWidth += widths[i];
                if (widths[i] == 0)
                {
                    fillers++;
                }
            }
        }

        Point p = new Point(0, 0);
        // Extra space is measured against the preferred width of the children as they are now.
        int totalFill = getWidth(reqSize) - getWidth(m_PreferredSize);

        // Fillers take all surplus while the other children keep their preferred widths; without
        // fillers, or when space is short, the widths are scaled instead, and when the space
        // equals the preferred width the preferred widths are used as they are.
        if (fillers > 0 && totalFill > 0)
        {
            fillWidths(ignore, widths, fillers, totalFill);
        }
        else
        {
            int reqWidth = getWidth(reqSize);
            int prefWidth = getWidth(m_PreferredSize);

            if (reqWidth > prefWidth)
            {
                //
                // Upsize them, respecting the max. This may not fill the
                // window.
                //
                int maxWidth = getWidth(m_MaxSize);
                // The target is capped at the summed maxima, which scaleUp cannot exceed; the
                // leftover is split evenly on both sides, e.g. 500 available and maxima summing to
                // 400 start the row at 50.
                scaleUp(ignore, widths, maxs, Math.min(reqWidth, maxWidth));
                if (reqWidth > maxWidth)
                {
                    // Center
                    setX(p, (reqWidth - maxWidth)/2);
                }
            }
            if (reqWidth < prefWidth)
            {
                int minWidth = getWidth(m_MinSize);
                // The target never drops below the summed minima; if the space is smaller still
                // the offset goes negative, e.g. 200 available against minima of 260 starts at
                // -30, so the row overhangs equally at both ends.
                scaleDown(ignore, widths, mins, Math.max(reqWidth, minWidth));
                if (reqWidth < minWidth)
                {
                    // Center
                    setX(p, (reqWidth - minWidth)/2);
                }
            }
        }

        // Now compute heights and perform location of components
        for (int i = 0; i < n; i++)
        {
            if (!ignore[i])
            {
                Component c = container.getComponent(i);
                int h = getCompReqHeight(c, reqSize);
                // Places the child's leftover cross space by alignment, e.g. alignment 0.25 with
                // 100 available and h of 40 gives a cross offset of 15.
                setY(p, (int) (getAlignmentY(c) * (getHeight(reqSize) - h)));
                Dimension d = new Dimension();
                setWidth(d, widths[i]);
                setHeight(d, h);
                // p is measured from the inside of the insets.
                resizeComponent(c, new Point(p.x + insets.left, p.y + insets.top), d);
                // Advances by the size the child actually received, which resizeComponent may have
                // clamped away from widths[i], so the next child starts right after it.
                setX(p, getX(p) + getWidth(c.getSize()));
            } 
        }
    }

    /**
     * Works in real, not axis-relative, coordinates; copies d before clamping so the caller's
     * Dimension is left as is, and applies the maximum before the minimum so the minimum wins when
     * they conflict.
     */
    private void resizeComponent(Component c, Point p, Dimension d)
    {
        /*
         * Some components have very liberal definitions
         * of their opinions of preferred/min/max sizes,
         * so clamp to their min/max before placing them.
         */
        Dimension min = c.getMinimumSize();
        Dimension max = c.getMaximumSize();
        d = new Dimension(d);
        d.width = Math.max(Math.min(d.width, max.width), min.width);
        d.height = Math.max(Math.min(d.height, max.height), min.height);
        c.setBounds(p.x, p.y, d.width, d.height);
    }

    ///////////////////////////////////////////////////////////////////////

    //
    // Experiment section: create Filler components to emulate
    // Box.Filler
    //

    private static void dump(Component c)
    {
        // Prints a component's alignments and its three sizes to standard output for inspection.
        System.out.println("" + c.getAlignmentX() + " " + c.getAlignmentY());
        System.out.println(c.getMinimumSize().toString());
        System.out.println(c.getPreferredSize().toString());
        System.out.println(c.getMaximumSize().toString());
    }

    /**
     * Plain JComponent whose sizes come only from the setters called by the factories below.
     */
    static class Filler extends JComponent
    {
    }

    /**
     * Minimum 0 and maximum Short.MAX_VALUE in both directions, so getCompReqHeight treats the
     * cross extent as unbounded and caps it at the preferred size.
     */
    private static Filler createFiller(int w, int h)
    {
        Filler filler = new Filler();
        filler.setMinimumSize(new Dimension(0, 0));
        filler.setPreferredSize(new Dimension(w, h));
        filler.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
        return filler;
    }

    /**
     * All three glue factories return the same 0x0 filler; its zero preferred width makes
     * layoutContainer count it as a filler that shares any surplus along either axis.
     */
    public static JComponent createGlue()
    {
        return createFiller(0, 0);
    }

    public static JComponent createHorizontalGlue()
    {
        return createFiller(0, 0);
    }

    public static JComponent createVerticalGlue()
    {
        return createFiller(0, 0);
    }

    /**
     * Fixed width w and free height; in an X_AXIS box its nonzero preferred width keeps it out of
     * the filler count, while in a Y_AXIS box its preferred height of 0 makes it a filler.
     */
    public static JComponent createHorizontalStrut(int w)
    {
        Filler strut = new Filler();
        strut.setMinimumSize(new Dimension(w, 0));
        strut.setPreferredSize(new Dimension(w, 0));
        strut.setMaximumSize(new Dimension(w, Short.MAX_VALUE));
        return strut;
    }

    /**
     * Mirror of the horizontal strut, with h fixed vertically and the width free.
     */
    public static JComponent createVerticalStrut(int h)
    {
        Filler strut = new Filler();
        strut.setMinimumSize(new Dimension(0, h));
        strut.setPreferredSize(new Dimension(0, h));
        strut.setMaximumSize(new Dimension(Short.MAX_VALUE, h));
        return strut;       
    }

    /**
     * Minimum, preferred and maximum all equal w x h, so resizeComponent always clamps it back to
     * exactly that size.
     */
    public static JComponent createRigidArea(int w, int h)
    {
        Filler strut = new Filler();
        strut.setMinimumSize(new Dimension(w, h));
        strut.setPreferredSize(new Dimension(w, h));
        strut.setMaximumSize(new Dimension(w, h));
        return strut;
    }

    ///////////////////////////////////////////////////////////////////////

    public static JPanel createHorizontalBox()
    {
        // Preferred cross size capped at the available space; not opaque, so the parent's
        // background shows through.
        JPanel box = new JPanel(new BetterBoxLayout(X_AXIS
                | PREFERRED_WIDTH 
                | CLIPPED_HEIGHT
                ));
        box.setOpaque(false);
        return box;
    }

    public static JPanel createVerticalBox()
    {
        JPanel box = new JPanel(new BetterBoxLayout(Y_AXIS
                | PREFERRED_WIDTH 
                | CLIPPED_HEIGHT
                ));
        box.setOpaque(false);
        return box;
    }

    public static void test()
    {
        test1();
        test2();
    }

    ///////////////////////////////////////////////////////////////////////

    public static void test1()
    {
        JFrame     frame = new JFrame("Test1 BetterBoxLayout");
        // Default flags omit IGNORE_HIDDEN, so the hidden second button still takes width and a
        // slot, while alignments 0.0, 1.0 and 0.25 put the others at the top, bottom and a quarter
        // of the leftover height.
        JPanel     panel = new JPanel(new BetterBoxLayout());
        frame.getContentPane().add(panel);

        JButton b1 = new JButton("Button 1");
        JButton b2 = new JButton("Button 2");
        JButton b3 = new JButton("Button 3");
        JButton b4 = new JButton("Button 4");

        panel.add(b1);
        panel.add(b2);
        panel.add(b3);
        panel.add(b4);

        b2.setVisible(false);
        b1.setMinimumSize(new Dimension(75, 25));
        b1.setMaximumSize(new Dimension(100, 50));
        b2.setMinimumSize(new Dimension(50, 25));
        b2.setMaximumSize(new Dimension(300, 50));
        b3.setMinimumSize(new Dimension(50, 25));
        b3.setMaximumSize(new Dimension(200, 50));
        b4.setMinimumSize(new Dimension(50, 25));
        b4.setMaximumSize(new Dimension(250, 50));

        b1.setAlignmentY(0.0f);
        b2.setAlignmentY(0.5f);
        b3.setAlignmentY(1.0f);
        b4.setAlignmentY(0.25f);

        frame.pack();
        frame.setLocation(100, 200);
        frame.setVisible(true);
    }

    public static void test2()
    {
        JFrame     frame = new JFrame("Test2 BetterBoxLayout");
        JPanel     panel = new JPanel(new BetterBoxLayout());
        frame.getContentPane().add(panel);

        JButton b1 = new JButton("Button 1");
        JButton b2 = new JButton("Button 2");
        JButton b3 = new JButton("Button 3");
        JButton b4 = new JButton("Button 4");

        panel.add(b1);
        panel.add(createHorizontalStrut(20));
        panel.add(b2);
        panel.add(createGlue());
        panel.add(b3);
        panel.add(createGlue());
        panel.add(b4);

        b1.setMinimumSize(new Dimension(75, 25));
        b1.setMaximumSize(new Dimension(100, 50));
        b2.setMinimumSize(new Dimension(50, 25));
        b2.setMaximumSize(new Dimension(300, 50));
        b3.setMinimumSize(new Dimension(50, 25));
        b3.setMaximumSize(new Dimension(200, 50));
        b4.setMinimumSize(new Dimension(50, 25));
        b4.setMaximumSize(new Dimension(250, 200));

        b1.setPreferredSize(new Dimension(100, 50));
        b2.setPreferredSize(new Dimension(100, 50));
        b3.setPreferredSize(new Dimension(100, 50));
        b4.setPreferredSize(new Dimension(100, 50));

        // pack sizes the frame to the preferred size, so totalFill starts at 0 and the two glues
        // stay zero-width until the frame is widened.
        frame.pack();
        frame.setLocation(100, 100);
        frame.setVisible(true);
    }
}
