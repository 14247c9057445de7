/*
 * Builds a two-column form of caption and value rows and wires its checkboxes, button and window
 * to one LightCurveListener, which calls back into chooseRegion, submit and setVisible. The
 * observation texts are copied from SPDisplayTool's labels each time the frame is shown. The
 * region labels are handed to the image canvas, which fills them as circles are drawn. setVisible
 * and resetLightCurvePanel keep the canvas's circle mode and chosen region in step with the
 * checkboxes, and submit reads the region labels back to build the request.
 */
package spdt;

import guiElements.ComponentFactory;

import ida.interfaces.ButtonAble;
import ida.interfaces.LabelAble;
import ida.interfaces.TextAreaAble;

import image.ImageCanvas;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.io.IOException;

import model.server.ServerRequest;
import model.user.UserRegistration;
import model.vector.ObsKeys;

/**
 * The XMM frame that asks the archive for a light curve or a spectrum of the image shown. The
 * user chooses Source or Background and draws that circle on the image canvas, which writes
 * "(x,y,r)" in image pixels into the region's label; Submit sends both regions with the
 * observation keys, the instrument and the registered user through ServerRequest, and the
 * archive's answer goes to the status area. While the frame is shown the canvas is in circle mode.
 */
public class LightCurveFrame extends Frame {
    /**
     * SPDisplayTool's labels, only read here; while they are null, copy leaves this frame's labels
     * as they are.
     */
    private LabelAble obsnoValue, exposureValue, instrumentValue;
    private LabelAble obsno = ComponentFactory.createLabel("", ComponentFactory.LEFT);
    private LabelAble exposure = ComponentFactory.createLabel("", ComponentFactory.LEFT);
    private LabelAble instrumentLabel = ComponentFactory.createLabel("", ComponentFactory.LEFT);
    /**
     * These labels, the checkboxes and the button are package-private; LightCurveListener reads
     * submitButton directly.
     */
    LabelAble sourceValue = ComponentFactory.createLabel("", ComponentFactory.LEFT);
    LabelAble backgroundValue = ComponentFactory.createLabel("", ComponentFactory.LEFT);
    /**
     * Two groups make each pair exclusive, so one circle and one product are chosen at a time,
     * with Source and Light curve chosen at start.
     */
    private CheckboxGroup regionGroup = new CheckboxGroup(), productGroup = new CheckboxGroup();
    Checkbox sourceCheck = new Checkbox("Source", regionGroup, true);
    Checkbox backgroundCheck = new Checkbox("Background", regionGroup, false);
    Checkbox lightCurveCheck = new Checkbox("Light curve", productGroup, true);
    Checkbox spectrumCheck = new Checkbox("Spectrum", productGroup, false);
    ButtonAble submitButton = ComponentFactory.createButton("Submit", 1, 80);
    /**
     * Created during field initialisation, before the constructor body adds the components it
     * listens to.
     */
    LightCurveListener listener = new LightCurveListener(this);

    private TextAreaAble status;
    private UserRegistration user;
    private ObsKeys obsKeys;
    private String instrument;
    private ImageCanvas imageCanvas;
    /** Kept for the Spectra/Light button's listener, which shows this frame. */
    private ControlActionListener controlListener;

    public LightCurveFrame(String title) {
        super(title);
        // Zero rows and two columns: each pair of adds below makes one row, a caption then its
        // value, so adding or removing a field must keep them paired.
        setLayout(new GridLayout(0, 2, 6, 4));
        add(new Label("Observation number:"));
        add((Component)obsno);
        add(new Label("Exposure number:"));
        add((Component)exposure);
        add(new Label("Instrument:"));
        add((Component)instrumentLabel);
        add(new Label("Circle drawn on the image:"));
        add(row(sourceCheck, backgroundCheck));
        add(new Label("Source region (x,y,r):"));
        add((Component)sourceValue);
        add(new Label("Background region (x,y,r):"));
        add((Component)backgroundValue);
        add(new Label("Product:"));
        add(row(lightCurveCheck, spectrumCheck));
        add(new Label(""));
        add((Component)submitButton);
        // Only the region checkboxes are listened to; the product choice is read when Submit is
        // pressed.
        sourceCheck.addItemListener(listener);
        backgroundCheck.addItemListener(listener);
        submitButton.addActionListener(listener);
        addWindowListener(listener);
        pack();
    }

