/*
 * Shows a survey product for an observation in a frame, as a single image, a set of images at
 * several wavelengths, a single spectrum or a raster map of spectra. The constructor picks a
 * mission (XMM, ISO or INTEGRAL) from the title, and that mission decides which buttons, cards and
 * listeners exist. It then builds every panel, canvas, menu and listener in a fixed order.
 * displayObservation starts a thread whose run calls loadProduct and passes its list to display,
 * which starts a Fits reader with this frame as its observer. update then fills the header rows
 * and hands control to showImage, showMultiWavelength, displaySpectrum or showRasterMap. Those
 * methods swap imageScroll and spectrumScroll inside displayHolder and set which buttons and
 * readout panels are enabled or visible.
 */
package spdt;

import coordinates.Coordinates;

import fits.Fits;

import form.elements.DecInElement;
import form.elements.RAInElement;

import graph.Markers;

import guiElements.CloseAbleFrame;
import guiElements.ColorSet;
import guiElements.ComponentFactory;
import guiElements.HelpWindow;
import guiElements.LPanel;
import guiElements.LabeledComp;
import guiElements.LabeledInput;
import guiElements.PanelInBox;
import guiElements.StackLayout;

import ida.interfaces.ButtonAble;
import ida.interfaces.CheckBoxAble;
import ida.interfaces.ChoiceAble;
import ida.interfaces.FileDialogAble;
import ida.interfaces.LabelAble;
import ida.interfaces.MenuAble;
import ida.interfaces.MenuBarAble;
import ida.interfaces.MenuItemAble;
import ida.interfaces.ScrollPaneAble;
import ida.interfaces.ScrollbarAble;
import ida.interfaces.TextAreaAble;
import ida.interfaces.TextFieldAble;

import image.DisplaysFitsFiles;
import image.Image;
import image.ImageCanvas;
import image.Zoom;
import image.ZoomActionListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.SwingUtilities;

import jipa.fits.FITSInterface;

import model.fields.Field;
import model.server.ServerRequest;
import model.user.UserRegistration;
import model.vector.ObsKeys;

import netscape.security.PrivilegeManager;

import pallete.ColorBar;
import pallete.ColorPallete;
import pallete.ColorPalleteObservable;

import print.PrintClass;

import spectrum.Conversion;
import spectrum.RasterPoint;
import spectrum.Spectrum;
import spectrum.SpectrumCanvas;

import util.Config;
import util.StaticTools;

/**
 * Observer lets the Fits reader report back through update, and Runnable lets displayObservation
 * load a product off the caller's thread. The fields below hold the widgets and listeners that the
 * create methods build once and the show and reset methods change for each product.
 */
public class SPDisplayTool extends CloseAbleFrame implements Observer, Runnable, DisplaysFitsFiles
{
	// Mission identifiers
	private static final int XMM = 1;
	private static final int ISO = 2;
	private static final int INTEGRAL = 3;

	/**
	 * Only main sets this to true, before it builds the frame, because the constructor reads it to
	 * decide whether to create the Open file dialog. Being static, it applies to every frame made
	 * afterwards.
	 */
	public static boolean isApplication = false;
	/**
	 * Tracks whether the colour bar is currently shown, so showImage turns it on only when it is
	 * off and the spectrum views turn it off only when it is on.
	 */
	private boolean colorBarVisible;

	/**
	 * True while imageScroll sits in displayHolder and false while spectrumScroll does. Being
	 * static, the value is shared by every frame in the JVM, and getImageOrSpectrum reports it.
	 */
	private static boolean imageOrSpectrum;
	public static URL codeBase = null;
	/**
	 * Cleared only for the reset done before a new product (resetForNewProduct), so a new load
	 * keeps the detector choice as the user left it.
	 */
	private static boolean detectorResetEnabled = true;
	/**
	 * Static, so showPrintWarning opens the print help section at most once per JVM, whichever
	 * frame calls it.
	 */
	private static boolean printWarningShown = false;
    /**
     * Written through setHelpFrame and read by the static showPrintWarning, so setHelpFrame has to
     * be called before the first print warning.
     */
    private static HelpWindow helpWindow = null;
    /**
     * Makes the inset adjustment in addNotify happen only once, even when the peer is created
     * again.
     */
    private boolean addNotifyDone = false;
    /**
     * Stays null until createCanvases sets it to the size chosen for the image scroll pane.
     */
    private Dimension preferredDimension = null;

	/**
	 * Created only when isApplication is true; otherwise it stays null, and null is what
	 * createListeners passes to the file menu listener.
	 */
	private FileDialogAble openFileDialog;
    /**
     * Two pixels on every side. createCanvases reads these before the canvases are sized, so they
     * are assigned before the create calls in the constructor.
     */
    private Insets insets;
	/**
	 * The observation to load. loadProduct returns null while this is null. For XMM, loadProduct
	 * may replace it with an ObsKeys found at the head of the server's list.
	 */
	private ObsKeys obsKeys;
	/**
	 * Optional query field. When it is non-null, loadProduct passes it to readFits together with
	 * obsKeys.
	 */
	private Field field;
    
	/**
	 * framePanel stacks controlsPanel (menu and header rows), sidePanel (buttons and cards) and
	 * bottomPanel (pixel readouts) at the top of the frame. centerPanel holds the colour bar and
	 * displayHolder.
	 */
	private Container framePanel, controlsPanel, sidePanel, bottomPanel;
	private Container infoPanel;
	private Container typePanel;
	private Container obsPanel;
	private Container extraInfoPanel;
	private Container buttonBarPanel;
	private Container buttonRowTop;
	private Container buttonRowBottom;
	/**
	 * Given a CardLayout in createButtons. Each create method for a panel adds one named card to
	 * it (Zoom, Color, Coords, Wave, Raster, WaveFlux, Detector, LightCurve, Units), so it must
	 * exist before any of them runs.
	 */
	private PanelInBox cardPanel;
	private Container centerPanel;
	private Container zoomPanel;
	private Container zoomButtonsPanel;
	private Container zoomSourcesPanel;
	private Container zoomScalePanel;
	private Container zoomXPanel;
	private Container zoomYPanel;
	private Container paletteRow, lowIndexRow, highIndexRow, colorPanel;
	private Container menuPanel, coordsPanel, wavePanel, rasterPanel, waveFluxPanel, lightCurvePanel, unitsPanel;
	/**
	 * Only one of the two scroll panes is a child of displayHolder at a time. The show methods
	 * remove one and add the other.
	 */
	private ScrollPaneAble imageScroll;
	private ScrollPaneAble spectrumScroll;
	private Container displayHolder;
	private ColorBar colorBar;
	private Container statusPanel;
	private TextAreaAble statusArea;
	private ImageCanvas imageCanvas;
	private SpectrumCanvas spectrumCanvas;
	/**
	 * These three value labels are created as the object is built, not in updateInfoLabels,
	 * because createLightCurve hands the same label objects to the light-curve frame during
	 * construction. Later text updates then appear in both places.
	 */
	private LabelAble obsNumberLabel, referenceLabel, obsNumberValue = ComponentFactory.createLabel("", ComponentFactory.LEFT);
	private LabelAble exposureLabel, exposureValue = ComponentFactory.createLabel("", ComponentFactory.LEFT);
	private LabelAble referenceValue, targetLabel, targetValue, waveAxisLabel, waveValueLabel;
	private LabelAble typeLabel, typeValue;
	private LabelAble instrumentLabel, instrumentValue = ComponentFactory.createLabel("", ComponentFactory.LEFT);
	private LabelAble filterLabel, filterValue, pointsLabel, pointsValue, linesLabel, linesValue;
	private LabelAble paletteLabel, lowIndexLabel, highIndexLabel;
	private TextFieldAble  lowIndexValue;
	private TextFieldAble highIndexValue;
	private LabeledComp raInput, decInput;
	private LabelAble xAxisLabel, yAxisLabel;
	private TextFieldAble  wavelengthField;
	private TextFieldAble fluxField;
	private LabelAble raLabel;
	private TextFieldAble   raValue;
	private LabelAble decLabel;
	private TextFieldAble   decValue;
	private LabelAble xLabel;
	private TextFieldAble   xValue;
	private LabelAble yLabel;
	private TextFieldAble   yValue;
	private LabelAble fluxLabel;
	private TextFieldAble   fluxValue;
	/**
	 * detectorButton exists only for ISO ("Detector") and XMM ("Instrument"). rastersButton and
	 * unitsButton exist only for ISO, and lightCurveButton only for XMM. Otherwise each stays
	 * null, which is why their uses are guarded by mission or null checks.
	 */
	private ButtonAble zoomButton, colorButton, coordsButton, detectorButton,  waveButton, rastersButton;
	private ButtonAble waveFluxButton, lightCurveButton, unitsButton;
	private ButtonAble resetButton, zoomInButton, zoomOutButton, zoomCentreButton;
	private CheckBoxAble gridCheck, showSourcesCheck, coordsGridCheck, histogramEqCheck;
	private TextFieldAble sourceTextField;
	private ButtonAble markButton;
	private ButtonAble wavelengthScaleButton, fluxScaleButton;
	private ButtonAble plotButton;
	private ChoiceAble penColorChoice;

	/**
	 * Created in createWaveFluxPanel and given to the wave/flux listener. dispose disposes it and
	 * drops the reference.
	 */
	private WaveFluxPlot waveFluxPlot;
	private Container pixelInfoPanel, sourceInfoPanel, pixelValuePanel;
	private LabelAble waveUnitsLabel, fluxUnitsLabel;

	private ChoiceAble paletteChoice, rasterChoice, wavelengthChoice;
	private ChoiceAble waveUnitsChoice, fluxUnitsChoice;
	/**
	 * Sliders for the low and high colour index. Their starting values come from
	 * palleteObservable, and the colour adjustment listener reacts to them.
	 */
	private ScrollbarAble  lowIndexScroll, highIndexScroll;

	private TextFieldAble wavelengthMinField, fluxMinField;
	private TextFieldAble wavelengthMaxField, fluxMaxField;
	private ChoiceAble detectorChoice;

    /**
     * Package-private RA and Dec input elements. They are shared with the coordinates listener,
     * and resetCoordinatesPanel clears them.
     */
    RAInElement raElement;
    DecInElement decElement;

	private Container detectorContainer;
	private LabelAble detectorLabel;
	private LabelAble rasterLabel;

	/**
	 * Either an AWT MenuBar or a component, depending on the Java version check in createMenus.
	 * hideAllComponents and showAllComponents test instanceof MenuBar to know which case they are
	 * handling.
	 */
	private MenuBarAble menuBar;
	private MenuAble fileMenu, editMenu, helpMenu;
	private MenuItemAble newItem, viewHeaderItem, openItem, saveItem, separatorItem1, printItem, separatorItem2, exitItem;
	private MenuItemAble cutItem, copyItem, pasteItem;
	// Accessed by the about listener
	protected MenuItemAble aboutMenuItem;

	/**
	 * zoom and the palette pair are created first in the constructor because the canvases and
	 * several listeners take them as arguments.
	 */
	private Zoom zoom;
	private ColorPalleteObservable palleteObservable;
	private ColorPallete colorPallete;

	// Listeners...
	private CoordinatesActionListener coordsListener;
	private ControlActionListener controlListener;
	private ZoomActionListener zoomListener;
	private ColorItemListener colorItemListener;
	private ColorAdjustmentListener colorAdjustListener;
	private DetectorActionListener detectorListener;
	private FileMenuActionListener fileMenuListener;
	private MainWindowListener mainWindowListener;
	private AboutActionListener aboutListener;
	private RasterItemListener rasterListener;
	private WavelengthItemListener wavelengthListener;
	private WaveFluxActionListener waveFluxListener;
	private LightCurveListener lightCurveListener;
	private UnitsListener unitsListener;

	/**
	 * fits is the reader for the product on screen and is replaced on each display call. fitsList
	 * is the list it was built from, and sourceList collects the source vectors loadProduct
	 * separated out of the server's list.
	 */
	private Fits fits;
	private Vector fitsList;
	private Vector sourceList;

