/*
 * Captures how a window looks, namely the selected track, per-track mini state, height,
 * magnification and automation view, and a time range, so it can be saved as XML and reapplied
 * later as a shortcut action. It is built either from a live window or from a View element, toXml
 * writes the same element back, and actionPerformed pushes each recorded part onto a window. Each
 * part is optional: a null map, or a start or end of -1, means it was not recorded and is left
 * untouched when applied.
 */
package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.KeyStroke;

import org.jdom.Element;

import ralbedor.Wavelette;

/**
 * Stored view of a window: selected track, track states and time range.
 */
public final class ViewSettings extends ShortcutAction {
	private String name;

	// recorded from a window or read from XML
	public WeakHashMap miniStates;
	/**
	 * Weak maps keyed by Track2, so an entry disappears once its track is otherwise unreachable.
	 */
	public WeakHashMap trackHeights;
	public WeakHashMap trackMagnifications;
	public WeakHashMap automationViews;
	/**
	 * Null together with showTracks true means several tracks were shown, and it is written as
	 * ShowMultipleTracks.
	 */
	public Track2 singleTrack;
	public boolean showTracks = false;
	/**
	 * -1 means no range was recorded, and both ends must be set for the range to be applied.
	 */
	public long start = -1;
	public long end = -1;

	public KeyStroke keyStroke = null;

	/**
	 * Create a new View object from a current window and a name.
	 */
	public ViewSettings(String name, BaseWindow window, boolean showTracks,
			boolean heights, boolean magnifications, boolean range,
			boolean automation, KeyStroke keyStroke) {
		super(4);

		this.name = name;
		this.keyStroke = keyStroke;
		this.showTracks = showTracks;

		// Selection and mini states are taken together, and only when showTracks is requested.
		if (showTracks) {
			singleTrack = window.getSelectedTrack();
			miniStates = window.getMiniStates();
		}

		// Only an AutomationFrame has the panels that supply heights, magnifications, range and
		// automation views; for other windows these stay unset, and a warning is printed if any
		// was asked for.
		if (window instanceof AutomationFrame) {
			AutomationFrame wadlWindow = (AutomationFrame) window;

			if (heights) trackHeights = wadlWindow.panels.getTrackHeights();
			if (magnifications) this.trackMagnifications = wadlWindow.panels.getTrackMagnifications();
			if (range) {
				this.start = wadlWindow.panels.getStart();
				this.end = wadlWindow.panels.getEnd();
			}
			if (automation) {
				automationViews = wadlWindow.panels.getAutomationViews();
			}
		}
		else if (heights || magnifications || range || automation) {
			System.out.println("WARNING: attempt to record EditWindow Features in Non-Edit Window. Ignoring.");
		}
	}

