/*
 * Shows and controls the movie loaded by undoManager when running on QuickTime with a
 * QuickTimeImporter. Playback time is converted between nanoseconds and the movie's time scale.
 * When there is no movie, the calls do nothing or return -1 or false.
 */
package unnamed;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import quicktime.QTException;
import quicktime.app.view.QTFactory;
import quicktime.std.StdQTException;
import quicktime.std.clocks.TimeRecord;
import quicktime.std.movies.Movie;

public final class QuickTimeView extends MovieComponent {

	public Movie		movie;

	public QuickTimeView(TransportSession owner)
    {
		super(owner);
		attach();
	}
	
	/**
	 * With no movie file, the view is emptied. Otherwise the movie is reloaded and its component
	 * installed. A load failure clears both fields and is raised as UserError 29.
	 */
	public final void refresh() throws UserError
    {
		BackupFile file = undoManager.movieFile;
		
		if (Platform.isQuickTime() && (undoManager instanceof QuickTimeImporter)) {
			if (file == null) {
				movie = null;
				removeAll();
				updateSize();
			} else {
				try {
					movie				= ((QuickTimeImporter) undoManager).loadMovie();
					content				= QTFactory.makeQTComponent(movie).asComponent();
				}
				catch (QTException e1) {
					movie		= null;
					content	= null;
					throw new UserError(29, e1);
				}

				content.addComponentListener(this);
				content.addHierarchyListener(new HierarchyListener() {
					public final void hierarchyChanged(HierarchyEvent e)
					{
						// react only to changes of the showing state
						if((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 0)
							return;
						
						// let the layout recompute the size
						content.setSize(0, 0); 
						content.validate();
					}
				});

				removeAll();
				add(content);
				updateSize();
				revalidate();
			}
		}
	}
	
	public final long getTime()
    {
		if (movie != null) {
			try {
				// Multiplying before dividing keeps precision. For example, time 900 at scale 600
				// gives 1,500,000,000 ns.
				return movie.getTime() * 1000000000L / movie.getTimeScale();
			}
			catch (StdQTException e1) {
				return -1L;
			}
		} else {
			return -1L;
		}
	}
	
	public final boolean isActive()
    {
		if (movie != null) {
			try {							
				// Active means playing at any nonzero rate, including in reverse.
				if (movie.getRate() != 0.0f) {
					return true;
				} else {
					return false;
				}
			}
			catch (StdQTException e1) {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public final synchronized void setTime(long nanos) throws UserError
    {
		if (movie  != null) {
			try {
				// Rounds to the nearest time unit. For example, scale 600 and 1,000,000 ns give
				// 0.6 + 0.5, which truncates to 1.
				TimeRecord tr = new TimeRecord(
					movie.getTimeScale(),
					(long) (0.5 + (movie.getTimeScale() * nanos / 1000000000.0))
				);
				movie.setTime(tr);
			} 
			catch (QTException e1) {
				throw new UserError(31, e1);
			}
		}
	}
	
	public final void stop() throws UserError
    {
		if (movie  != null) {
			try {
				movie.stop();
			}
			catch (StdQTException e1) {
				throw new UserError(31, e1);
			}
		}
	}
	
	public final void play() throws UserError
    {
		if (movie  != null) {
			try {
				movie.start();
			}
			catch (StdQTException e1) {
				throw new UserError(31, e1);
			}
		}
	}

	/**
	 * Only drops the movie reference, so later time and playback calls do nothing. The displayed
	 * component is left in place.
	 */
	public final void refreshDisplay() {
		if(movie != null) {
			movie			= null;
		}
	}
}