	/**
	 * Exists only for XMM, built by createLightCurve. Every use is behind a mission == XMM or null
	 * check.
	 */
	private LightCurveFrame lightCurveFrame;
	/**
	 * ISO unless the constructor finds another mission in the title. The create methods branch on
	 * this value, so it must be set before they run.
	 */
	private int mission = ISO;
	private String missionName = "ISO";
	/**
	 * Static, so the registration and the null assigned by dispose are shared by every frame.
	 */
	private static UserRegistration userRegistration = null;

    /**
     * Set only by displaySpectrum for ISO, either both or neither, and read by resetUnitsPanel.
     */
    private String savedWaveUnits=null;
    private String savedFluxUnits=null;

    /**
     * Builds the frame with the default title, so the mission is ISO.
     */
    public SPDisplayTool(ObsKeys obsKeys)
    {
        this (obsKeys, null);
    }

    /**
     * The title picks the mission; no observation is attached until displayObservation is called.
     */
    public SPDisplayTool(String title)
    {
        this(null, title);
    }

    /**
     * Used by main; the default title makes this an ISO frame with no observation.
     */
    public SPDisplayTool(){
      this((String)null);
    }

    public SPDisplayTool(ObsKeys obsKeys, String title){

    // With no title, the default string contains "ISO " followed by a space, so the frame becomes
    // an ISO frame.
    if(title == null) title = "ISO Data Archive 1.5";

           // XMM is checked first, then "ISO " with its trailing space, then the INTEGRAL markers.
           // For example, "ISOC tool" has no "ISO " substring, so it falls through to INTEGRAL;
           // without the space it would have matched ISO.
           if (title.indexOf("XMM") != -1) {
              this.missionName = "XMM";
              this.mission     = XMM;
          } else if (title.indexOf("ISO ") != -1) {  // careful with this string!
             this.missionName = "ISO";
             this.mission     = ISO;
          }else if (title.indexOf("ISDA") != -1 || title.indexOf("ISOC") != -1 || title.indexOf("Integral") != -1) {
             this.missionName = "INTEGRAL";
             this.mission     = INTEGRAL;
          } else {
            // A title that matches nothing keeps the ISO mission, and missionName keeps its
            // initial "ISO".
            this.mission = ISO;
          }

     fits = null;

     this.obsKeys = obsKeys;
     colorBarVisible = false;

	 // Dispose of this frame when its window is closed
	 this.addWindowListener(new WindowAdapter() {
     	// Closing the window runs this class's dispose, which releases the plot, canvases and
     	// reader before the frame itself.
     	public void windowClosing(WindowEvent e){
			dispose();
		}
	});

     // 1. Create the zoom and colour pallete
     zoom = new Zoom();
     palleteObservable = new ColorPalleteObservable();
     // The pallete is built on the observable, so the observable has to exist first.
     colorPallete = new ColorPallete(palleteObservable);

     // 2. Create the main panel and layout
     setLayout(new BorderLayout());
	 framePanel = LPanel.createPanel( new BorderLayout());
	 centerPanel  = LPanel.createPanel( new BorderLayout());
	 controlsPanel = LPanel.createPanel( new BorderLayout());
	 sidePanel  = LPanel.createPanel( new BorderLayout());
	 bottomPanel  = LPanel.createPanel( new BorderLayout());//for pixel info


    framePanel.add("North", controlsPanel);
    framePanel.add("Center", sidePanel);
    framePanel.add("South", bottomPanel);


    // The frame's South slot stays empty until createStatusArea adds the status panel.
    add("North", framePanel);
    add("Center", centerPanel);

    setBackground(Color.lightGray);

    // 800x850 is also the size that showAllComponents and update return the frame to.
    setSize(800, 850);

    this.setVisible(true);
	// The title shown is this constant. The title argument only chose the mission, and getTitle
	// returns the same string.
	setTitle("Survey Product Display Tool");

    // Only the stand-alone application gets an Open dialog, so the file menu listener receives
    // null in any other case.
    if (isApplication) {
        openFileDialog = ComponentFactory.createFileDialog(this, "Survey Product Display Tool "+ "- Open", FileDialog.LOAD);
    }

	mainWindowListener = new MainWindowListener(this, this);
	addWindowListener(mainWindowListener);

    // Must be set before createCanvases, which subtracts these insets when sizing the canvases and
    // scroll panes.
    insets = new Insets(2, 2, 2, 2);

	// The order of creation is important!
	createButtons();
	// createButtons runs first because it builds cardPanel and every card, including the zoom
	// range fields, the plot button and the source text field that createCanvases passes to the
	// canvases. createPixelInfoPanel makes the readout fields the image canvas writes to. The
	// status area and menus must exist before createListeners wires them.
	createColorBar();
	createPixelInfoPanel();
	createCanvases();
    createStatusArea();
	createMenus();
    createListeners();

	// Linked only now that createCanvases has made the image canvas.
	zoom.setImageCanvas(imageCanvas);
	// Copies the checkbox's starting state (checked) into the observable.
	palleteObservable.setHistogramEq(1, histogramEqCheck.getState());

	imageCanvas.setStatus  (statusArea);
	imageCanvas.setParentSPDT(this);

	spectrumCanvas.setStatus(statusArea);

	// Only XMM has a light-curve frame.
	if(mission == XMM) lightCurveFrame.setStatus(statusArea);

	// Shown again after everything has been added; setVisible moves the frame back to 50,50 before
	// validating the new layout.
	setVisible(true);

	validate();
	show();

  }
    /**
     * Reverses hideAllComponents after printing. displayHolder is skipped because it was never
     * hidden. An AWT menu bar (before Java 1.3) is put back on the frame itself; the Swing one
     * sits in menuPanel and is shown again with it. The frame returns to the constructor size of
     * 800x850.
     */
    private void	showAllComponents() {
	int i;

	for (i=0; i<this.getComponentCount(); i++) {
	    if (!this.getComponent(i).equals(displayHolder))
		this.getComponent(i).show();
	}
    if (menuBar instanceof MenuBar) setMenuBar((MenuBar) menuBar);
	this.resize(800, 850);
	this.validate();
    }

	/**
	 * The size is captured before super.addNotify because the real insets are known only once the
	 * peer exists.
	 */
	public void addNotify() {

        Dimension size = getSize();

        super.addNotify();

        // Later calls still create the peer but must not grow the frame or shift the children a
        // second time.
        if (addNotifyDone) {
            return;
        }

        // Grows the frame by its decorations so the content keeps its size. For example, insets of
        // 23 top and 4 elsewhere turn 800x850 into 808x877.
        setSize(getInsets().left + getInsets().right + size.width,
                getInsets().top + getInsets().bottom + size.height);

        Component[] components = getComponents();

        // Each child moves down and right by the top and left insets, so with the numbers above a
        // child at 0,0 ends up at 4,23.
        for (int i = 0; i < components.length; i++) {
            Point location = components[i].getLocation();

            location.translate(getInsets().left, getInsets().top);
            components[i].setLocation(location);
        }

        addNotifyDone = true;
    }

	/**
	 * Returns true only when the multi-wavelength list has two or more images and each one's
	 * RA/Dec equals the first image's, which is also compared with itself. A null list or a single
	 * image gives false. The show methods use the result to enable Wave/Flux, and fits must
	 * already be set.
	 */
	private boolean hasSameRaDec() {
		if (fits.getMultiWavelength() != null) {
			if (fits.getMultiWavelength().size() < 2) return false;
			Coordinates referenceCoordinates = ((Image)fits.getMultiWavelength().firstElement()).getRaDecValues();
			Enumeration e = fits.getMultiWavelength().elements();
			while (e.hasMoreElements()) {
				if (!referenceCoordinates.equals(((Image)e.nextElement()).getRaDecValues()))
					return false;
			}
			return true;
		}
		else return false;
	}

    /**
     * pack resizes the frame to its children's preferred sizes, so showing or hiding the colour
     * bar changes the frame's height.
     */
    public void color_bar(boolean visible) {
		colorBarVisible = visible;
		colorBar.setVisible(visible);
        pack();
    }

	/**
	 * The three stacks stay empty until updateInfoLabels fills them for a product. infoPanel goes
	 * to the South of controlsPanel, under the menu row placed North by createMenus.
	 */
	private void createInfoPanels() {
	infoPanel = LPanel.createPanel(new BorderLayout());
	typePanel = LPanel.createPanel(new StackLayout(0));
	obsPanel  = LPanel.createPanel(new StackLayout(0));
	extraInfoPanel = LPanel.createPanel(new StackLayout(0));

    controlsPanel.add("South", infoPanel);

}
	/**
	 * A null list, which is what a failed load returns, leaves the display unchanged and keeps the
	 * status text set by loadProduct. The list shown is kept for the File menu.
	 */
	public void display(Vector fitsList) {

	// A null list is what loadProduct returns on any failure; returning here keeps the status
	// message it set.
	if(fitsList == null) return;
	this.fitsList = fitsList;

    statusArea.setText("Reading Survey Product.");

    // The wait cursor stays until update resets it when the reader reports back.
    setCursor(Cursor.WAIT_CURSOR);

    fits = new Fits(fitsList, this.colorPallete, this.statusArea);
	// The frame subscribes before start, so the reader's report is sure to reach update.
	fits.addObserver(this);
    fits.start();

  }
	/**
	 * Puts imageScroll into displayHolder, shows the single image from fits and enables the image
	 * controls. It expects updateInfoLabels to have run, because the XMM branch reads the
	 * instrument label that it fills.
	 */
	private void showImage(){

    // displayHolder stays hidden while its child is swapped and is shown again once the buttons
    // and panels are set.
    displayHolder.show(false);


    displayHolder.remove((Component)spectrumScroll);
    displayHolder.add( "Center", (Component)imageScroll);

    this.imageOrSpectrum = true;

	// Puts the colour bar back at the top of centerPanel, because displaySpectrum removes it.
	centerPanel.add("North",  colorBar);
    imageCanvas.setImage(fits.getImage());
    imageCanvas.revalidate();

    this.imageOrSpectrum = true;
    this.zoomButton.setEnabled (true);
    this.colorButton.setEnabled (true);
    this.coordsButton.setEnabled(true);
	if(detectorButton != null) detectorButton.setEnabled(false);
	if(detectorButton != null) waveButton.setEnabled(false);

    if (mission == ISO) rastersButton.setEnabled(false);

    // A single image usually has no multi-wavelength list, so Wave/Flux stays disabled unless the
    // list holds two or more images at the same position.
    waveFluxButton.setEnabled(hasSameRaDec());
    if (mission == ISO) unitsButton.setEnabled(false);
    this.resetButton.setEnabled (true);


	// The light-curve button is enabled only for the EPN, EMOS1 and EMOS2 instruments. Their names
	// are read from the label updateInfoLabels filled just before this.
	if(mission == XMM){
		String instrumentName = instrumentValue.getText();
		if (instrumentName.equals("EPN") || instrumentName.equals("EMOS1") || instrumentName.equals("EMOS2")){
    		this.lightCurveButton.setEnabled(true);
			lightCurveFrame.setInstrument(instrumentName);
		}
	}

	this.sourceInfoPanel.setVisible(false);
    this.pixelValuePanel.setVisible(true);
    this.zoomButtonsPanel.setVisible(true);
    this.zoomSourcesPanel.setVisible(true);
    this.zoomScalePanel.setVisible(false);

	// For XMM the colour range shows the image's own minimum and maximum, truncated by intValue,
	// so a maximum of 1523.7 reads as 1523. The same bounds go to the adjustment listener.
	if (mission == XMM){

		highIndexValue.setText(new Integer(fits.getImageMax().intValue()).toString());
		lowIndexValue.setText(new  Integer(fits.getImageMin().intValue()).toString());
		colorAdjustListener.setMaximum(fits.getImageMax().intValue());
		colorAdjustListener.setMinimum(fits.getImageMin().intValue());

		imageCanvas.setGrid(gridCheck.getState());
	} else imageCanvas.revalidate();

    /* Set the color bar visibility */
	if(!colorBarVisible) color_bar(true);

    displayHolder.show(true);
	this.validate();
  }