	public ViewSettings(Element e, String name, KeyStroke keyStroke)
			throws UserError {
		super(4);

		this.name = name;
		this.keyStroke = keyStroke;

		// The view's name comes from the argument, not from a Name child.
		if (!e.getName().equals("View")) throw new UserError(53,
				"Non-View Element passed to View");

		Element se;
		if ((se = e.getChild("ShowSingleTrack")) != null) {
			String trackName = se.getText();
			showTracks = true;
			// A name that matches no track leaves singleTrack null, which is then handled like a
			// multiple-track view.
			if (trackName != null) {
				singleTrack = Wavelette.trackList.findTrack(trackName);
			}
		}
		if ((se = e.getChild("ShowMultipleTracks")) != null) {
			showTracks = true;
		}
		if ((se = e.getChild("TrackMiniStates")) != null) {
			Iterator ti = se.getChildren("Track").iterator();

			miniStates = new WeakHashMap();
			while (ti.hasNext()) {
				Element trackElement = (Element) ti.next();

				String trackName = trackElement.getChildText("Name");
				// Only the presence of a Mini child counts; toXml writes Normal otherwise, which
				// reads back as false.
				boolean mini = (trackElement.getChildText("Mini") != null);

				Track2 t;
				if (trackName != null) {
					// Entries for track names not found in the track list are dropped without
					// error.
					if ((t = Wavelette.trackList.findTrack(trackName)) != null) {
						miniStates.put(t, new Boolean(mini));
					}
				}
			}
		}

		// Any unparsable height, magnification, effect index, start or end aborts the whole load
		// with UserError 53; mini states are parsed before this and need no numbers.
		try {
			if ((se = e.getChild("TrackHeights")) != null) {
				Iterator ti = se.getChildren("Track").iterator();

				trackHeights = new WeakHashMap();
				while (ti.hasNext()) {
					Element trackElement = (Element) ti.next();

					String trackName = trackElement.getChildText("Name");
					int height = Integer.parseInt(trackElement.getChildText("Height"));

					Track2 t;
					if (trackName != null) {
						if ((t = Wavelette.trackList.findTrack(trackName)) != null) {
							trackHeights.put(t, new Integer(height));
						}
					}
				}
			}

			if ((se = e.getChild("TrackMagnifications")) != null) {
				Iterator ti = se.getChildren("Track").iterator();

				trackMagnifications = new WeakHashMap();
				while (ti.hasNext()) {
					Element trackElement = (Element) ti.next();

					String trackName = trackElement.getChildText("Name");
					double magnification = Double.parseDouble(trackElement
							.getChildText("Magnification"));

					Track2 t;
					if (trackName != null) {
						if ((t = Wavelette.trackList.findTrack(trackName)) != null) {
							trackMagnifications.put(t, new Double(
									magnification));
						}
					}
				}
			}
			if ((se = e.getChild("TrackAutomationViews")) != null) {
				Iterator ti = se.getChildren("Track").iterator();

				automationViews = new AutomationViewMap();
				while (ti.hasNext()) {
					Element trackElement = (Element) ti.next();

					String trackName = trackElement.getChildText("Name");
					int effectIndex = Integer.parseInt(trackElement
							.getChildText("AutomationEffectIndex"));

					Track2 t;

					if (trackName != null) {
						if ((t = Wavelette.trackList.findTrack(trackName)) != null) {
							automationViews.put(t, new Integer(effectIndex));
						}
					}
				}
			}

			if ((se = e.getChild("Start")) != null) {
				start = Long.parseLong(se.getText());
			}

			if ((se = e.getChild("End")) != null) {
				end = Long.parseLong(se.getText());
			}

		} catch (NumberFormatException e2) {
			throw new UserError(53,
					"Mis-formatted number in view memory location.");
		}
	}

	public final void actionPerformed(ActionEvent e) {
		// Prefers the main window, then the first BaseWindow in the set, and opens a new
		// AutomationFrame only if there is none.
		Window w = Wavelette.getMainWindow();
		BaseWindow wind = null;
		if (w instanceof BaseWindow) {
			wind = (BaseWindow) w;
		}
		else {
			Set windows = BaseWindow.getAllWindows();
			Iterator wl = windows.iterator();
			while (wl.hasNext()) {
				wind = (BaseWindow) wl.next();
				break;
			}
			if (wind == null)
				wind = new AutomationFrame(true, Wavelette.session);
		}
		wind.show();
		wind.toFront();

		if (showTracks) {
			// Applied even when singleTrack is null, which is how a multiple-track view is
			// restored.
			wind.setSelectedTrack(singleTrack);
		}
		if (miniStates != null) {
			wind.setMiniStates(miniStates);
		}
		if (wind instanceof AutomationFrame) {
			AutomationFrame wadlWind = (AutomationFrame) wind;
			if (trackHeights != null)
				wadlWind.panels.setTrackHeights(trackHeights);
			if (trackMagnifications != null)
				wadlWind.panels
						.setTrackMagnifications(trackMagnifications);
			if (automationViews != null)
				wadlWind.panels.setAutomationViews(automationViews);

			// A range is applied only when both ends are known, although toXml writes Start and
			// End independently.
			if (start != -1 && end != -1)
				wadlWind.panels.setRange(start, end);
		}
	}

	public final String getLabel() {
		return name;
	}

	public final void setLabel(String s) {
		name = s;
	}

	public final KeyStroke getKeyStroke() {
		return keyStroke;
	}
	public final void setKeyStroke(KeyStroke key) {
		this.keyStroke = key;
	}
    
