/*
 * Serves tool tip texts from the tallaVan.ToolTips resource bundle, loaded once when the class
 * initializes. It can also render every entry as a PNG image resembling a tool tip in a tooltips
 * folder under the working directory. getToolTip is the lookup the editor's controls use;
 * writeOutToolTips walks all bundle keys, prints each key and text, and passes the text to
 * writeOutToolTip.
 */
package tallaVan;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.File;
import java.util.ResourceBundle;

public class ToolTips {

    static ResourceBundle tips;

    static {
        tips = ResourceBundle.getBundle("tallaVan.ToolTips");
    }

    /**
     * A key absent from the bundle returns a visible placeholder naming the key instead of
     * throwing.
     */
    static String getToolTip(String key) {
        if (tips == null) {
            return "ResouceBundle failed to load.";
        } else {
            try {
                return tips.getString(key);
            } catch (java.util.MissingResourceException e) {
                return "Missign text, key='" + key + "'";
            }
        }
    }

    public static void writeOutToolTips() {
        java.util.Enumeration e = tips.getKeys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = tips.getString(key);
            System.out.println(key + " " + value);
            writeOutToolTip(value);
        }
    }
    private static void writeOutToolTip(String tooltip) {
        int height = 16;
        java.io.File dir = new java.io.File("./tooltips/");
        dir.mkdirs();
        // The file name is the tip text with spaces and slashes removed, so "Bold font" gives
        // Boldfont.png; tips that differ only in those characters overwrite one file.
        String filename = tooltip;
        while (filename.indexOf(" ") >= 0) {
            filename = filename.replace(" ", "");
        }
        while (filename.indexOf("/") >= 0) {
            filename = filename.replace("/", "");
        }
        filename = dir.getAbsolutePath() + File.separator + filename + ".png";

        java.awt.Font font = new Font("Lucida Grande", java.awt.Font.PLAIN, 11);
        // This 1x1 image exists only to obtain font metrics for sizing the real image.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = (Graphics2D) image.getGraphics();
        tallaVan.DraftView.setQualityHints(g2);
        g2.setFont(font);
        java.awt.FontMetrics metrics = g2.getFontMetrics();

        // The 7 pixels beyond the text width leave room for the 4-pixel left inset and the border.
        int width = metrics.stringWidth(tooltip) + 7;
        image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        g2 = (Graphics2D) image.getGraphics();
        tallaVan.DraftView.setQualityHints(g2);

        g2.setColor(new Color(255, 255, 193));
        g2.fillRect(0, 0, width, height);
        g2.setColor(Color.black);
        // Drawn at width-1 and height-1 so the right and bottom border lines fall inside the
        // image.
        g2.drawRect(0, 0, width - 1, height - 1);
        g2.setFont(font);
        g2.drawString(tooltip, 4, 12);

        try {
            // A write failure is printed, and the caller continues with the next tip.
            javax.imageio.ImageIO.write(image, "png", new File(filename));
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }

    }
}
