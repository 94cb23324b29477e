/*
 * Picks the mouse cursor for the editor canvas and the help keys for the track panels. The choice
 * rests on the tool number in a DoubleParameter (0 Smart, 1 Trim, 2 Grab, 3 Selection) plus alt,
 * selection-only and trim-mode state. The constructor listens to that parameter and to the track
 * list, so a change to either recomputes everything through updateCursor. suspend freezes updates
 * until resume, which recomputes. Cursors and their images are built once into static maps keyed
 * by cursor type, and createCursorImage composes preview images from them.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ralbedor.Wavelette;

public final class ToolCursorManager implements ParameterListener, ChangeListener {

	public static final String[] toolNames = {"Smart", "Trim", "Grab", "Selection"};
	public static final String[] toolClassNames = {"SmartTool", "TrimTool", "GrabTool", "SelectionTool"};
	/**
	 * Cursor type last chosen through setActiveTool; copied into savedTool unless suspended.
	 */
	private int selectedTool = 0;
	public int activeToolType; // The currently active tool.
	
	/**
	 * Cursor type shown while the Smart tool is active.
	 */
	private int savedTool = 0;
	public int cursorType = 0;
	/**
	 * Cursor type last applied to the canvas; both it and cursorType start at 0, so a first update
	 * that also yields 0 sets no cursor.
	 */
	private int lastCursorType = 0;
	private boolean altHeld = false;
	private CDEditor.EditorCanvas cursorTarget;
	public DoubleParameter toolHost;
	private boolean suspended = false;
	/**
	 * trimMode holds the requested mode; cursorMode is the copy trimCursorType reads, refreshed
	 * only when not suspended or on resume.
	 */
	public int trimMode = 0;
	public int cursorMode = 0;
	public ComponentHelp cursorRegistry;
	public AutomationFrame project;
	
	public ToolCursorManager(DoubleParameter toolHost, CDEditor v, AutomationFrame project, ComponentHelp cursorRegistry) {
		this.cursorRegistry = cursorRegistry;
		this.project = project;
		cursorTarget = v.canvas;
		(this.toolHost = toolHost).addListener(this);
		activeToolType = toolHost.asInt(0L);
		// Computes the initial cursor and help keys.
		parameterChanged(null);
		Wavelette.trackList.addListener(this);
	}
	
	/**
	 * toolNo is used directly as a cursor type. It is always recorded and clears selection-only
	 * mode, but the canvas changes at once only when not suspended and the Smart tool is active.
	 */
	public final void setActiveTool(int toolNo) {
		selectedTool = toolNo;
		selectionOnly = false;
		if (suspended) return;
		savedTool = selectedTool;
		// Smart tool
		if (toolHost.getValue(0L) == 0) {
			cursorTarget.setCursor(cursorFor(toolNo));
			lastCursorType = toolNo;
		}
	}
	public final void setAltHeld(boolean b) {
		altHeld = b;
		updateCursor();
	}
	private boolean selectionOnly;
	public final void setSelectionOnly(boolean b) {
		selectionOnly = b;
		updateCursor();
	}
	
	/**
	 * While suspended, setActiveTool and setTrimMode only record their values and updateCursor
	 * returns at once.
	 */
	public final void suspend() {
		suspended = true;
		activeToolType = toolHost.asInt(0L);
		cursorMode = trimMode;
		savedTool = selectedTool;
		
	}
	/**
	 * Copies the values recorded during suspension into cursorMode and savedTool, then recomputes
	 * the cursor.
	 */
	public final void resume() {
		suspended = false;
		cursorMode = trimMode;
		savedTool = selectedTool;
		parameterChanged(null);
	}
	
	public final void setTrimMode(int mode) {
		trimMode = mode;
		if (suspended) return;
		cursorMode = trimMode;
		// Trim tool
		if (toolHost.getValue(0L) == 1 && !altHeld) {
			cursorType = trimCursorType();
			cursorTarget.setCursor(cursorFor(cursorType));
			lastCursorType = cursorType;
		}
	}
	/**
	 * Maps cursorMode to a cursor type: 1 gives 4, 2 gives 5, and anything else gives 1.
	 */
	private int trimCursorType() {
		if (cursorMode == 1)
			return 4; // left trim cursor
		if (cursorMode == 2)
			return 5; // right trim cursor
		return 1; // beam cursor
	}

	public final void parameterChanged(ParameterChangeEvent pce) {
		updateCursor();
	}
	
	public final void stateChanged(ChangeEvent ce) {
		updateCursor();
	}
	
	/**
	 * Selection-only mode overrides the tool and shows the beam. Otherwise Smart uses savedTool.
	 * Trim uses the horizontal beam with alt, or else the trim-mode cursor. Grab uses cross hairs
	 * with alt, or else the hand. Selection uses the beam. For example, tool 2 with alt held gives
	 * cursor type 2 and help key "GrabTool".
	 */
	private void updateCursor() {
		if (suspended) return;
		String name = null;
		Cursor cursor;
		if (selectionOnly) {
			cursorType = 1;
			cursor = cursorFor(cursorType);
			name = "SelectionTool";
		} else {
			switch (activeToolType = toolHost.asInt(0L)) {
			case 0:
				cursorType = savedTool;
				cursor = cursorFor(cursorType);
				name = "SmartTool";
				break;
			case 1:
				if (altHeld) {
					cursorType = 3;
					cursor = cursorFor(cursorType);
				} else {
					cursorType = trimCursorType();
					cursor = cursorFor(cursorType);
				}
				name = "TrimTool";
				break;
			case 2:
				if (altHeld) {
					cursorType = 2;
					cursor = cursorFor(cursorType);
				} else {
					cursorType = 6;
					cursor = cursorFor(cursorType);
				}
				name = "GrabTool";
				break;
			case 3:
				cursorType = 1;
				cursor = cursorFor(cursorType);
				name = "SelectionTool";
				break;
			// An unknown tool leaves cursorType and name as they were, so no help keys are set and
			// the default cursor is applied only if cursorType differs from lastCursorType.
			default:
				System.out.println("Unknown activeToolType: " + activeToolType);
				cursor = Cursor.getDefaultCursor();
				break;
			}
		}
		// Each track panel gets the tool's help key, with "Auto" appended when its display's
		// effectIndex is 0 or more, for example "TrimToolAuto".
		if ((name != null) && project.panels.trackPanels != null) {
			Vector panels = project.panels.trackPanels;
			for (int i = 0; i < panels.size(); i++) {
				TrackCanvas tc;
				String key = (tc = ((TrackPanel2)panels.get(i)).trackDisplay).effectIndex.getValue(0L) >= 0 ?
						name + "Auto" : name;
				cursorRegistry.addHelpKey(tc, key);
			}
		}
		if (lastCursorType == cursorType) return;
		lastCursorType = cursorType;
		cursorTarget.setCursor(cursor);
	}
	public static TreeMap cursorMap = null;
	public static TreeMap cursorImages = null;
	/**
	 * Builds both maps on the first call; later calls return at once because cursorMap is set.
	 * Images use the toolkit's best size for a 15 by 15 request, and the hot spot is at the
	 * centre: a 32 by 32 best size gives hotpoint (16, 16).
	 */
	private static void initCursors() {
		if (cursorMap != null) return;
		cursorMap = new TreeMap();
		cursorImages = new TreeMap();

		final Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension bd = tk.getBestCursorSize(15, 15);
		int width = bd.width;
		int mid = bd.width / 2;
		int end = bd.height;
		int ac = bd.height / 2;
		Point hotpoint = new Point(mid, ac);
		BufferedImage bufImg;
		Graphics bufImgG;

		// Add Null cursor:
		cursorImages.put(new Integer(-1),
			bufImg = new BufferedImage(bd.width, bd.height, BufferedImage.TYPE_INT_ARGB));

		// Create normal beam cursor
		cursorImages.put(new Integer(1),
			bufImg = new BufferedImage(bd.width, bd.height, BufferedImage.TYPE_INT_ARGB));
		bufImgG = bufImg.getGraphics();
		bufImgG.setColor(Color.WHITE);
		// Black centre line with white lines on either side, so the beam shows on both light and
		// dark backgrounds.
		bufImgG.drawLine(mid - 1, 0, mid - 1, end);
		bufImgG.drawLine(mid + 1, 0, mid + 1, end);
		bufImgG.setColor(Color.BLACK);
		bufImgG.drawLine(mid, 0, mid, end);
		
		// Create cross hairs cursor.
		cursorImages.put(new Integer(2),
			bufImg = new BufferedImage(bd.width, bd.height, BufferedImage.TYPE_INT_ARGB));
		bufImgG = bufImg.getGraphics();
		bufImgG.setColor(Color.WHITE);
		bufImgG.drawLine(mid - 1, 0, mid - 1, ac - 2);
		bufImgG.drawLine(mid - 1, ac + 2, mid - 1, end);
		bufImgG.drawLine(mid + 1, 0, mid + 1, ac);
		bufImgG.drawLine(mid + 1, ac + 2, mid + 1, end);
		bufImgG.drawLine(0, ac - 1, mid - 2, ac - 1);
		bufImgG.drawLine(mid + 2, ac - 1, width, ac - 1);
		bufImgG.drawLine(0, ac + 1, mid - 2, ac + 1);
		bufImgG.drawLine(mid + 2, ac + 1, width, ac + 1);
		bufImgG.setColor(Color.BLACK);
		bufImgG.drawLine(mid, 0, mid, ac - 2);
		bufImgG.drawLine(mid, ac + 2, mid, end);
		bufImgG.drawLine(0, ac, mid - 2, ac);
		bufImgG.drawLine(mid + 2, ac, width, ac);
		
		// Create normal right trim cursor
		cursorImages.put(new Integer(5),
			bufImg = new BufferedImage(bd.width, bd.height, BufferedImage.TYPE_INT_ARGB));
		bufImgG = bufImg.getGraphics();
		bufImgG.setColor(Color.WHITE);
		bufImgG.drawLine(0, 0, mid, 0);
		bufImgG.drawLine(0, end - 1, mid, end - 1);
		bufImgG.drawLine(0, 2, mid - 1, 2);
		bufImgG.drawLine(0, end - 3, mid - 1, end - 3);
		bufImgG.drawLine(mid - 1, 0, mid - 1, end);
		bufImgG.drawLine(mid + 1, 0, mid + 1, end);
		bufImgG.setColor(Color.BLACK);
		bufImgG.drawLine(mid, 1, mid, end - 2);
		bufImgG.drawLine(0, 1, mid - 1, 1);
		bufImgG.drawLine(0, end - 2, mid - 1, end - 2);
		
		
		// Create normal left trim cursor
		cursorImages.put(new Integer(4),
			bufImg = new BufferedImage(bd.width, bd.height, BufferedImage.TYPE_INT_ARGB));
		bufImgG = bufImg.getGraphics();
		bufImgG.setColor(Color.WHITE);
		bufImgG.drawLine(mid, 0, width, 0);
		bufImgG.drawLine(mid, end - 1, width, end - 1);
		bufImgG.drawLine(mid, 2, width, 2);
		bufImgG.drawLine(mid, end - 3, width, end - 3);
		bufImgG.drawLine(mid - 1, 0, mid - 1, end);
		bufImgG.drawLine(mid + 1, 0, mid + 1, end);
		bufImgG.setColor(Color.BLACK);
		bufImgG.drawLine(mid, 1, mid, end - 2);
		bufImgG.drawLine(mid, 1, width, 1);
		bufImgG.drawLine(mid, end - 2, width, end - 2);
		
		// Create horizontal beam cursor
		cursorImages.put(new Integer(3),
				bufImg = new BufferedImage(bd.width, bd.height, BufferedImage.TYPE_INT_ARGB));
			bufImgG = bufImg.getGraphics();
			bufImgG.setColor(Color.WHITE);
			bufImgG.drawLine(0, ac - 1, width, ac - 1);
			bufImgG.drawLine(0, ac + 1, width, ac + 1);
			bufImgG.setColor(Color.BLACK);
			bufImgG.drawLine(0, ac, width, ac);

		// The hand gets an icon image for previews, while the on-screen cursor is the platform's
		// predefined hand.
		cursorImages.put(new Integer(6),
		     Wavelette.loadIcon("cursors/hand.gif", "Hand Cursor").getImage());
		cursorMap.put(new Integer(6),
			Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			
		// Drawn images become cursors only when the toolkit supports more than one cursor colour;
		// otherwise types 1 to 5 map to predefined cursors. Type -1 has an image but never a
		// cursor.
		if (tk.getMaximumCursorColors() > 1) {
			Image cursorImg;
			int[] cursors = {1, 2, 5, 4, 3};
			String[] names = {"Beam", "Cross Hairs", "Right Trim", "Left Trim", "Horizontal Beam"};
			for (int i = 0; i < cursors.length; i++) {
				Integer c = new Integer(cursors[i]);
				cursorImg = (Image) cursorImages.get(c);
				cursorMap.put(c,
					     tk.createCustomCursor(cursorImg,
								   hotpoint, names[i]));
			}
		} else {
			// We have a monochrome screen:
			System.out.println("WARNING: System does not support custom cursors.");

			cursorMap.put(new Integer(1),
				Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			cursorMap.put(new Integer(2),
				Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			cursorMap.put(new Integer(5),
				Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			cursorMap.put(new Integer(4),
				Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
			cursorMap.put(new Integer(3),
				Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));

		}
	}

	/**
	 * Returns null for a type with no cursor entry, such as 0 or -1.
	 */
	private static Cursor cursorFor(int cursorType) {
		initCursors();
		return (Cursor)cursorMap.get(new Integer(cursorType));
	}
	private static Image cursorImageFor(int cursorType) {
		initCursors();
		return (Image)cursorImages.get(new Integer(cursorType));
	}
	/**
	 * Returns a tool icon, a 2-pixel gap, then the tool's cursor image. Tool 3 repeats the beam.
	 * Tool 1 overlays the type 5 and type 4 trim images one pixel left and right, beside the
	 * horizontal beam. Tool 2 pairs the hand with cross hairs. Any other tool, Smart included,
	 * gives null.
	 */
	public static Image createCursorImage(int toolType) {
		initCursors();
		Image cursorImage, multIcon;
                BufferedImage bufImg;
                Graphics bufImgG;
		switch (toolType) {
		case 3:
			cursorImage = multIcon = cursorImageFor(1);
			break;
		case 1:
			{
				Image left = cursorImageFor(5);
				Image right = cursorImageFor(4);
				bufImg = new BufferedImage(left.getWidth(null), left.getHeight(null), BufferedImage.TYPE_INT_ARGB);
				bufImgG = bufImg.getGraphics();
				bufImgG.drawImage(left, - 1, 0, null);
				bufImgG.drawImage(right, 1, 0, null);
				multIcon = bufImg;
				cursorImage = cursorImageFor(3);
				break;
			}
		case 2:
			multIcon = cursorImageFor(6);
			cursorImage = cursorImageFor(2);
			break;
		default:
			return null;
		}
		// Width is both widths plus the gap, so two 32-pixel images give 66; height is the taller
		// of the two.
		bufImg = new BufferedImage(multIcon.getWidth(null) + cursorImage.getWidth(null) + 2, Math.max(multIcon.getHeight(null), cursorImage.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
		bufImg.getGraphics().drawImage(multIcon, 0, 0, null);
		bufImg.getGraphics().drawImage(cursorImage, multIcon.getWidth(null) + 2, 0, null);
		return bufImg;
	}
}
