/*
 * Creates track views that the user can drag along the track list to reorder tracks. Each view is
 * mapped to its track. mousePressed marks the dragged view, mouseDragged finds the neighbouring
 * drop target from screen positions and autoscrolls the pane, and mouseReleased posts a reorder
 * edit and clears the drag state. The handler also reads its highlight color from the color
 * preferences, and its rename dialog repeats until it gets a usable name.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.Properties;
import java.util.WeakHashMap;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import ralbedor.Wavelette;

public final class TrackDragHandler
implements MouseListener, MouseMotionListener, Configurable {
		
	public final BaseWindow owner;
	
	/**
	 * Maps each view built by createTrack or createTrackSized to its track, and weak keys let
	 * discarded views drop out. Press, drag and release all find their tracks through this map.
	 */
	public final WeakHashMap trackByComponent = new WeakHashMap();

		public final boolean vertical;
		/**
		 * Static, so it is shared by every handler, and each call to visit overwrites it.
		 */
		public static Color highlightColor;
		public final TransportSession session;

	public TrackDragHandler(
	final BaseWindow owner,
	final TransportSession session,
	final JScrollPane scrollPane,
	final ScrollRepeater scroller,
	final boolean vertical) {
		this.session = session;
		this.vertical = vertical;
		this.owner = owner;
		this.scrollPane = scrollPane;
		this.autoScroller = scroller;
		
		// Calling visit here sets highlightColor from the current preferences before any drag can
		// start.
		final ColorConfig config = TransportSession.getPreferences();
		config.addConfigurable(this);
		visit(config);
	}
	
	/**
	 * A view becomes draggable only by getting this handler as its mouse and motion listener and
	 * by being entered in trackByComponent.
	 */
	public final LookPanel createTrack(final Track2 track, final int look) {
		final LookPanel v = new Track2.TrackView(track, look, vertical);
		v.addMouseListener(this);
		v.addMouseMotionListener(this);
		
		trackByComponent.put(v, track);
		return v;
	}
	
	public final LookPanel createTrackSized(final Track2 track, final int displayMode, final int look) {
		final LookPanel v = new Track2.TrackView(track, displayMode, look, vertical);
		v.addMouseListener(this);
		v.addMouseMotionListener(this);
		
		trackByComponent.put(v, track);
		return v;
	}
	
	/**
	 * Unlike createTrack, this makes a horizontal view with no listeners that is not registered,
	 * so it cannot be dragged.
	 */
	public final static LookPanel newTrackComponent(Track2 track, int look) {
		return new Track2.TrackView(track, look, false);
	}

	// data used for the duration of a mouse drag
	public Track2 draggedTrack = null;
	/**
	 * When both drop targets are set, release uses dropAfterTrack.
	 */
	public Track2 dropAfterTrack = null;
	public Track2 dropBeforeTrack = null;
	public Track2.TrackView draggedComponent = null;
	/**
	 * Holds the dragged view's color from before the press, so release can restore it.
	 */
	public Color originalForeground = Color.BLACK;

	public final JScrollPane scrollPane;
	public ScrollRepeater autoScroller;

	/**
	 * A rename edit is posted only for a changed name that no other track uses, is not "main" and
	 * is not empty. Cancelling or keeping the same name ends the method with no edit.
	 */
	public static void renameTrack(final Component dialogParent, final Track2 track) {
		String input = null;
		while (input == null) {
			input = (String) OptionPane.showInputDialog(
							dialogParent,
							("New name for track \"" + track.name + "\":"),
							"Rename Track",
							3,
							null,
							null,
							track.name);
			if (input == null)
				return;
			// This check comes before the in-use check, which would otherwise find this same track
			// under its own name.
			if (input.equals(track.name))
				return;
			
			if (Wavelette.trackList.findTrack(input) != null) {
				OptionPane.showIndexedDialog(
					dialogParent,
					"Sorry, that name is in use by another Track.",
					"Name In Use",
					2);
				// Clearing input keeps the loop running and reopens the dialog with the current
				// name filled in.
				input = null;
				continue;
			}
			
			if (input.equals("main")) {
				OptionPane.showIndexedDialog(
					dialogParent,
					"You cannot name a track \"main\",\nsince this refers to the output.",
					"Bad Track Name",
					2);
				input = null;
				continue;
			}

			if (input.equals("")) {
				OptionPane.showIndexedDialog(
					dialogParent,
					"You must give the track a name.",
					"Bad Track Name",
					2);
				input = null;
				continue;
			}
		}
		
		TransportSession.postEdit(new ChangeTrackNameEdit(track, input));
	}
	
	public final void mouseClicked(MouseEvent e) {
		// nothing to do
	}
	
	public final void mouseEntered(MouseEvent e) {
		// nothing to do
	}
	
	public final void mouseExited(MouseEvent e) {
		// nothing to do
	}
	
	public final void mousePressed(MouseEvent e) {
		if (!(e.getSource() instanceof Track2.TrackView)) return;
		draggedComponent = (Track2.TrackView) e.getSource();
		originalForeground = draggedComponent.getForeground();
		draggedComponent.setForeground(highlightColor);
		draggedTrack = (Track2) trackByComponent.get(draggedComponent);
		
		owner.help.setCurrent(
			draggedComponent,
			"Moving track: " + draggedTrack.name);

		// Clearing the drop targets means a press released without any drag computes no
		// destination and posts no edit.
		dropBeforeTrack = null;
		dropAfterTrack = null;
	}
	
	public final void mouseReleased(MouseEvent e) {
		autoScroller.stop();
		clearHighlights();

		// Autoscroll is stopped and highlights are cleared even when no drag was in progress.
		if (draggedComponent == null) return;
		draggedComponent.setForeground(originalForeground);

		owner.help.setCurrent(draggedComponent, null);

		// Example with tracks A,B,C,D and A dragged (from 0): a drop after C gives to = 2+1 = 3,
		// and a drop before B gives to = 1. A -1 from indexOf, or from equal to to, posts nothing.
		final int from = TransportSession.getTracks().indexOf(trackByComponent.get(draggedComponent));
		int to = -1;
		
		if (dropAfterTrack != null) {
			to = TransportSession.getTracks().indexOf(dropAfterTrack) + 1;
		}
		else if (dropBeforeTrack != null) {
			to = TransportSession.getTracks().indexOf(dropBeforeTrack);
		}
		
		if ((from >= 0) && (to >= 0) && (from != to)) {
			TransportSession.postEdit(
				new ReorderTracksEdit(
					TransportSession.getTracks(),
					from,
					to,
					true));
		}

		// Reset so that a later release with no press returns early.
		draggedComponent = null;
		dropBeforeTrack = null;
		dropAfterTrack = null;
	}
	
	public final void mouseDragged(MouseEvent e) {
		final Point pt = e.getPoint();
		// Screen coordinates make the pointer comparable with every view's getLocationOnScreen,
		// whatever its parent.
		SwingUtilities.convertPointToScreen(pt, e.getComponent());
		final int dragpoint;
		if (vertical) dragpoint = pt.y; else dragpoint = pt.x;
		
		// find last component we passed by
		final Iterator tracks = ListenerList.iteratorFor(trackByComponent);
		
		dropBeforeTrack = null;
		dropAfterTrack = null;

		Track2.TrackView lastCollisionBefore = null;
		Track2.TrackView firstCollisionAfter = null;
		
		// Each visible view's leading edge is tested. A view whose edge is at or past the pointer
		// replaces the before-candidate if its edge comes earlier than the current candidate's
		// (topPoint, MAX_VALUE when there is none). A view whose edge is before the pointer
		// replaces the after-candidate if it comes later (bottomPoint, -1 when there is none).
		// With edges at 0, 100 and 200 and the pointer at 150, the view at 200 is the
		// before-target and the view at 100 is the after-target, whatever the map's order.
		while (tracks.hasNext()) {
			Track2.TrackView view = (Track2.TrackView) tracks.next();

			// Hidden or not-yet-laid-out views are not drop targets.
			if (!view.isVisible() || !view.isValid()) continue;

			int point;
			if (vertical) point = view.getLocationOnScreen().y; else point = view.getLocationOnScreen().x;
			int topPoint = Integer.MAX_VALUE;
			if (lastCollisionBefore != null) {
				if (vertical) topPoint = lastCollisionBefore.getLocationOnScreen().y; else topPoint = lastCollisionBefore.getLocationOnScreen().x;
			}
			int bottomPoint = -1;
			if (firstCollisionAfter != null) {
				if (vertical) bottomPoint = firstCollisionAfter.getLocationOnScreen().y; else bottomPoint = firstCollisionAfter.getLocationOnScreen().x;
			}
				
			if ((dragpoint <= point) && (topPoint > point)) {
				lastCollisionBefore = view;
				dropBeforeTrack = (Track2) trackByComponent.get(view);
			}
			
			if ((dragpoint > point) && (bottomPoint < point)) {
				firstCollisionAfter = view;
				dropAfterTrack = (Track2) trackByComponent.get(view);
			}
		}

		clearHighlights();
		
		// Only one view is marked. The before-target is highlighted; when the pointer is past
		// every view, the after-target gets unhighlight instead.
		if (lastCollisionBefore != null) {
			lastCollisionBefore.highlight();
		}
		else if (firstCollisionAfter != null) {
			firstCollisionAfter.unhighlight();
		}
		
		// autoscroll
		
		if (!scrollPane.isVisible() || !scrollPane.isValid()) return;

		// Outside the pane's extent along the track axis, the scroller runs toward that side;
		// inside it, the scroller stops.
		if (vertical) {
		
			if (pt.y > scrollPane.getLocationOnScreen().y + scrollPane.getHeight()) {
				autoScroller.start("South", null, null, null);
			}
			else if (pt.y < scrollPane.getLocationOnScreen().y) {
				autoScroller.start("North", null, null, null);
			}
			else {
				autoScroller.stop();
			}

		}
		else {
		
			if (pt.x > scrollPane.getLocationOnScreen().x + scrollPane.getWidth()) {
				autoScroller.start("East", null, null, null);
			}
			else if (pt.x < scrollPane.getLocationOnScreen().x) {
				autoScroller.start("West", null, null, null);
			}
			else {
				autoScroller.stop();
			}

		}
		
	}
	
		/**
		 * Clears the border of every registered view. It runs before each new marking and on
		 * release.
		 */
		private void clearHighlights() {
			final Iterator tracks = ListenerList.iteratorFor(trackByComponent);
			while (tracks.hasNext()) {
				Track2.TrackView view = (Track2.TrackView) tracks.next();
				view.clearBorder();
			}
		}
		
	public final void mouseMoved(MouseEvent e) {
		// nothing to do
	}

		/**
		 * Reads the highlight color from the preferences into the shared static field.
		 */
		public final void visit(final ColorConfig config) {
			highlightColor = config.getColor("Color_Highlight_color");
		}
				
		public final String describe(Properties properties) {
			return null;
		}
}
