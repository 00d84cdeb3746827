/*
 * A titled panel whose add puts components into an inner vertical JToolBar laid out by
 * BetterGridLayout with cols columns, while vertical glue under the toolbar takes up the spare
 * height.
 */
package tallaVan;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class ToolBarTab extends JPanel {

    private String title;
    private JToolBar actualcontainer;

    @Override
    public Component add(Component c) {
        actualcontainer.add(c);
        return this;
    }

    public ToolBarTab(String ttl, int cols, boolean ro) {
        super();
        title = ttl;
        actualcontainer = new JToolBar();
        actualcontainer.setRollover(ro);
        actualcontainer.setOrientation(SwingConstants.VERTICAL);
        actualcontainer.setAlignmentY(0.0F);
        actualcontainer.setAlignmentX(0.0F);
        actualcontainer.setBorder(null);
        actualcontainer.setLayout(new BetterGridLayout(cols));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // super.add is required here because this class's own add redirects into the toolbar.
        super.add(actualcontainer);
        super.add(javax.swing.Box.createVerticalGlue());

    }

    public String getTitle() {
        return title;
    }
}