	/**
	 * Shows the first image of the multi-wavelength set and fills the Wave choice with one entry
	 * per image, in list order. Selecting an entry is then handled by the wavelength listener,
	 * which receives the list here along with the control and wave/flux listeners.
	 */
	private void showMultiWavelength() {
		displayHolder.show(false);
        displayHolder.remove((Component)spectrumScroll);
		displayHolder.add( "Center", (Component)imageScroll );
    	imageOrSpectrum = true;
    	controlListener.setMultiWavelength(fits.getMultiWavelength());
		wavelengthListener.setMultiWavelength(fits.getMultiWavelength());
		waveFluxListener.setMultiWavelength(fits.getMultiWavelength());
		wavelengthChoice.removeAll();
		int i = 0;
		try {
			// Wavelengths of 10 or more are formatted with precision 2 and smaller ones with
			// precision 3. For example, 12.0 uses 2 and 4.5 uses 3.
			for( ; i < fits.getMultiWavelength().getSize(); i++) {
				float waveLength = (float)((Image)fits.getMultiWavelength().elementAt(i)).getWavelength();
				if (waveLength >= 10.f)
					wavelengthChoice.add(StaticTools.floatString(waveLength, 2));
				else
					wavelengthChoice.add(StaticTools.floatString(waveLength, 3));
			}
		}
		catch(ArrayIndexOutOfBoundsException e) {
			statusArea.setText(e.getMessage());
			return;
		}
		try {
			if(rasterChoice.getItemCount() > 0) wavelengthChoice.select(0);
	    	// Copies the selected entry into the Filter label that updateInfoLabels created for a
	    	// multi-wavelength product.
	    	waveValueLabel.setText(wavelengthChoice.getItem(wavelengthChoice.getSelectedIndex()));
		}
		catch (IllegalArgumentException e) {;}
    	rasterChoice.setFont( this.getFont() );
    	imageScroll.remove( imageCanvas );  // remove old image...
    	// The canvas is detached from the scroll pane, given the first image and attached again.
    	imageCanvas.setImage((Image)fits.getMultiWavelength().firstElement());
		imageCanvas.setParentSPDT(this);
    	imageScroll.addComponentToScroll(imageCanvas);
		zoomButton.setEnabled(true);
		colorButton.setEnabled(true);
		coordsButton.setEnabled(true);
		if (detectorButton != null) detectorButton.setEnabled(false);
		waveButton.setEnabled(true);
		if (mission == ISO) rastersButton.setEnabled(false);
    	waveFluxButton.setEnabled(hasSameRaDec());
		if (mission == ISO) unitsButton.setEnabled(false);
    	resetButton.setEnabled(true);
    	sourceInfoPanel.setVisible(false);
    	pixelValuePanel.setVisible(true);
    	zoomButtonsPanel.setVisible(true);
    	zoomSourcesPanel.setVisible(true);
    	zoomScalePanel.setVisible(false);
    	/* Revalidate Scroll */
    	imageCanvas.revalidate();
        displayHolder.show(true);
		/* Revalidate Canvas */
		imageCanvas.revalidate();
		/* Set the colour bar visibility */
		if(!colorBarVisible)  color_bar(true);
    }

    /**
     * Same as the two-argument form with no query field.
     */
    public void displayObservation(ObsKeys obsKeys)
    {
        displayObservation(obsKeys, null);
    }

    /**
     * Returns at once. The loading and reading happen on the new thread through run, and the
     * results come back in update.
     */
    public void displayObservation(ObsKeys obsKeys, Field field)
    {
        this.obsKeys = obsKeys;         // The obsno from Observation menu item
        this.field = field;             // Field vector from query button for XMM

        (new Thread(this)).start();
    }

    /**
     * Shows the first raster point's spectrum and fills the Raster choice with one entry per point
     * and the Detector choice with that spectrum's detectors. The points and lines labels it
     * writes are the ones updateInfoLabels created for a raster map, so updateInfoLabels must run
     * first.
     */
    private void showRasterMap(){

      pointsValue.setText(String.valueOf(fits.getNumberOfPoints()));
      linesValue.setText(String.valueOf(fits.getNumberOfLines()));
	  controlListener.setRasterMap(fits.getRasterMap());
      rasterListener.setRasterMap(fits.getRasterMap());

      int i = 0;
      rasterChoice.removeAll();
	try {
      for( ; i < fits.getRasterMap().getSize(); i++)
		rasterChoice.add(fits.getRasterMap().elementAt(i).toString());
	}
	catch(ArrayIndexOutOfBoundsException e) {
		statusArea.setText(e.getMessage());
		return;
	}
      try {
	    	if(rasterChoice.getItemCount() > 0) rasterChoice.select(0);
		}
		catch (IllegalArgumentException e) {;}
      rasterChoice.setFont(this.getFont());

      try {
        // An empty raster map makes firstElement throw. The catch puts the message in the status
        // area and stops before the display is swapped.
        detectorChoice.reconfigure( ((RasterPoint)fits.getRasterMap().
                                  firstElement()).getSpectrum().getDetectorList().
                                  elements() );
      }
    catch (NoSuchElementException e) { statusArea.setText(e.getMessage()); return;}
    detectorChoice.setFont(this.getFont());
    displayHolder.show(false);
    displayHolder.remove((Component)imageScroll);
    displayHolder.add( "Center", (Component)spectrumScroll );
    imageOrSpectrum = false;
    try {
      spectrumCanvas.setSpectrum(( (RasterPoint)fits.getRasterMap().
                                   firstElement() ).getSpectrum());
	}
	catch(NoSuchElementException e) {statusArea.setText(e.getMessage()); return;}

	// Raster maps keep Zoom and Detector, and for ISO Rasters; colour, coordinates and wave
	// controls do not apply to spectra.
	zoomButton.setEnabled       (true);
    this.colorButton.setEnabled   (false);
    this.coordsButton.setEnabled (false);

	detectorButton.setEnabled (true);
	waveButton.setEnabled(false);
    if (mission == ISO) rastersButton.setEnabled(true);
    if (mission == XMM) lightCurveButton.setEnabled(false);
	if (mission == ISO) unitsButton.setEnabled(false);

	waveFluxButton.setEnabled(hasSameRaDec());
    this.resetButton.setEnabled (true);

    // Spectra show the wavelength and flux readout and the axis range fields in place of the pixel
    // readout and the image zoom buttons.
    this.sourceInfoPanel.setVisible(true);
    this.pixelValuePanel.setVisible(false);
    this.zoomButtonsPanel.setVisible(false);
    this.zoomSourcesPanel.setVisible(false);
    this.zoomScalePanel.setVisible(true);
    displayHolder.show(true);

	if(colorBarVisible) color_bar(false);
    }

    /**
     * For ISO the spectrum's axis units are recorded as the saved units, either both or neither,
     * so resetUnitsPanel can restore them. The spectrum's detectors fill the Detector choice. The
     * spectrum is then displayed by the overload below.
     */
    private void displaySpectrum()
    {

    Spectrum spectrum = fits.getSpectrum();
    Enumeration e = spectrum.getDetectorList().elements();
    if (detectorChoice != null) detectorChoice.reconfigure(e);
    if (detectorButton != null) detectorButton.setEnabled(true);

	if(	mission	== ISO ){
		boolean done = true;
		// Conversion reports "Unknown" for an axis title it cannot map. The units are saved only
		// when both axes are recognised.
		if (Conversion.getGeneralString(spectrum.getXAxisTitle()).equals("Unknown")) done = false;
		if (Conversion.getGeneralString(spectrum.getYAxisTitle()).equals("Unknown")) done = false;
		// Cleared first, so a spectrum with unknown units leaves nothing saved from an earlier
		// product for resetUnitsPanel to restore.
		savedWaveUnits=savedFluxUnits=null;
		if (done) {
			savedWaveUnits = Conversion.getGeneralString(spectrum.getXAxisTitle());
			savedFluxUnits = Conversion.getGeneralString(spectrum.getYAxisTitle());
			spectrum.setWavelengthUnits(savedWaveUnits);
			spectrum.setFluxUnits(savedFluxUnits);
		}
	}

    displaySpectrum(spectrum); }

    /**
     * Puts spectrumScroll into displayHolder, removes the colour bar and shows the given spectrum.
     * For ISO, the Units choices are moved to match the spectrum's axis units.
     */
    public void displaySpectrum(Spectrum spectrum) {
      displayHolder.show(false);
      displayHolder.remove((Component)imageScroll);
      displayHolder.add( "Center", (Component)spectrumScroll );
	  // Taken out of centerPanel here and added back by showImage.
	  centerPanel.remove(colorBar);
      spectrumCanvas.setSpectrum(spectrum);

      imageOrSpectrum = false;

    this.zoomButton.setEnabled  (true);
    this.colorButton.setEnabled   (false);
    this.coordsButton.setEnabled (false);
	this.waveButton.setEnabled(false);
    if (mission == ISO) rastersButton.setEnabled(false);
    if (mission == XMM) lightCurveButton.setEnabled(false);
	// Only ISO has the units listener and choices, which is why they are touched only inside this
	// branch.
	if (mission == ISO) {
		unitsButton.setEnabled(true);
		unitsListener.setSpectrum(spectrum);
		boolean done = true;
		if (Conversion.getGeneralString(spectrum.getXAxisTitle()).equals("Unknown")) done = false;
		if (Conversion.getGeneralString(spectrum.getYAxisTitle()).equals("Unknown")) done = false;
		if (done) {
			// The listener is switched off while the choices are moved to the spectrum's units and
			// switched on again afterwards. Each select happens only when the chosen item differs.
			unitsListener.setEventToBeExecuted(false);
			String units = Conversion.getGeneralString(spectrum.getXAxisTitle());
			if (!waveUnitsChoice.getItem(waveUnitsChoice.getSelectedIndex()).equals(units)) waveUnitsChoice.select(units);
			units = Conversion.getGeneralString(spectrum.getYAxisTitle());
			if (!fluxUnitsChoice.getItem(fluxUnitsChoice.getSelectedIndex()).equals(units)) fluxUnitsChoice.select(units);
			unitsListener.setEventToBeExecuted(true);
		}
		else unitsButton.setEnabled(false);
	}
	// A single spectrum never enables Wave/Flux.
	waveFluxButton.setEnabled(false);
    resetButton.setEnabled(true);

    sourceInfoPanel.setVisible(true);
    pixelValuePanel.setVisible(false);
    zoomButtonsPanel.setVisible(false);
    zoomSourcesPanel.setVisible(false);
    zoomScalePanel.setVisible(true);
    displayHolder.show(true);


    if (colorBarVisible) color_bar(false);
    spectrumCanvas.repaint();
    repaint();

  }


    /**
     * Drops the frame's references to the plot, canvases, list and reader before the frame is
     * disposed. userRegistration is static, so clearing it affects every frame.
     */
    public void dispose()
    {
        // Clean up a little
		if (waveFluxPlot != null) waveFluxPlot.dispose();
		waveFluxPlot = null;
		imageCanvas = null;
		spectrumCanvas = null;
		fitsList = null;
		userRegistration = null;
		lightCurveListener = null;
		// The XMM light-curve frame is hidden and released, not disposed.
		if (mission == XMM) {
			if (lightCurveFrame != null) {
				lightCurveFrame.setVisible(false);
				lightCurveFrame = null;
			}
		}

        if (fits != null) {
            fits.nullAll();
            fits = null;
        }

        super.dispose();
    }

	/**
	 * Reads the static flag, so the answer reflects the last view switched in by any frame.
	 */
	public boolean getImageOrSpectrum() { return imageOrSpectrum; }
    public Dimension getPreferredDimension() {
        return preferredDimension;
    }
    /**
     * Always the same text, whatever setTitle was given.
     */
    public String getTitle() {
        // Gets the title of the frame...
        return "Survey Product Display Tool";
    }
    public boolean isApplication()  { return isApplication; }

    /**
     * Must run after centerPanel exists. The bar takes the same pallete as the image canvas, so
     * palette changes show in both.
     */
    private void createColorBar(){

      colorBar = new ColorBar();
      colorBar.setColorPallete(this.colorPallete);
      centerPanel.add("North",  colorBar);
    }