	/**
	 * Writes Name, an optional key stroke, the track-selection flag and one child per recorded
	 * map, each a list of Track elements holding Name and a value, then Start and End if set; the
	 * XML constructor reads the same layout.
	 */
	public final Element toXml() {
		Element e = new Element("View");

		e.addContent(new Element("Name").setText(name));
        if (keyStroke != null)
            e.addContent(keyStrokeToElement(keyStroke));
	
		if (showTracks) {
			// A null singleTrack writes an empty ShowMultipleTracks element, so reading back
			// restores showTracks without a track.
			if (singleTrack != null) {
				e.addContent(new Element("ShowSingleTrack")
						.setText(singleTrack.name));
			}
			else {
				e.addContent(new Element("ShowMultipleTracks"));
			}
		}

		if (trackHeights != null) {
			Element te = new Element("TrackHeights");

			Iterator ti = ListenerList.iteratorFor(trackHeights);
			while (ti.hasNext()) {
				Track2 t = (Track2) ti.next();

				Element trackElement = new Element("Track");
				trackElement.addContent(new Element("Name").setText(t.name));
				trackElement.addContent(new Element("Height").setText(((Integer) trackHeights.get(t))
						.toString()));
				te.addContent(trackElement);
			}
			e.addContent(te);
		}

		if (trackMagnifications != null) {
			Element te = new Element("TrackMagnifications");

			Iterator ti = ListenerList.iteratorFor(trackMagnifications);
			while (ti.hasNext()) {
				Track2 t = (Track2) ti.next();

				Element trackElement = new Element("Track");
				trackElement.addContent(new Element("Name").setText(t.name));
				trackElement.addContent(new Element("Magnification").setText(
						((Double) trackMagnifications.get(t)).toString()));
				te.addContent(trackElement);
			}
			e.addContent(te);
		}

		if (automationViews != null) {
			Element te = new Element("TrackAutomationViews");

			Iterator ti = ListenerList.iteratorFor(automationViews);
			while (ti.hasNext()) {
				Track2 t = (Track2) ti.next();

				Element trackElement = new Element("Track");
				trackElement.addContent(new Element("Name").setText(t.name));
				trackElement.addContent(new Element("AutomationEffectIndex")
						.setText(((Integer) automationViews.get(t)).toString()));
				te.addContent(trackElement);
			}
			e.addContent(te);
		}

		if (miniStates != null) {
			Element te = new Element("TrackMiniStates");

			Iterator ti = ListenerList.iteratorFor(miniStates);
			while (ti.hasNext()) {
				Track2 t = (Track2) ti.next();

				Element trackElement = new Element("Track");
				trackElement.addContent(new Element("Name").setText(t.name));
				if (((Boolean) miniStates.get(t)).booleanValue()) {
					trackElement.addContent(new Element("Mini"));
				}
				else {
					trackElement.addContent(new Element("Normal"));
				}
				te.addContent(trackElement);
			}
			e.addContent(te);
		}
		if (start != -1) {
			e.addContent(new Element("Start").setText(String.valueOf(start)));
		}

		if (end != -1) {
			e.addContent(new Element("End").setText(String.valueOf(end)));
		}

		return e;
	}

	/**
	 * True when tracks are shown or mini states were recorded, even if the mini map is empty.
	 */
	public final boolean hasTracks() {
		if (!showTracks && miniStates == null) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Empty maps count as absent here, unlike hasTracks, which only checks mini states for null.
	 */
	public final boolean hasTrackHeights() {
		return trackHeights != null && trackHeights.size() > 0;
	}

	public final boolean hasTrackMagnifications() {
		return trackMagnifications != null && trackMagnifications.size() > 0;
	}

	public final boolean hasStartAndEnd() {
		return start != -1 && end != -1;
	}

	public final boolean hasAutomationViews() {
		return automationViews != null && automationViews.size() > 0;
	}

	/**
	 * Returns start alone, which is -1 when no range was recorded.
	 */
	public final long getPosition() {
		return start;
	}

	/**
	 * -1 only when neither end is set; start 1000 and end 5000 give 4000.
	 */
	public final long getDuration() {
		return (start == -1 && end == -1) ? -1 : end - start;
	}
}
