package tallaVan;

import jApp.Unit;

import java.awt.Color;

public class DXFParameters {
    private double[] widths = {0.18, 0.25, 0.35, 0.5, 0.7, 1, 1.5, 2};

    public DXFParameters() {
    }

    public double ACI2Width(int aci) {
        // The low five bits hold the width index plus one, and bits 7, 6 and 5 hold red, green and
        // blue. The index wraps round the table, so 0 (as in 0 or 256) gives the last width.
        int i = aci & 31;
        int k = Math.floorMod(i - 1, widths.length);
        return Unit.MM.convertFrom(widths[k]);
    }

    public Color ACI2Color(int aci) {
        // Each channel is a single bit, so only the eight fully saturated colours can come back
        // out.
        return new Color(((aci >> 7) & 1) * 255, ((aci >> 6) & 1) * 255, ((aci >> 5) & 1) * 255);
    }

    /**
     * Each channel is thresholded above 127 and the width is snapped to the nearest table entry.
     * For example, red with 0.5 mm gives 128+4=132.
     */
    public int ColorWidth2ACI(Color color, double width) {
        int r = color.getRed() > 127 ? 1 : 0;
        int g = color.getGreen() > 127 ? 1 : 0;
        int b = color.getBlue() > 127 ? 1 : 0;

        double wmm = Unit.MM.convertTo(width);
        int mini = 0;
        double mind = Double.MAX_VALUE;
        for (int i = 0; i < 8; i++) {
            double d = Math.abs(widths[i] - wmm);
            if (d < mind) {
                mind = d;
                mini = i;
            }
        }
        // ACI2Width decodes the width index as (value - 1)
        int w = mini + 1;
        return (r << 7) + (g << 6) + (b << 5) + w;
    }
}