	/**
	 * Builds the Color card: the palette choice, the histogram equalisation checkbox, and the low
	 * and high index sliders with their read-only value fields.
	 */
	private void createColorPanel() {

      colorPanel = LPanel.createPanel(new BorderLayout());
      paletteChoice = ComponentFactory.createChoice();
      paletteChoice.add("Gray");           // 0
      paletteChoice.add("Cool");           // 1
      paletteChoice.add("Green/Red/Blue/White");           // 2
      paletteChoice.add("Heat");           // 3
      paletteChoice.add("Blue/Green/Red/Yellow");           // 4
      paletteChoice.add("Standard Gamma II");           // 5
      paletteChoice.add("Rainbow");           // 6
      paletteChoice.add("Stripped Rainbow");           // 7
	  // Heat is the default for every mission except INTEGRAL, which uses Cool. A failed select is
	  // ignored and leaves the first item chosen.
	  try{
		if (mission == ISO)
			paletteChoice.select("Heat");
		else if(mission == XMM)
			paletteChoice.select("Heat");
		else if(mission == INTEGRAL)
			paletteChoice.select("Cool");
		else paletteChoice.select("Heat");
	  }catch(java.lang.IllegalArgumentException e){}

      // Pushes the chosen palette's index (0 to 7 in the list above) to the observable.
      palleteObservable.setColorPallete(1, paletteChoice.getSelectedIndex());


	  paletteLabel     = ComponentFactory.createLabel("Color pallete:", ComponentFactory.LEFT);


	  // Sets the minimum and maximum values of the scroll bar
	  lowIndexScroll   = ComponentFactory.createScrollBar(Scrollbar.HORIZONTAL, palleteObservable.getLowColorIndex(), 1, 0, 256);
	  lowIndexScroll.setPreferredSize(new Dimension(150, 20));
	  lowIndexLabel    = ComponentFactory.createLabel("Low Index:",  ComponentFactory.LEFT);

      highIndexLabel    = ComponentFactory.createLabel("High Index:",  ComponentFactory.LEFT);
	  highIndexScroll  = ComponentFactory.createScrollBar(Scrollbar.HORIZONTAL, palleteObservable.getHighColorIndex(), 1, 0, 256);
	  highIndexScroll.setPreferredSize(new Dimension(150, 20));

      histogramEqCheck = ComponentFactory.createCheckBox("Histogram Eq.",true);

      // Read-only; the colour adjustment listener writes the values shown.
      lowIndexValue    = ComponentFactory.createTextField(5);
      lowIndexValue.setBackground(Color.white);
      lowIndexValue.setEditable(false);

      highIndexValue   = ComponentFactory.createTextField(5);
      highIndexValue.setBackground(Color.white);
      highIndexValue.setEditable(false);
	  paletteRow = LPanel.createPanel(new FlowLayout(FlowLayout.LEFT));
	  lowIndexRow   = LPanel.createPanel(new FlowLayout(FlowLayout.LEFT));
	  highIndexRow  = LPanel.createPanel(new FlowLayout(FlowLayout.LEFT));

	  paletteRow.add((Component) paletteLabel);
	  paletteRow.add((Component) paletteChoice);
	  paletteRow.add((Component) histogramEqCheck);

	  lowIndexRow.add((Component) lowIndexLabel);
	  lowIndexRow.add((Component) lowIndexScroll);
	  lowIndexRow.add((Component) lowIndexValue);

	  highIndexRow.add((Component) highIndexLabel);
	  highIndexRow.add((Component) highIndexScroll);
	  highIndexRow.add((Component) highIndexValue);

      colorPanel.add("North",  paletteRow);
      colorPanel.add("Center", lowIndexRow);
      colorPanel.add("South",  highIndexRow);
      cardPanel.add("Color", colorPanel);
    }

    /**
     * Creates the mission's buttons, all disabled until a product is shown, and lays them out in
     * two rows. It also creates cardPanel and then every card, so the fields those cards make
     * exist before createCanvases and createListeners use them.
     */
    private void createButtons() {
	  int buttonWidth = 100;

      buttonBarPanel = LPanel.createPanel(new BorderLayout());
      buttonRowTop = LPanel.createPanel(new StackLayout(0));
      buttonRowBottom = LPanel.createPanel(new StackLayout(0));

	  // Now create the buttons and their behaviour
      zoomButton   = ComponentFactory.createButton("Zoom", 1, buttonWidth);
      zoomButton.setEnabled(false);
      colorButton  = ComponentFactory.createButton("Color",  1, buttonWidth);
	  colorButton.setEnabled(false);
      coordsButton = ComponentFactory.createButton("Coords",  1, buttonWidth);
      coordsButton.setEnabled(false);

      if (mission == ISO) detectorButton = ComponentFactory.createButton("Detector", 1, buttonWidth);
      if (mission == XMM) detectorButton = ComponentFactory.createButton("Instrument", 1, buttonWidth);
      if (detectorButton != null) detectorButton.setEnabled(false);

      if (mission == ISO) rastersButton = ComponentFactory.createButton("Rasters", 1, buttonWidth);
      if (mission == ISO) rastersButton.setEnabled(false);

      // Wave and Wave/Flux are created for every mission but added to the rows only for ISO. The
      // show methods can still call setEnabled on them.
      waveButton=ComponentFactory.createButton("Wave", 1, buttonWidth);
      waveButton.setEnabled(false);
      waveFluxButton = ComponentFactory.createButton("Wave/Flux", 1, buttonWidth);
      waveFluxButton.setEnabled(false);

      if (mission == XMM) lightCurveButton = ComponentFactory.createButton("Spectra/Light", 1, buttonWidth);
      if (mission == XMM) lightCurveButton.setEnabled(false);

      if (mission == ISO) unitsButton = ComponentFactory.createButton("Units", 1, buttonWidth);
      if (mission == ISO) unitsButton.setEnabled(false);

      resetButton    = ComponentFactory.createButton("Reset", 1, buttonWidth);
      resetButton.setEnabled(false);
      // Must exist before the create methods that follow, since each adds its card here.
      cardPanel = new PanelInBox();
      cardPanel.setLayout(new CardLayout());

      buttonRowTop.add("left", (Component) zoomButton);
      buttonRowTop.add("left", (Component) colorButton);
      buttonRowTop.add("left", (Component) coordsButton);

      if (detectorButton != null) buttonRowBottom.add("left", (Component) detectorButton);
      if (mission == ISO) buttonRowBottom.add("left", (Component) waveButton);
      if (mission == ISO) buttonRowBottom.add("left", (Component) rastersButton);
      if (mission == XMM) buttonRowTop.add("left", (Component) lightCurveButton);
      if (mission == ISO) buttonRowBottom.add("left", (Component) unitsButton);
      if (mission == ISO) buttonRowBottom.add("left", (Component) waveFluxButton);
      buttonRowTop.add("left", (Component) resetButton);


      buttonBarPanel.add("North", buttonRowTop);
      buttonBarPanel.add("South", buttonRowBottom);

      sidePanel.add("North", buttonBarPanel);
	  // The buttons and cards stay hidden until update has a product to show.
	  sidePanel.show(false);
	  sidePanel.setVisible(false);
      sidePanel.add("Center", cardPanel);

      createInfoPanels();
      createZoomPanel();
      createColorPanel();
      createCoordsPanel();
      createWavePanel();
      createRasterPanel();
      createWaveFluxPanel();
      createDetectorPanel();
	  // The light-curve card and frame exist only for XMM, and the Units card only for ISO.
	  if(mission == XMM) createLightCurve();
      if (mission == ISO) createUnitsPanel();
  }
    /**
     * Builds the Coords card: RA and Dec inputs with fixed bounds, the Mark button and the
     * coordinates grid checkbox.
     */
    private void createCoordsPanel(){

      coordsPanel = LPanel.createPanel( new FlowLayout(FlowLayout.LEFT));
      raElement = new RAInElement();
      raInput   = new LabeledComp("Ra", "RA", 0 ,  raElement, ColorSet.defaultLabelColor, 0);
      raInput.setBounds(0, 0, 150, 30);

      decElement = new DecInElement();
      decInput  = new LabeledComp("Dec", "Dec", 0 , decElement, ColorSet.defaultLabelColor, 0);
      decInput.setBounds(152, 0, 160, 30);

      markButton   = ComponentFactory.createButton("Mark", 1, 45);
      coordsGridCheck  = ComponentFactory.createCheckBox("Coordinates Grid", true);

	// The grid checkbox is created checked, then set to on for XMM and off for the other missions.
	if (mission == XMM)
		coordsGridCheck.setState(true);
	else
		coordsGridCheck.setState(false);

      coordsPanel.add(raInput);
      coordsPanel.add(decInput);
      coordsPanel.add((Component) markButton);
      coordsPanel.add((Component) coordsGridCheck);

      cardPanel.add("Coords", coordsPanel);
    }

