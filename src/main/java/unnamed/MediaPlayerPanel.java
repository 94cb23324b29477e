/*
 * Plays the movie file named by the undo manager through a Java Media Framework Player embedded in
 * this component. refresh closes any current player and creates a new one, then starts
 * realization; the player reports back through controllerUpdate, which mutes any audio, replaces
 * the download-progress header with the video component and resizes. The player field is shared
 * across threads, so refresh, setTime and controllerUpdate synchronize, and the unsynchronized
 * getters read it once into a local.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.media.CachingControl;
import javax.media.CachingControlEvent;
import javax.media.ClockStartedError;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.GainControl;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.media.Time;

import ralbedor.Wavelette;

public final class MediaPlayerPanel extends MovieComponent implements ControllerListener {
	private Player player = null;
	
	public MediaPlayerPanel(TransportSession session) {
		super(session);
		attach();
	}

	public synchronized final void refresh() throws UserError {
		// The old player is closed and its components removed before a new one is built, so at
		// most one player is attached at a time.
		if(player != null) { player.close(); player = null; removeAll(); }
		
		File sourceFile;
		if((sourceFile = undoManager.movieFile) == null) return;
		
		MediaLocator source = null;
		
		try {
			source = new MediaLocator(sourceFile.toURL());
		} catch(MalformedURLException e) {
			// Each failure path clears the undo manager before raising its UserError, leaving no
			// movie state behind a player that could not be made.
			undoManager.clear();
			throw new UserError(29, e);
		}
		
		try {
			player = Manager.createPlayer(source);
		} catch(NoPlayerException e) {
			undoManager.clear();
			throw new UserError(30);
		} catch(IOException e) {
			undoManager.clear();
			throw new UserError(31, e);
		}
		
		player.addControllerListener(this);
		// Realization runs asynchronously; the visual component is added only once
		// RealizeCompleteEvent arrives in controllerUpdate.
		player.realize();
	}
	
	/**
	 * Returns media time in nanoseconds, or -1 when no player exists.
	 */
	public final long getTime() {
		Player current = player;
		if(current != null) return current.getMediaNanoseconds();
		return -1;
	}

	public final boolean isActive() {
		Player current = player;
		if(current != null)
			if(current.getState() == Player.Started) return true;
		return false;
	}

	/**
	 * Calls before the player is realized are ignored. A time past the duration is clamped to the
	 * duration, and prefetch follows so playback can start from the new position.
	 */
	public final synchronized void setTime(long nanoSeconds) throws UserError {
		if(player != null) {
			if(player.getState() < Player.Realized) return;

			try {
				if(player.getDuration().getNanoseconds() > nanoSeconds)
					player.setMediaTime(new Time(nanoSeconds));
				else
					player.setMediaTime(player.getDuration());
			} catch(ClockStartedError e) {
				throw new UserError(32, "Errorcode: 32B");
			}
			
			player.prefetch();
		}
	}
	
	public final void stop() throws UserError {
		Player current = player;
		if(current != null) current.stop();
	}
	
	public final void play() throws UserError {
		Player current = player;
		if(current != null && current.getState() != Player.Started) current.start();
	}

	public synchronized final void controllerUpdate(ControllerEvent evt) {
		if (player == null) return;

		if (evt instanceof RealizeCompleteEvent) {
			GainControl gain;
			if ((gain = player.getGainControl()) != null) {
				// When the player exposes a gain control, UserError 33 is reported to this panel
				// and the player's sound is muted.
				new UserError(33).report(this);
				gain.setMute(true);
			}
			
			if(header != null) {
				remove(header);
				header = null;
			}
			
			if ((content = player.getVisualComponent()) != null) {
				add(content);
			}
			
			// With an audio engine present, the panel is brought in line with the engine's current
			// state before its size is recomputed.
			if(Wavelette.audioEngine != null) this.onServerStateChanged(Wavelette.audioEngine);
			updateSize();
			
		} else if (evt instanceof CachingControlEvent) {
			// The caching control is shown only while realization is still under way, and it is
			// added at most once.
			if(player.getState() > Player.Realizing) return;
			CachingControl cc = ((CachingControlEvent) evt).getCachingControl();
			if(header == null)
				if((header = cc.getControlComponent()) != null) {
					add(header);
					setSize(header.getPreferredSize());
					validate();
				}
				
		} else if (evt instanceof EndOfMediaEvent) {
			return;
		} else if (evt instanceof ControllerErrorEvent) {
			// Dropping the player makes later calls treat the panel as empty; the error goes to
			// this panel when it is on screen, otherwise to the default reporter.
			player = null;
			if(isShowing())
				new UserError(34, ((ControllerErrorEvent) evt).getMessage()).report(this);
			else
				new UserError(34, ((ControllerErrorEvent) evt).getMessage()).reportDefault();
		} else if (evt instanceof ControllerClosedEvent) {
			removeAll();
		}
	}

	/**
	 * Closes and drops the player but keeps its components, which are removed when
	 * ControllerClosedEvent arrives.
	 */
	public final void refreshDisplay() {
		if(player != null) {
			player.close();
			player = null;
		}
	}
}
