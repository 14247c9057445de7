/*
 * One pass, layout, serves preferred size, minimum size and placement alike, so measuring and
 * placing always agree. Fill components are remembered in filled from their constraint and
 * forgotten on removal.
 */
package guiElements;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.HashSet;
import java.util.Set;

/**
 * Lays components out in rows stacked from the top. Components added with "left" (or with no
 * constraint) are placed side by side in a row at their preferred sizes; a component added with
 * "Fill" has a row of its own, stretched over the whole width. gap pixels separate neighbours
 * in a row and the rows. Hidden components take no room.
 */
public class StackLayout implements LayoutManager {
    private final int gap;
    /**
     * Components added with "Fill", matched case-insensitively; every other component is treated
     * as left.
     */
    private final Set filled = new HashSet();

    public StackLayout(int gap) {
        this.gap = gap;
    }

    public void addLayoutComponent(String constraint, Component comp) {
        if ("Fill".equalsIgnoreCase(constraint)) filled.add(comp);
    }

    public void removeLayoutComponent(Component comp) {
        filled.remove(comp);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layout(parent, false);
    }

    public Dimension minimumLayoutSize(Container parent) {
        // Minimum equals preferred; rows are always placed at preferred heights.
        return layout(parent, false);
    }

    public void layoutContainer(Container parent) {
        layout(parent, true);
    }

    /** Walks the rows, placing the components when place is set; returns the size needed. */
    private Dimension layout(Container parent, boolean place) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            // The width a Fill row stretches to; it is used only while placing, so measuring works
            // before the parent has a size.
            int fullWidth = parent.getWidth() - in.left - in.right;
            int width = 0, y = in.top, n = parent.getComponentCount();
            boolean firstRow = true;
            for (int i = 0; i < n; ) {
                if (!parent.getComponent(i).isVisible()) { i++; continue; }
                // Collect one row: a single Fill component, or a run of left ones.
                int end = i, rowWidth = 0, rowHeight = 0;
                boolean fill = filled.contains(parent.getComponent(i));
                // A row starts at a visible component and stops before the next Fill component,
                // hidden or not, or right after a Fill one, so a Fill component is always alone in
                // its row.
                do {
                    Component c = parent.getComponent(end++);
                    if (!c.isVisible()) continue;
                    Dimension d = c.getPreferredSize();
                    // The gap is added only once the row has width: widths 40 and 60 with gap 5
                    // give 105.
                    rowWidth += (rowWidth > 0 ? gap : 0) + d.width;
                    rowHeight = Math.max(rowHeight, d.height);
                } while (!fill && end < n && !filled.contains(parent.getComponent(end)));
                if (!firstRow) y += gap;
                firstRow = false;
                if (place) {
                    int x = in.left;
                    for (int j = i; j < end; j++) {
                        Component c = parent.getComponent(j);
                        if (!c.isVisible()) continue;
                        Dimension d = c.getPreferredSize();
                        int w = fill ? fullWidth : d.width;
                        // Each component is centred vertically in its row: a 20-high one in a
                        // 30-high row sits 5 pixels down.
                        c.setBounds(x, y + (rowHeight - d.height) / 2, w, d.height);
                        x += w + gap;
                    }
                }
                // Preferred widths are used even for Fill rows, so stretching does not feed back
                // into the parent's preferred width.
                width = Math.max(width, rowWidth);
                y += rowHeight;
                i = end;
            }
            // With no visible components the size is just the insets.
            return new Dimension(in.left + width + in.right, y + in.bottom);
        }
    }
}
