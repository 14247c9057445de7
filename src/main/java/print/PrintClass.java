/*
 * Checks for a printer, installs a one-page Printable that scales the component to the printable
 * area, shows the print dialog and prints. Every outcome is reported through status. status
 * searches the frame's component tree for the first TextAreaAble and falls back to standard error.
 */
package print;

import ida.interfaces.TextAreaAble;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JComponent;

/**
 * Sends a component's drawing to a printer through the JDK's printing (PrinterJob and its print
 * dialog). The drawing is printed on one page, scaled down to fit when it is larger.
 */
public class PrintClass {

    /**
     * Prints the component after the user confirms the print dialog. Without any printer, or when
     * printing fails, the reason goes to the frame's status area and the method returns.
     */
    public static void print(final Component component, Frame frame) {
        PrinterJob job = PrinterJob.getPrinterJob();
        // Checked before the dialog is shown, so a machine with no printer never shows it.
        if (job.getPrintService() == null) {
            status(frame, "No printer found: the product cannot be printed.");
            return;
        }
        job.setJobName("Survey Product Display Tool");
        job.setPrintable(new Printable() {
            public int print(Graphics g, PageFormat page, int index) {
                // Only page 0 exists; returning NO_SUCH_PAGE for later indices ends the job.
                if (index > 0) return NO_SUCH_PAGE;
                Graphics2D g2 = (Graphics2D) g;
                // Moves the origin to the printable area's corner so the margins are kept.
                g2.translate(page.getImageableX(), page.getImageableY());
                // A 1000x500 component on a 500x700 area gives min(0.5, 1.4) = 0.5; the cap at 1
                // keeps small components at their own size, and max(1, ...) avoids dividing by a
                // zero width or height.
                double scale = Math.min(1, Math.min(page.getImageableWidth() / Math.max(1, component.getWidth()),
                                                    page.getImageableHeight() / Math.max(1, component.getHeight())));
                g2.scale(scale, scale);
                draw(component, g2);
                return PAGE_EXISTS;
            }
        });
        try {
            // printDialog returns false when the user cancels.
            if (!job.printDialog()) {
                status(frame, "Printing cancelled.");
                return;
            }
            job.print();
            status(frame, "Sent to the printer " + job.getPrintService().getName() + ".");
        } catch (PrinterException e) {
            status(frame, "Printing failed: " + e.getMessage());
        }
    }

    /**
     * Draws the component and, for an AWT container, its children at their places. Component.print
     * is used rather than printAll, because the frame hides its panels while printing and printAll
     * draws nothing that is not showing.
     */
    private static void draw(Component c, Graphics g) {
        c.print(g);
        // Swing containers print their children themselves.
        if (c instanceof Container && !(c instanceof JComponent)) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                // The child graphics has its origin at the child's position and is clipped to the
                // child's size, so each child draws in its own coordinates.
                Graphics cg = g.create(children[i].getX(), children[i].getY(), children[i].getWidth(), children[i].getHeight());
                draw(children[i], cg);
                cg.dispose();
            }
        }
    }

    /** Writes the text to the first status area (a TextAreaAble) in the frame, if it has one. */
    private static void status(Component c, String text) {
        // A null frame finds nothing, so the text goes to standard error.
        TextAreaAble area = findStatus(c);
        if (area != null) area.setText(text);
        else System.err.println(text);
    }

    private static TextAreaAble findStatus(Component c) {
        // Depth-first search in component order; the first match wins.
        if (c instanceof TextAreaAble) return (TextAreaAble) c;
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                TextAreaAble area = findStatus(children[i]);
                if (area != null) return area;
            }
        }
        return null;
    }
}