    private static Panel row(Component a, Component b) {
        Panel p = new Panel(new GridLayout(1, 2));
        p.add(a);
        p.add(b);
        return p;
    }

    /** The labels are SPDisplayTool's own info rows; this frame shows copies of their texts. */
    public void setObsnoValueLabel(LabelAble l) {
        obsnoValue = l;
    }

    public void setExposureValueLabel(LabelAble l) {
        exposureValue = l;
    }

    public void setInstrumentValueLabel(LabelAble l) {
        instrumentValue = l;
    }

    public void setStatus(TextAreaAble status) {
        this.status = status;
    }

    public void setUserRegistration(UserRegistration user) {
        this.user = user;
    }

    public void setObsKeys(ObsKeys keys) {
        obsKeys = keys;
    }

    /** The image shown is from this instrument (EPN, EMOS1 or EMOS2): requests are for it. */
    public void setInstrument(String instrument) {
        this.instrument = instrument;
        updateInfo();
    }

    /** Gives the canvas this frame's region labels. */
    public void setImageCanvas(ImageCanvas canvas) {
        // The canvas must not be null, since its label setters are called at once.
        imageCanvas = canvas;
        canvas.setSourceValueLabel(sourceValue);
        canvas.setBackgroundValueLabel(backgroundValue);
    }

    public void setControlActionListener(ControlActionListener l) {
        controlListener = l;
    }

    /** Clears both regions, on the canvas too; the next circle drawn is the source. */
    public void resetLightCurvePanel() {
        if (imageCanvas != null)
            imageCanvas.reset();
        sourceValue.setText("");
        backgroundValue.setText("");
        // In AWT, setState fires no item event, so chooseRegion is called directly to tell the
        // canvas.
        sourceCheck.setState(true);
        chooseRegion();
    }

    /** Circle mode is on exactly while the frame is shown. */
    public void setVisible(boolean b) {
        // The copied texts are refreshed before the frame is shown, so they match the labels'
        // current texts.
        if (b)
            updateInfo();
        // Opened beside the main frame, so it leaves the image free to draw on.
        if (b && !isShowing() && imageCanvas != null && imageCanvas.getParentSPDT() != null) {
            Frame main = imageCanvas.getParentSPDT();
            setLocation(main.getX() + main.getWidth(), main.getY());
        }
        if (imageCanvas != null) {
            // Hiding also turns circle mode off, whether it comes from closing the window or from
            // a direct call.
            imageCanvas.setCircle(b);
            chooseRegion();
        }
        super.setVisible(b);
    }

    private void updateInfo() {
        copy(obsnoValue, obsno);
        copy(exposureValue, exposure);
        copy(instrumentValue, instrumentLabel);
    }

    private static void copy(LabelAble from, LabelAble to) {
        if (from != null)
            to.setText(from.getText());
    }

    /** Tells the canvas which circle the mouse draws: the source (green) or the background (blue). */
    void chooseRegion() {
        if (imageCanvas != null) {
            imageCanvas.setSourceBoolean(sourceCheck.getState());
            imageCanvas.repaint(); // the handles move to the chosen circle
        }
    }

    /**
     * Sends the request and writes the archive's answer in the status area. An undrawn region is
     * sent as null: the archive refuses a request without a source region and says why.
     */
    void submit() {
        // Both checks run before anything is read, so a refused request sends nothing.
        if (user == null) {
            status.setText("Light curve and spectrum requests need a registered user: nothing was sent.");
            return;
        }
        if (obsKeys == null) {
            status.setText("Light curve and spectrum requests are made for an observation loaded from the archive: nothing was sent.");
            return;
        }
        String product = spectrumCheck.getState() ? "SPECTRUM" : "LIGHTCURVE";
        // The instrument given to setInstrument wins; without it, the text copied from
        // SPDisplayTool's label is used.
        String name = instrument != null ? instrument : instrumentLabel.getText();
        try {
            // The archive's reply text is shown as it is; only an IOException is caught, so other
            // failures of requestProduct reach the caller.
            status.setText(new ServerRequest().requestProduct(obsKeys, name, product, region(sourceValue), region(backgroundValue), user));
        } catch (IOException e) {
            status.setText("The request could not be sent to the archive: " + e.getMessage());
        }
    }

    private static String region(LabelAble l) {
        String s = l.getText();
        // Null and empty both give null, so the request never carries an empty region string.
        return s == null || s.length() == 0 ? null : s;
    }
}