    /**
     * Builds two readout panels: one for images (RA, Dec, X, Y and flux, read-only, filled by the
     * image canvas) and one for spectra (the X and Y axis values, filled by the spectrum canvas).
     * The show methods make one visible and hide the other.
     */
    private void createPixelInfoPanel()
  {
    pixelInfoPanel = LPanel.createPanel();
    sourceInfoPanel = LPanel.createPanel();//collapsed initialy
    /* the label for the field showing the xValue */
	xAxisLabel = ComponentFactory.createLabel("X-axis:", ComponentFactory.LEFT, 70);
    wavelengthField =ComponentFactory.createTextField(15);
    wavelengthField.setBackground(Color.white);
    /* the label for the field showing the yValue */
    yAxisLabel = ComponentFactory.createLabel("Y-axis:", ComponentFactory.LEFT, 28);
    fluxField =ComponentFactory.createTextField(15);
    fluxField.setBackground(Color.white);

    sourceInfoPanel.add((Component) xAxisLabel);
    sourceInfoPanel.add((Component) wavelengthField);
    sourceInfoPanel.add((Component) yAxisLabel);
    sourceInfoPanel.add((Component) fluxField);
    sourceInfoPanel.setVisible(false);
    pixelValuePanel = LPanel.createPanel(new FlowLayout());
	raLabel = ComponentFactory.createLabel("Ra:", ComponentFactory.LEFT);

    raValue = ComponentFactory.createTextField(15);
    raValue.setBackground(Color.white);
    raValue.setEditable(false);

	decLabel = ComponentFactory.createLabel("Dec:", ComponentFactory.LEFT);

    decValue = ComponentFactory.createTextField(15);
    decValue.setBackground(Color.white);
    decValue.setEditable(false);

	xLabel = ComponentFactory.createLabel("X:", ComponentFactory.LEFT);

    xValue = ComponentFactory.createTextField(5);
    xValue.setBackground(Color.white);
    xValue.setEditable(false);

	yLabel = ComponentFactory.createLabel("Y:", ComponentFactory.LEFT);

    yValue = ComponentFactory.createTextField(5);
    yValue.setBackground(Color.white);
    yValue.setEditable(false);

	// update replaces this label's text with the product's flux units.
	fluxLabel = ComponentFactory.createLabel("Flux", ComponentFactory.LEFT);
    fluxValue = ComponentFactory.createTextField(15);
    fluxValue.setBackground(Color.white);
    fluxValue.setEditable(false);

    pixelValuePanel.add((Component) raLabel);
    pixelValuePanel.add((Component) raValue);
    pixelValuePanel.add((Component) decLabel);
    pixelValuePanel.add((Component) decValue);
    pixelValuePanel.add((Component) xLabel);
    pixelValuePanel.add((Component) xValue);
    pixelValuePanel.add((Component) yLabel);
    pixelValuePanel.add((Component) yValue);
    pixelValuePanel.add((Component) fluxLabel);
    pixelValuePanel.add((Component) fluxValue);
    pixelValuePanel.setVisible(true);

    pixelInfoPanel.add(pixelValuePanel);
    pixelInfoPanel.add(sourceInfoPanel);
    bottomPanel.add("South", pixelInfoPanel);
  }
    /**
     * Only ISO and XMM get a label, so for INTEGRAL the Detector card, choice and listener are
     * never made and stay null.
     */
    private void createDetectorPanel(){


	detectorContainer = LPanel.createPanel();

  	if (mission == ISO) {
		detectorLabel = ComponentFactory.createLabel("Detector", ComponentFactory.LEFT, 60);
		detectorContainer.setName("Detector");
	}

	if (mission == XMM) {
		detectorLabel = ComponentFactory.createLabel("Instrument", ComponentFactory.LEFT, 60);
		detectorContainer.setName("Instrument");

	}

	if (detectorLabel != null) {
		detectorListener = new DetectorActionListener();
		// The listener exists before the choice because the factory takes it when the choice is
		// built.
		detectorChoice = ComponentFactory.createMultipleChoice(detectorListener);
		detectorChoice.setEnabled(true);
		detectorChoice.setAny(false);
		detectorChoice.setMultiple(true);
		// Starts at MULTIPLE without firing the listener, the same state resetDetectorPanel
		// returns to.
		detectorChoice.selectNoEvent("MULTIPLE");
		detectorContainer.add((Component) detectorLabel);
		detectorContainer.add((Component) detectorChoice);

		cardPanel.add("Detector", detectorContainer);
	}

  }
    /**
     * Rebuilds the header rows from the loaded product. infoPanel and the three stacks are
     * cleared first, so only the rows of the product just read are shown.
     */
    private void updateInfoLabels(){



    infoPanel.removeAll();
    typePanel.removeAll();
    obsPanel.removeAll();
    extraInfoPanel.removeAll();

	if (fits.getType() != ""){
	  typeLabel = ComponentFactory.createLabel( "Survey Product type:", ComponentFactory.CENTER);
	  typeValue = ComponentFactory.createLabel( fits.getType(), ComponentFactory.CENTER);
	  typeValue.setBackground(Color.white);
	  typePanel.add("left", (Component) typeLabel);
	  typePanel.add("left", (Component) typeValue);
	}

	if (fits.getObject() != ""){
	  targetLabel = ComponentFactory.createLabel("Target name:", ComponentFactory.CENTER);
	  targetValue = ComponentFactory.createLabel(fits.getObject(), ComponentFactory.CENTER);
	  targetValue.setBackground(Color.white);
	  typePanel.add("left", (Component) targetLabel);
	  typePanel.add("left", (Component) targetValue);
	}

	if (fits.getReferenceCoordinates() != null){
	  referenceLabel = ComponentFactory.createLabel("Reference coords.:", ComponentFactory.CENTER);
	  referenceValue = ComponentFactory.createLabel(fits.getReferenceCoordinates().toString(), ComponentFactory.CENTER);
	  referenceValue.setBackground(Color.white);
	  typePanel.add("left", (Component) referenceLabel);
	  typePanel.add("left", (Component) referenceValue);
	}


	String obs = "";
	if( obsKeys != null ) {
	  obs = obsKeys.getFormattedValue();
	  // The XMM light-curve frame follows the observation being shown.
	  if (mission == XMM) lightCurveFrame.setObsKeys(obsKeys);
	}

	// The number read from the file is used first. ISO alone falls back to the formatted
	// observation key.
	if (fits.getObservationNumber() != ""){
	  obsNumberLabel = ComponentFactory.createLabel("Observation number:", ComponentFactory.CENTER);
	  obsNumberValue.setText(fits.getObservationNumber());
	  obsNumberValue.setBackground(Color.white);
	  obsPanel.add("left", (Component) obsNumberLabel);
	  obsPanel.add("left", (Component) obsNumberValue);
	} else if( mission == ISO && obs.length() != 0) {
	  obsNumberLabel = ComponentFactory.createLabel("Observation number:", ComponentFactory.CENTER);
	  obsNumberValue.setText(obs);
	  obsNumberValue.setBackground(Color.white);
	  obsPanel.add("left", (Component) obsNumberLabel);
	  obsPanel.add("left", (Component) obsNumberValue);
	}

	// The row is labelled "Filter:". A new waveValueLabel is made each time, so the wavelength
	// listener is handed the new label.
	if (fits.getWavelength() != "" ||
		 fits.isMultiWavelength() ){
	  waveAxisLabel = ComponentFactory.createLabel("Filter:", ComponentFactory.CENTER);
	  waveValueLabel = ComponentFactory.createLabel(fits.getWavelength(), ComponentFactory.CENTER);
	  waveValueLabel.setBackground(Color.white);
	  obsPanel.add("left", (Component) waveAxisLabel);
	  obsPanel.add("left", (Component) waveValueLabel);
	  wavelengthListener.setWaveValueLabel(waveValueLabel);
	}

    String aot="";

	// The exposure, instrument, AOT and filter rows are added only when a single file (or no list)
	// was loaded.
	if( fitsList == null || (fitsList != null && fitsList.size() == 1)){

        if( mission == XMM && obsKeys != null ) {

          // For XMM the exposure number comes from the observation key's "expno" field and not
          // from the file.
          String expno = (String) obsKeys.getFieldValue( "expno" );
          if( expno != null ) {
            exposureLabel = ComponentFactory.createLabel("Exposure number:", ComponentFactory.CENTER);
            exposureValue.setText( expno );
            exposureValue.setBackground(Color.white);
            extraInfoPanel.add("left", (Component) exposureLabel);
            extraInfoPanel.add("left", (Component) exposureValue);
          }
        }

        if( fits.getInstrument() != null ) {

          if ( mission == XMM) {
	          instrumentLabel = ComponentFactory.createLabel  ("Instrument:", ComponentFactory.CENTER);
              // XMM keeps the instrumentValue label shared with the light-curve frame and only
              // changes its text. The ISO branch below replaces the label with a new one instead.
              instrumentValue.setText(fits.getInstrument());
              instrumentValue.setBackground(Color.white);
              extraInfoPanel.add("left", (Component) instrumentLabel);
              extraInfoPanel.add("left", (Component) instrumentValue);
          }
  		else if (mission == ISO) {
              // The AOT value is used first and the observation mode is the fallback; aotFound is set
              // only for a non-empty value, which keeps substring(0,1) below in range.
              boolean aotFound=false;


              if (fits.getAOT() != null){
                if (!fits.getAOT().equals("")){
                  aot = fits.getAOT();
                  aotFound=true;
                }
              }



              if (!aotFound)
                if (fits.getObsMode() != null){
                  if (!fits.getObsMode().equals("")){
                    aot  = fits.getObsMode();
                    aotFound = true;
                  }

                }

              if (aotFound){


                  if (fits.getInstrument() != null){
                    if (fits.getInstrument().equals("CAM")){
                       // For CAM, an AOT not starting with "C" is shown as "CAM//". For example,
                       // "S01" becomes "CAM//", while "C01" is kept.
                       if (!aot.substring(0,1).equals("C")){
                          aot  = "CAM//";
                       }
                    }
                 }
                instrumentLabel = ComponentFactory.createLabel  ("AOT:", ComponentFactory.CENTER);
                instrumentValue = ComponentFactory.createLabel(aot, ComponentFactory.LEFT);
                instrumentValue.setBackground(Color.white);
                extraInfoPanel.add("left", (Component) instrumentLabel);
                extraInfoPanel.add("left", (Component) instrumentValue);
             }
          }
        }



        if (fits.getFilter() != ""){
          filterLabel = ComponentFactory.createLabel("Filter:", ComponentFactory.CENTER);
          filterValue = ComponentFactory.createLabel(fits.getFilter(), ComponentFactory.LEFT);
          filterValue.setBackground(Color.white);
          extraInfoPanel.add("left", (Component) filterLabel);
          extraInfoPanel.add("left", (Component) filterValue);
        }
      }

	// showRasterMap later writes to pointsValue and linesValue, which are created only here.
	if (fits.isRasterMap()){
	  pointsLabel = ComponentFactory.createLabel("Number of points (M):", ComponentFactory.CENTER);
	  pointsValue = ComponentFactory.createLabel(String.valueOf(fits.getNumberOfPoints()), ComponentFactory.CENTER);
	  pointsValue.setBackground(Color.white);

	  linesLabel = ComponentFactory.createLabel("Number of lines (N):",ComponentFactory.CENTER);
	  linesValue = ComponentFactory.createLabel(String.valueOf(fits.getNumberOfLines()),ComponentFactory.CENTER);
	  linesValue.setBackground(Color.white);

	  extraInfoPanel.add("left", (Component) pointsLabel);
	  extraInfoPanel.add("left", (Component) pointsValue);
	  extraInfoPanel.add("left", (Component) linesLabel);
	  extraInfoPanel.add("left", (Component) linesValue);
	}



	infoPanel.add("North", typePanel);
	infoPanel.add("Center", obsPanel);
	infoPanel.add("South", extraInfoPanel);
	// The rows were rebuilt, so the panel is laid out again.
	infoPanel.invalidate();
	infoPanel.repaint();
	infoPanel.doLayout();
	infoPanel.validate();

  }
    /**
     * The frame shares the three value labels created as fields, so the header text
     * updateInfoLabels writes is what it shows. It stays hidden until the light-curve control
     * opens it.
     */
    private void createLightCurve() {

     createLightCurvePanel();
     lightCurveFrame = new LightCurveFrame("Light Curve/Spectrum generation");
     lightCurveFrame.setObsnoValueLabel(obsNumberValue);
     lightCurveFrame.setExposureValueLabel(exposureValue);
     lightCurveFrame.setInstrumentValueLabel(instrumentValue);
	 lightCurveFrame.setVisible(false);
  }
    private void createLightCurvePanel() {
     lightCurvePanel = LPanel.createPanel();
     cardPanel.add("LightCurve", lightCurvePanel);
  }
    private void createMenus() {

      // Each item gets a label and a key name for the factory.
      newItem      = ComponentFactory.createMenuItem("New", "VK_N");
      // Menu items are initally disabled
      newItem.setEnabled(false);
      viewHeaderItem = ComponentFactory.createMenuItem("View FITS header", "VK_H");
      openItem     = ComponentFactory.createMenuItem("Open", "VK_O");
      saveItem     = ComponentFactory.createMenuItem("Save", "VK_S");
      separatorItem1 = ComponentFactory.createMenuItem("-");
      printItem      = ComponentFactory.createMenuItem("Print", "VK_P");
      separatorItem2 = ComponentFactory.createMenuItem("-");
      exitItem         = ComponentFactory.createMenuItem("Exit", "VK_Q");

      fileMenu     = ComponentFactory.createMenu("File");
      fileMenu.add(viewHeaderItem);
      fileMenu.add(openItem);
      fileMenu.add(saveItem);
      fileMenu.add(printItem);

      fileMenu.add(exitItem);

    cutItem      = ComponentFactory.createMenuItem("Cut", "VK_X");
    cutItem.setEnabled(false);
    copyItem     =  ComponentFactory.createMenuItem("Copy", "VK_C");
    copyItem.setEnabled(false);

    pasteItem    = ComponentFactory.createMenuItem("Paste", "VK_V");
    pasteItem.setEnabled(false);


    editMenu = ComponentFactory.createMenu("Edit");
    editMenu.add(cutItem);
    editMenu.add(copyItem);
    editMenu.add(pasteItem);



    aboutMenuItem = ComponentFactory.createMenuItem("About...");

    helpMenu = ComponentFactory.createMenu("Help");

    helpMenu.add(aboutMenuItem);

    menuBar = ComponentFactory.createMenuBar();
    menuBar.add(fileMenu);
    menuBar.add(helpMenu);
    menuBar.setHelpMenu(helpMenu);

    // From JDK 1.3 on the menu bar is placed inside a panel
	if(Config.javaVersionAsFloat() >= 1.30f)  {

		menuPanel = LPanel.createPanel( new StackLayout(0));
		menuPanel.add("Fill", (Component)menuBar);
		/* Add to the Top Level (Composite SWING component) */
		controlsPanel.add("North", menuPanel);
	    	}
	    	else{
	    		setMenuBar((MenuBar) menuBar);
	    }

  }
    /**
     * The Raster choice stays empty until showRasterMap fills it with the points of a raster map.
     */
    private void createRasterPanel(){

      rasterPanel = LPanel.createPanel();
      rasterChoice = ComponentFactory.createChoice();
      rasterChoice.setFont( this.getFont() );
      rasterLabel = ComponentFactory.createLabel("Raster point:", ComponentFactory.LEFT, 74);
      rasterPanel.add((Component) rasterChoice);
      rasterPanel.add((Component) rasterLabel);
      cardPanel.add("Raster", rasterPanel);
    }

    /**
     * Creates the image canvas, wired to the readout fields, and the spectrum canvas for this
     * mission, wired to the range fields. Each goes in its own scroll pane, and the image pane is
     * placed, hidden, in displayHolder.
     */
    private void createCanvases(){

    imageCanvas = new ImageCanvas(this.colorPallete, this.zoom);
    imageCanvas.addColorObserver(this.colorPallete);
    imageCanvas.setBackground(Color.white);
    imageCanvas.setDecValueLabel(this.decValue);
    imageCanvas.setRaValueLabel(this.raValue);
    imageCanvas.setValuePixelLabel(this.fluxValue);
    imageCanvas.setXPixelValueLabel(this.xValue);
    imageCanvas.setYPixelValueLabel(this.yValue);
    imageCanvas.setWaveFluxButton(this.plotButton);
    imageCanvas.setSourceText(this.sourceTextField);

    spectrumCanvas = new SpectrumCanvas(mission);


	// The marker list is read from the class's "marker.txt" resource. If that fails, only a line
	// is printed and the spectrum canvas has no markers.
	try{
		PrivilegeManager.enablePrivilege("UniversalPropertyRead");

		spectrumCanvas.setMarkers(new Markers(SPDisplayTool.class.getResourceAsStream("marker.txt") ));
	}catch(Exception e){
		System.out.println("Failed to create Marker URL!");
	}
    // 800 minus twice each side inset: with the 2-pixel insets that gives 792 by 348.
    spectrumCanvas.setSize(800- 2*insets.left-2*insets.right, 348);

    spectrumCanvas.setBackground(Color.white);


    spectrumCanvas.setWavelengthValueLabel(this.wavelengthField);
    spectrumCanvas.setFluxValueLabel(this.fluxField);
	spectrumCanvas.setWavelengthMinTextField(this.wavelengthMinField); //used for manual scaling
	spectrumCanvas.setFluxMinTextField(this.fluxMinField);
	spectrumCanvas.setWavelengthMaxTextField(this.wavelengthMaxField);
	spectrumCanvas.setFluxMaxTextField(this.fluxMaxField);

    imageScroll    =  ComponentFactory.createScrollPane(null, ComponentFactory.VERTICAL_SCROLLBAR_AS_NEEDED,  ComponentFactory.HORIZONTAL_SCROLLBAR_AS_NEEDED);

	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	int dimY = 550;
	// Leaves 300 pixels for the rest of the frame on short screens. For example, a 768-pixel
	// screen gives dimY 468, so the pane is 456 high and not 538.
	if ( dimY + 300 > screenSize.height ) dimY = screenSize.height - 300;

 	imageScroll.setSize(800 - insets.left - insets.right, dimY - 12 );

    // Holds the same size as the image scroll pane, which getPreferredDimension returns.
    preferredDimension = new Dimension(800 - insets.left - insets.right, dimY - 12);

    imageScroll.setDoubleBuffered(true);
    imageScroll.addComponentToScroll(imageCanvas);
    imageCanvas.setScrollPanel(imageScroll);


    spectrumScroll  =  ComponentFactory.createScrollPane(null, ComponentFactory.VERTICAL_SCROLLBAR_AS_NEEDED,  ComponentFactory.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    imageScroll.setSize(800- insets.left-insets.right, dimY - 12);

    spectrumScroll.setDoubleBuffered(true);
    spectrumScroll.addComponentToScroll(spectrumCanvas);

    displayHolder = LPanel.createPanel();
    displayHolder.setLayout(new BorderLayout());
    displayHolder.add("Center", (Component) imageScroll);
    // Hidden until the first product is shown. show methods swap its child and show it again.
    displayHolder.show(false);

    centerPanel.add("Center", displayHolder);

    imageOrSpectrum = true;

	// pause for one second
	try { Thread.sleep(1000); } catch(Exception e){ e.printStackTrace();}
  }
    /**
     * The status area sits at the South of the frame. Each load, read and error step replaces its
     * text, and most listeners receive it to report into.
     */
    private void createStatusArea(){
      statusArea    =  ComponentFactory.createTextArea("Applet running", 2, 60);
      statusArea.setEditable(false);
      statusArea.setBackColor(Color.white);
      statusPanel = LPanel.createPanel(new BorderLayout());
      statusPanel.add("Center", (Component) statusArea);
      add("South", statusPanel);
    }

    /**
     * displaySpectrum selects items by the strings Conversion.getGeneralString returns, so these
     * entries are the only units it can select.
     */
    private void createUnitsPanel(){

      unitsPanel = LPanel.createPanel();

      waveUnitsLabel = ComponentFactory.createLabel("WaveLength Units:", ComponentFactory.LEFT, 120);
      waveUnitsLabel.setBackground(ColorSet.defaultLabelColor);
      waveUnitsChoice=ComponentFactory.createChoice();
      waveUnitsChoice.add("m");
      waveUnitsChoice.add("\u00B5m");
      waveUnitsChoice.add("Angstroms");
      waveUnitsChoice.add("cm");
      waveUnitsChoice.add("Hz");
      waveUnitsChoice.add("cm^-1");


      fluxUnitsLabel = ComponentFactory.createLabel("Flux Units:      ", ComponentFactory.LEFT,120);
      fluxUnitsLabel.setBackground(ColorSet.defaultLabelColor);
      fluxUnitsChoice=ComponentFactory.createChoice();
      fluxUnitsChoice.add("Jy");
      fluxUnitsChoice.add("MJy");
      fluxUnitsChoice.add("W/cm2/\u00B5m");
      fluxUnitsChoice.add("W/m2/\u00B5m");
      fluxUnitsChoice.add("erg/s/cm2/\u00B5m");
      fluxUnitsChoice.add("erg/s/m2/\u00B5m");

      unitsPanel.add((Component) waveUnitsLabel);
      unitsPanel.add((Component) waveUnitsChoice);
	  unitsPanel.add((Component) fluxUnitsLabel);
      unitsPanel.add((Component) fluxUnitsChoice);
      cardPanel.add("Units",unitsPanel);

  }
	/**
	 * plotButton is created disabled and is also handed to the image canvas in createCanvases,
	 * which is why this card must be built first.
	 */
	private void createWaveFluxPanel() {

      waveFluxPanel = LPanel.createPanel();

	  plotButton   =  ComponentFactory.createButton("Plot", 1, 50);
      plotButton.setEnabled(false);
	  penColorChoice = ComponentFactory.createChoice();
      penColorChoice.add("White");
      penColorChoice.add("Black");
      penColorChoice.add("Blue");
      penColorChoice.add("Red");
      penColorChoice.add("Yellow");

	  waveFluxPanel.add(new LabeledComp("Pen Color", "Pen Color", 0, (Component) penColorChoice, ColorSet.defaultLabelColor, 0 ));

	  waveFluxPanel.add(new LabeledComp("Wave vs. Flux", "Wave vs. Flux", 0, (Component) plotButton, ColorSet.defaultLabelColor, 0 ));

	  waveFluxPlot = new WaveFluxPlot();
	  cardPanel.add("WaveFlux", waveFluxPanel);
	}
    /**
     * waveAxisLabel is assigned here and again in updateInfoLabels, so the field ends up holding
     * the header row's label.
     */
    private void createWavePanel(){
    	wavePanel = LPanel.createPanel();
    	wavelengthChoice = ComponentFactory.createChoice();
    	wavelengthChoice.setFont( this.getFont() );
    	waveAxisLabel = ComponentFactory.createLabel("X-axis:", ComponentFactory.LEFT, 74);
    	wavePanel.add((Component) wavelengthChoice);
    	wavePanel.add((Component) waveAxisLabel);
    	cardPanel.add("Wave", wavePanel);
    }
    /**
     * Builds the Zoom card: In, Out, Centre and the grid checkbox for images, the source display
     * row for XMM, and the X and Y min/max fields with their zoom buttons for spectra. The show
     * methods set which of these rows is visible.
     */
    private void createZoomPanel(){

		String label = null;

    	zoomPanel = LPanel.createPanel(new BorderLayout());
    	zoomButtonsPanel = LPanel.createPanel(new StackLayout(0));
    	zoomSourcesPanel = LPanel.createPanel(new StackLayout(0));

    	zoomInButton  = ComponentFactory.createButton("In", 1, 100);
    	zoomOutButton = ComponentFactory.createButton("Out", 1, 100);
    	zoomCentreButton = ComponentFactory.createButton("Centre", 1, 100);

    	gridCheck       = ComponentFactory.createCheckBox("Coordinates Grid", true);

    	showSourcesCheck= ComponentFactory.createCheckBox("Show Sources", true);
    	sourceTextField =ComponentFactory.createTextField(60);
    	sourceTextField.setEditable(false);
    	sourceTextField.setBackground(Color.white);
    	// Toggling the checkbox switches the source overlay on the image canvas directly, without
    	// going through the zoom listener.
    	showSourcesCheck.addActionListener(new ActionListener()
    		{
    		public void actionPerformed(ActionEvent e)
    			{ imageCanvas.setSourceDisplay(showSourcesCheck.getState()); }
    		});

	if (mission == XMM) {
		gridCheck.setState(true);
		showSourcesCheck.setState(true);
	} else
		gridCheck.setState(false);


    	zoomButtonsPanel.add("left", (Component) zoomInButton);
    	zoomButtonsPanel.add("left", (Component) zoomOutButton);
    	zoomButtonsPanel.add("left", (Component) zoomCentreButton);
	    // INTEGRAL gets no grid checkbox on the zoom card, though the checkbox still exists for
	    // the listeners.
	    if (mission != INTEGRAL) zoomButtonsPanel.add("left", (Component) gridCheck);
    	if (mission == XMM) {
	    	zoomSourcesPanel.add("left", (Component) showSourcesCheck);
	    	zoomSourcesPanel.add("left", (Component) sourceTextField);
    	}

    	zoomButtonsPanel.setVisible(true);
    	zoomSourcesPanel.setVisible(true);

    	zoomScalePanel = LPanel.createPanel(new BorderLayout());

    	fluxMinField = ComponentFactory.createTextField(10);
	fluxMinField.setBackground(Color.white);
	Container yMinPanel=LPanel.createPanel(new StackLayout(0));
	yMinPanel.add((Component)fluxMinField);

    	label="Y min.";
    	// Each field is wrapped in a small panel and then in a LabeledInput; the variable is
    	// reused for the labelled wrapper.
    	yMinPanel = new LabeledInput(label,label,null,ColorSet.defaultLabelColor, yMinPanel);

    	wavelengthMinField = ComponentFactory.createTextField(10);
	wavelengthMinField.setBackground(Color.white);
	Container xMinPanel=LPanel.createPanel(new StackLayout(0));
	xMinPanel.add((Component)wavelengthMinField);
	label="X min.";
    	xMinPanel = new LabeledInput(label,label,null,ColorSet.defaultLabelColor, xMinPanel);

	wavelengthMaxField = ComponentFactory.createTextField(10);
	wavelengthMaxField.setBackground(Color.white);
	Container xMaxPanel=LPanel.createPanel(new StackLayout(0));
	xMaxPanel.add((Component)wavelengthMaxField);
	label="X max.";
    	xMaxPanel = new LabeledInput(label,label,null,ColorSet.defaultLabelColor, xMaxPanel);

	fluxMaxField = ComponentFactory.createTextField(10);
	fluxMaxField.setBackground(Color.white);
	Container yMaxPanel=LPanel.createPanel(new StackLayout(0));
	yMaxPanel.add((Component)fluxMaxField);
	label="Y max.";
    	yMaxPanel = new LabeledInput(label,label,null,ColorSet.defaultLabelColor, yMaxPanel);

	wavelengthScaleButton   =  ComponentFactory.createButton("X-Zoom", 1, 45);
	fluxScaleButton   =  ComponentFactory.createButton("Y-Zoom", 1, 45);

	zoomXPanel = LPanel.createPanel(new StackLayout(0));
    	zoomYPanel = LPanel.createPanel(new StackLayout(0));


	/* Add the X-Axis */
	zoomXPanel.add(xMinPanel);
	zoomXPanel.add(xMaxPanel);
	zoomXPanel.add((Component)wavelengthScaleButton);
	/* Add the Y-Axis */
	zoomYPanel.add(yMinPanel);
	zoomYPanel.add(yMaxPanel);
	zoomYPanel.add((Component)fluxScaleButton);


	zoomScalePanel.add("North",zoomXPanel);
    	zoomScalePanel.add("Center", zoomYPanel);

    	zoomPanel.add("North",  zoomButtonsPanel);
    	zoomPanel.add("Center", zoomSourcesPanel);
    	zoomPanel.add("South",  zoomScalePanel);

    	cardPanel.add("Zoom", zoomPanel);
    }

	/**
	 * Returns the list of FITS items to display, or null when nothing can be shown; in that case
	 * the status area says why. It resets the view, reads from the server, separates out the
	 * source vectors for the image canvas and checks that every remaining element is a FITS item
	 * with an acceptable status.
	 */
	private Vector loadProduct() {

        String obs = null;
        ServerRequest serverRequest = null;

        // With no observation it returns at once, leaving the view and status untouched.
        if( obsKeys == null ) {
            return null;
        }

        serverRequest = new ServerRequest();

        // The detector choice is kept as the user left it across this reset.
        resetForNewProduct();


        obs = obsKeys.getFormattedValue();

        // Read the Survey Product for the supplied observation number
        String obsNumber = obs.substring( 0, obs.length()-1 );
        statusArea.setText( "Loading Survey Product for observation number " + obsNumber+ ".");

        setCursor(Cursor.WAIT_CURSOR);

			sourceList	= new Vector();
			fitsList=null;
			try {
				if (field != null) fitsList =  (Vector) serverRequest.readFits(obsKeys, field);
				else fitsList =  (Vector) serverRequest.readFits(obsKeys );
                if (mission == XMM){
                  // For XMM, a list of two or more whose first element is an ObsKeys carries the
                  // key to use; it replaces obsKeys and is taken out of the list.
                  if (fitsList != null && fitsList.size() > 1){
                     if (fitsList.elementAt(0) instanceof ObsKeys) {
                        obsKeys = (ObsKeys)fitsList.elementAt(0);
                        fitsList.removeElementAt(0);
                     }
                  }
                }

			}
			catch (IOException e) {
				e.printStackTrace();
				setCursor(Cursor.DEFAULT_CURSOR);
				statusArea.setText(e.getMessage());
				return null;
			}
			setCursor(Cursor.DEFAULT_CURSOR);

			if (fitsList == null) {
				statusArea.setText("Survey Product for observation number " + obsNumber + " can not be loaded.");
				return null;
			} else if (fitsList.size() < 1) {
				statusArea.setText("Survey Product for observation number " + obsNumber + " can not be loaded.");
				return null;
			}
			// Every Vector element is a source list and is copied to sourceList in order.
			for (int i = 0; i < fitsList.size(); i++){
				if (fitsList.elementAt(i) instanceof Vector) sourceList.addElement(fitsList.elementAt(i));
			}
			// With no source vectors, or an empty first one, Show Sources is disabled and the
			// source text field is removed from the zoom card.
			if (sourceList == null || sourceList.size() == 0 || ((Vector)sourceList.firstElement()).size() == 0){
				showSourcesCheck.setEnabled(false);
				zoomSourcesPanel.remove((Component) sourceTextField);
			}
			imageCanvas.setSourceInfo(sourceList);

			for (int i = 0; i < fitsList.size(); i++) {
				// Stepping i back after a removal re-examines the slot the next element moved
				// into. For example, [A, V1, V2, B] loses V1 and then V2, not just V1.
				if (fitsList.elementAt(i) instanceof Vector) fitsList.removeElementAt(i--);
			}
			for (int i = 0; i < fitsList.size(); i++) {
				try {
					// Any element that is not a FITS item is taken to be an exception from the
					// server, and its message becomes the status.
					if (!(fitsList.elementAt(i) instanceof FITSInterface)) {
						statusArea.setText(((Exception)fitsList.elementAt(i)).getMessage());
						return null;
					}
				}
				catch (ArrayIndexOutOfBoundsException e) {
					statusArea.setText("Survey Product for observation number " + obsNumber + " can not be loaded.");
					return null;
				}
				// Each item's status text is shown in turn, so the last item's text stays. A
				// severity of 4 on any item stops the load with null.
				statusArea.setText(((FITSInterface)fitsList.elementAt(i)).getStatus().getText());
				if (fitsList.elementAt(i) instanceof FITSInterface) {
					if (((FITSInterface)fitsList.elementAt(i)).getStatus().getSeverity() == 4) return null;
				}
			}

    return fitsList;
  }


    // Main is only used for the stand alone Survey Product Display Tool
    public static void main(String[] args) {

        // Set before the frame is built so the constructor creates the Open dialog.
        isApplication = true;

        try {
            new SPDisplayTool();
        }
        catch (Throwable e) {
            System.err.println(e);
            e.printStackTrace();
            System.exit(1);
        }
    }
	/**
	 * Under Java 2 the validate is queued on the event dispatch thread with invokeLater; otherwise
	 * it runs on the calling thread.
	 */
	public void packMainFrame() {

        // Under Java 2 validate later on the event dispatch thread
        if (Config.isJava2()) {
			SwingUtilities.invokeLater(new Runnable() {
	            public void run()
                {
					validate();
				}
			});
        }
        else {
            validate();
        }
    }

    /**
     * Prints the image or spectrum currently displayed.
     */
    public void print()
    {

		// Everything but the display is hidden first, so only the image or spectrum is on screen
		// while it prints.
		hideAllComponents();
		Component printed = (Component) imageScroll;

		// displayHolder's first child tells which view is shown. For an image, the canvas itself
		// is printed, and the frame grows to its full virtual size plus 300 pixels each way.
		if (displayHolder.getComponent(0) ==  imageScroll) {
			printed = imageCanvas;
			this.resize(imageCanvas.getVirtualDimension().width + 300,
                        imageCanvas.getVirtualDimension().height + 300);
		}

		if( displayHolder.getComponent(0) == spectrumScroll ) {
			printed = (Component) spectrumScroll;
		}

		validate();

        PrintClass.print(printed, this);

		// Puts the hidden components and menu bar back and returns the frame to 800x850.
		showAllComponents();
    }

    /**
     * Creates every listener, gives it the widgets it reads or changes, and registers it on its
     * sources. It must run after every create method, and the mission checks match the widgets
     * that exist for each mission.
     */
    private void createListeners()
    {
		// Coordinates
		this.coordsListener  = new CoordinatesActionListener(this.statusArea);
		this.coordsListener.setRaInElement( raElement);
		this.coordsListener.setDecInElement(decElement);
		this.coordsListener.setSearchButton(markButton);
        this.coordsListener.setImageCanvas(this.imageCanvas);
		this.coordsListener.setZoomGrid(gridCheck, coordsGridCheck);
		// File Menu listener....
    	this.fileMenuListener = new FileMenuActionListener(this, this.statusArea);
		this.fileMenuListener.setFileMenuExit(exitItem);
		this.fileMenuListener.setFileMenuHead(viewHeaderItem);
		this.fileMenuListener.setFileMenuOpen(openItem);
		this.fileMenuListener.setFileMenuPrint(printItem);
		this.fileMenuListener.setOpenFileDialog(openFileDialog);
		this.fileMenuListener.setFileMenuSave(saveItem);
		// Zoom
		zoomListener = new ZoomActionListener(zoom);
		zoomListener.setZoomInButton(zoomInButton);
		zoomListener.setZoomOutButton(zoomOutButton);
		zoomListener.setZoomCentreButton(zoomCentreButton);
		zoomListener.setZoomGrid(gridCheck, coordsGridCheck);
		zoomListener.setImageCanvas(imageCanvas);
		zoomListener.setWavelengthScaleButton(wavelengthScaleButton);
		zoomListener.setFluxScaleButton(fluxScaleButton);
		zoomListener.setWavelengthMinTextField(wavelengthMinField);
		zoomListener.setWavelengthMaxTextField(wavelengthMaxField);
		zoomListener.setFluxMinTextField (fluxMinField);
		zoomListener.setFluxMaxTextField (fluxMaxField);
		zoomListener.setSpectrumCanvas(spectrumCanvas);
		// ColorItemListener
		this.colorItemListener = new ColorItemListener(this.colorPallete, palleteObservable);
		colorItemListener.setColorChooser(paletteChoice);
		colorItemListener.setColorHEqCheckbox(histogramEqCheck);
		// ColorAdjustmentListener
		this.colorAdjustListener = new ColorAdjustmentListener(this.palleteObservable, mission);
		colorAdjustListener.setColorHighIndexSlider(highIndexScroll);
		colorAdjustListener.setColorLowIndexSlider(lowIndexScroll);
		colorAdjustListener.setColorHighIndexValueLabel(highIndexValue);
		colorAdjustListener.setColorLowIndexValueLabel(lowIndexValue);
		// DetectorActionListener
		if (this.detectorListener != null) {
			this.detectorListener.setSpectrumCanvas(spectrumCanvas);
			this.detectorListener.setDetectorChooser(detectorChoice);
		}
		// ControlActionListener
		controlListener = new ControlActionListener();
		controlListener.setControlsInnerPanel(cardPanel, mission);
		controlListener.setColorButton(colorButton);
		controlListener.setColorPalleteObservable(palleteObservable);
		controlListener.setColorPanel(colorPanel);
		controlListener.setCoordinatesButton(coordsButton);
		controlListener.setCoordinatesPanel(coordsPanel);
		controlListener.setDetectorButton(detectorButton);
		controlListener.setDetectorPanel(detectorContainer);
		controlListener.setWaveFluxButton(waveFluxButton);
		controlListener.setWaveFluxPanel(waveFluxPanel);
		// For missions other than XMM these are passed as null, since the light-curve widgets were
		// never created.
		controlListener.setLightCurveButton(this.lightCurveButton);
		controlListener.setLightCurvePanel(lightCurvePanel);
		controlListener.setLightCurveFrame(lightCurveFrame);
		controlListener.setUnitsButton(this.unitsButton);
		controlListener.setUnitsPanel(unitsPanel);
		controlListener.setStatus(this.statusArea);
		controlListener.setResetButton(this.resetButton);
		controlListener.setRasterPanel(this.rasterPanel);
		controlListener.setRasterButton(this.rastersButton);
		controlListener.setWavelengthButton(this.waveButton);
		controlListener.setWavelengthPanel(this.wavePanel);
		controlListener.setWaveFluxPanel(this.waveFluxPanel);
		controlListener.setZoom(this.zoom);
		controlListener.setZoomButton(this.zoomButton);
		controlListener.setZoomPanel(this.zoomPanel);
		controlListener.setParent(this);
		controlListener.setImageCanvas(this.imageCanvas);
		controlListener.setSpectrumCanvas(spectrumCanvas);
		// About
    	this.aboutListener = new AboutActionListener(this, this);
		// Rasters, Units, Wave
		this.rasterListener = new RasterItemListener(rasterChoice, statusArea);
		rasterListener.setSpectrumCanvas(spectrumCanvas);
		rasterListener.setDetectorChoice(detectorChoice);
		wavelengthListener = new WavelengthItemListener(wavelengthChoice, statusArea);
		wavelengthListener.setImageCanvas(imageCanvas);
    	wavelengthListener.setWaveValueLabel(this.waveValueLabel);
		waveFluxListener = new WaveFluxActionListener(this, this.statusArea, penColorChoice);
		waveFluxListener.setImageCanvas(imageCanvas);
		waveFluxListener.setWaveFluxPlot(waveFluxPlot);
		// Action and Item Listeners to be added...
    	zoomButton.addActionListener(controlListener);
    	colorButton.addActionListener(controlListener);
    	coordsButton.addActionListener(controlListener);
    	if (mission == ISO) rastersButton.addActionListener(controlListener);
    	if (mission == XMM) lightCurveButton.addActionListener(controlListener);
    	if (mission == ISO) unitsButton.addActionListener(controlListener);
    	if (mission == XMM || mission == ISO) {
	    	waveFluxButton.addActionListener(controlListener);
	    	waveButton.addActionListener(controlListener);
    	}
    	resetButton.addActionListener(controlListener);
    	if (detectorButton != null) detectorButton.addActionListener(controlListener);
    	zoomInButton.addActionListener(zoomListener);
    	zoomOutButton.addActionListener(zoomListener);
    	zoomCentreButton.addActionListener(zoomListener);
		// The two grid checkboxes go to different listeners, but both listeners are given the
		// pair.
		gridCheck.addActionListener(zoomListener);
		coordsGridCheck.addActionListener(coordsListener);
		wavelengthScaleButton.addActionListener(zoomListener);
		fluxScaleButton.addActionListener(zoomListener);
		histogramEqCheck.addItemListener(colorItemListener);
    	paletteChoice.addItemListener(colorItemListener);
    	lowIndexScroll.addAdjustmentListener(colorAdjustListener);
    	highIndexScroll.addAdjustmentListener(colorAdjustListener);
		markButton.addActionListener(coordsListener);
		rasterChoice.addItemListener(rasterListener);
		wavelengthChoice.addItemListener(wavelengthListener);
		plotButton.addActionListener(waveFluxListener);
		penColorChoice.addItemListener(waveFluxListener);
    	viewHeaderItem.addActionListener(this.fileMenuListener);
		openItem.addActionListener(this.fileMenuListener);
		exitItem.addActionListener(this.fileMenuListener);
		aboutMenuItem.addActionListener(this.aboutListener);
		saveItem.addActionListener(this.fileMenuListener);
		printItem.addActionListener(this.fileMenuListener);
		if(mission == XMM){
			lightCurveFrame.setImageCanvas(imageCanvas);
			lightCurveFrame.setControlActionListener(controlListener);
		}
		// Only ISO gets a units listener, matching the mission checks in displaySpectrum and
		// resetUnitsPanel.
		if (mission == ISO){
      		unitsListener=new UnitsListener();
			unitsListener.setSPDisplayTool(this);
			unitsListener.setWaveUnitsChoice(waveUnitsChoice);
			unitsListener.setFluxUnitsChoice(fluxUnitsChoice);
			waveUnitsChoice.addItemListener(unitsListener);
			fluxUnitsChoice.addItemListener(unitsListener);
      	}
	}
	/**
	 * Hides every top-level child except displayHolder and detaches an AWT menu bar (the Swing one
	 * sits in menuPanel and is hidden with it); showAllComponents reverses this.
	 */
	private void hideAllComponents() {
		// Components are hidden, not removed, so showAllComponents can show them again in place.
		int i;

		for (i = 0; i < this.getComponentCount(); i++) {

			if (!this.getComponent(i).equals(displayHolder))
                this.getComponent(i).hide();
		}
        if (menuBar instanceof MenuBar) remove((MenuBar) menuBar);
	}
    /**
     * Also called by resetForNewProduct before each new product. The zoom, every card and the
     * control listener are reset first; then the mission's default palette and histogram equalisation are
     * put back and pushed to the observable.
     */
    public void reset()
	{

     // Resets the zoom, then each card in turn. The detector card is skipped during the reset done
     // for a new product.
     if (zoom != null) zoom.reset();

	 resetZoomPanel();
     resetColorPanel();
     resetCoordinatesPanel();
     if (detectorResetEnabled) resetDetectorPanel();
     resetWavePanel();
     resetRasterPanel();

	 if(mission == XMM) lightCurveFrame.resetLightCurvePanel();

     controlListener.reset();


     // restore defaults...
	 try{
	  // Same mission default as createColorPanel: Cool for INTEGRAL and Heat for the others.
	  if (mission == ISO) paletteChoice.select("Heat");
	  else if(mission == XMM) paletteChoice.select("Heat");
	  else if(mission == INTEGRAL) paletteChoice.select("Cool");
	  else paletteChoice.select("Heat");
	 }catch(java.lang.IllegalArgumentException e){}


     // Histogram equalisation is turned back on and both settings are pushed to the observable.
     histogramEqCheck.setState(true);
     palleteObservable.setHistogramEq(1, histogramEqCheck.getState());
     palleteObservable.setColorPallete(1, paletteChoice.getSelectedIndex());

    }

    /**
     * Called before each new product, by loadProduct and File > Open: the view is reset with the
     * detector reset suppressed, then the flag is restored for normal resets.
     */
    public void resetForNewProduct() {
        // The flag is static, so this is seen by reset in whichever frame runs it.
        detectorResetEnabled = false;
        reset();
        detectorResetEnabled = true;
    }

    /**
     * Moves the checkbox and sliders to the observable's current values and selects the mission's
     * default palette. The value fields show the indices with a leading space, such as " 0".
     */
    public void resetColorPanel(){

	histogramEqCheck.setState(palleteObservable.isHistogramEq());
	lowIndexScroll.setValue(palleteObservable.getLowColorIndex());
	highIndexScroll.setValue(palleteObservable.getHighColorIndex());
	if (mission == ISO) paletteChoice.select("Heat");
      else if (mission == XMM) paletteChoice.select("Heat");
	else if(mission == INTEGRAL) paletteChoice.select("Cool");
	else  paletteChoice.select("Heat");

	palleteObservable.setColorPallete(1, paletteChoice.getSelectedIndex());
	lowIndexValue.setText(new StringBuffer(" ").append(palleteObservable.getLowColorIndex()).toString() );
	highIndexValue.setText(new StringBuffer(" ").append(palleteObservable.getHighColorIndex()).toString());
	// For XMM with a product loaded, the value fields and the listener's bounds use the image's
	// minimum and maximum in place of the colour indices, as showImage does.
	if(mission == XMM && fits != null){
	
		highIndexValue.setText(new Integer(fits.getImageMax().intValue()).toString());
		lowIndexValue.setText(new  Integer(fits.getImageMin().intValue()).toString());
		colorAdjustListener.setMaximum(fits.getImageMax().intValue());
		colorAdjustListener.setMinimum(fits.getImageMin().intValue());
	}

  }

    /**
     * Empties the RA and Dec inputs used by the Mark button.
     */
    public void resetCoordinatesPanel(){

	// reset all text fields to default values...
	raElement.clear();
	decElement.clear();
    }

    /**
     * Runs from reset unless resetForNewProduct has suppressed it.
     */
    public void resetDetectorPanel(){

      // Chosen without firing an event; every detector is shown again, as MULTIPLE with none
      // chosen reads. INTEGRAL has no Detector choice.
      if (detectorChoice != null) this.detectorChoice.selectNoEvent("MULTIPLE");
      // Clears the canvas's detector selection, so every detector of the spectrum is drawn again.
      spectrumCanvas.setDetectors(null);

  }

    /**
     * After this, loadProduct returns null until displayObservation supplies a new key.
     */
    public void resetObsno(){
      obsKeys = null;
    }

    /**
     * Goes back to the first raster point when the choice has any; an empty choice is left alone.
     */
    public void resetRasterPanel(){
      try{
	    	if(rasterChoice.getItemCount() > 0) rasterChoice.select(0);
		}
		catch (IllegalArgumentException e) {;}
		
	   rasterChoice.setFont(this.getFont());

    }

    /**
     * Restores the units saved by displaySpectrum for ISO, with the units listener switched off
     * around the two selects. Nothing happens if either unit was not recognised.
     */
    public void resetUnitsPanel(){
		if (mission == ISO && savedWaveUnits != null && savedFluxUnits != null) {
			unitsListener.setEventToBeExecuted(false);
			waveUnitsChoice.select(savedWaveUnits);
			fluxUnitsChoice.select(savedFluxUnits);
			unitsListener.setEventToBeExecuted(true);
		}
    }

    public void resetWavePanel(){
      try{
	   if(wavelengthChoice.getItemCount() > 0)  wavelengthChoice.select(0);
	   }
		catch (IllegalArgumentException e) {;}
	    wavelengthChoice.setFont(this.getFont());

    }

    /**
     * The empty string clears all four axis range fields.
     */
    public void resetZoomPanel(){
		String zoomText = new String();
		wavelengthMinField.setText(zoomText);
		wavelengthMaxField.setText(zoomText);
		fluxMinField.setText(zoomText);
		fluxMaxField.setText(zoomText);
	}

    // Loads and displays the observation in a background thread
    public void run() {
        try {
            display(loadProduct());
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }


	/**
	 * Sets the static help window shared by every frame, which showPrintWarning uses.
	 */
	public void setHelpFrame(HelpWindow helpWindow) {

      this.helpWindow = helpWindow;

    }

	/**
	 * Only XMM keeps the registration. A user with ID "GUEST" is stored but not passed on to the
	 * control listener or the light-curve frame.
	 */
	public void setUserRegistration(UserRegistration userRegistration) {
           if(mission == XMM){
		this.userRegistration = userRegistration;

		if (this.userRegistration != null) {

    			if (!this.userRegistration.getUserID().equals("GUEST")){
      				controlListener.setUserRegistration(userRegistration );
      				if (this.lightCurveFrame != null)
                        this.lightCurveFrame.setUserRegistration(userRegistration);
	    		}
		}
	  }
	}

    /**
     * Every time the frame is shown it is moved to 50,50; the constructor shows it twice.
     */
    public void setVisible(boolean visible)
    {
        // Place the frame near the top left corner of the screen
        if( visible ) {
            setLocation( 50, 50 );
        }
        super.setVisible(visible);
    }


	/**
	 * Static, so the first caller from any frame opens the print help section and later calls do
	 * nothing.
	 */
	public static void showPrintWarning() {
		if (!printWarningShown) {
			printWarningShown = true;
			helpWindow.displaySection("Print Warning");
			helpWindow.show();
		}
	}

    /* Called when the Fits reader has finished */
    public void update(Observable o, Object arg){

      setCursor(Cursor.DEFAULT_CURSOR);

      if (arg != null) {statusArea.setText(((Exception)arg).getMessage()); return;}
	    if (fits.isRead()){

		statusArea.setText("Applet Running.");
		// A unit of "Primary Array" is shown as blank. For example, "Jy" gives "Flux[ Jy ]:",
		// while "Primary Array" gives "Flux[  ]:".
		String unit = fits.getFluxUnits().equals("Primary Array") ? "" : fits.getFluxUnits();

		waveFluxPlot.setFluxUnits(fits.getFluxUnits());

		fluxLabel.setText(new StringBuffer("Flux[ ").append(unit).append(" ]:").toString());

		fileMenuListener.setFitsList(fitsList);
		fileMenuListener.setFits(fits);

		// Runs before the show methods because showImage reads the instrument label and
		// showRasterMap writes the points and lines labels it creates.
		updateInfoLabels();
		if (zoom != null) zoom.reset();
		// Replays a press of the Zoom button through the control listener after the zoom has been
		// reset.
		controlListener.actionPerformed(new ActionEvent(zoomButton, 0, ""));
		if (fits.isImage()) {
			if (!fits.isMultiWavelength()) {
			zoomPanel.setVisible(true);
			showImage();
			}
			else showMultiWavelength();
		}
		else if (fits.isSpectrum()) {
			// Spectra go to displaySpectrum when single and to showRasterMap when they form a
			// raster map.
			if (!fits.isRasterMap()) displaySpectrum();
			else showRasterMap();
		}
		else {
			// A product that is neither image nor spectrum leaves the buttons and cards hidden.
			statusArea.setText("Cannot interprete Survey Product for observation number " + obsKeys.getFormattedValue());
		  	return;
		}

		sidePanel.show(true);
		sidePanel.setVisible(true);

		// A failure while filling the sources is reported in the status area and does not stop the
		// display.
		try{imageCanvas.fillSources();}
		catch(Exception e){ statusArea.setText(e.getMessage()); e.printStackTrace(); }
		this.resize(800, 850);
		this.validate();

	    }else statusArea.setText(new StringBuffer("Cannot read Survey Product for observation number ").append(obsKeys.getFormattedValue()).toString());



    }
}
