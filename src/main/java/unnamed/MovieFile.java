/*
 * Keeps the optional movie file linked to a session, writes and reads it as a MovieFile XML
 * element, and owns the Swing actions that open, close and export it. Every change of the movie
 * goes through fireChange. It notifies weakly held ChangeListeners and then re-derives the enabled
 * state of the close and export actions from hasMovie and whether a session is open. Clip events
 * from the session bus switch the same actions on and off, and the two open actions listen to the
 * bus themselves. The getters hand out actions only when the platform reports QuickTime support,
 * and return null otherwise.
 */
package unnamed;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.WeakHashMap;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Element;

import ralbedor.Wavelette;

public class MovieFile implements ViewChangeListener,
                                        ClipListener
{

    /**
     * Null means no movie; hasMovie, getFileName and the enabled states all depend on it.
     */
    public BackupFile movieFile;
    public TransportSession session;

    public MovieFile(TransportSession sessionBus)
    {
        // clear runs before session is assigned, so its fireChange sees a null session and
        // disables the three session-dependent export actions. The action fields it touches
        // already exist, because field initializers run before this body.
        clear();
        session  = sessionBus;
        openMovieAction = new OpenMovieAction(sessionBus, false);
        openAndImportAction = new OpenMovieAction(sessionBus, true);
        // Clip events from the bus drive clipAdded and clipRemoved below.
        sessionBus.addListener(this);
    }

    public final boolean hasMovie()
    {
        if(movieFile != null)
            return true;

        return false;
    }

    public final void clear()
    {
        movieFile = null;
        fireChange(null);
    }

    public final String getFileName()
    {
        if(movieFile == null)
        {
            return "No File";
        }

        return movieFile.getName();
    }

    /**
     * With no movie, an empty MovieFile element is written. An IOException from converting the
     * file becomes a UserError.
     */
    public final Element toXml() throws UserError
    {
        Element element = new Element("MovieFile");
        try
        {
            if(movieFile != null)
            {
                element.addContent(SessionFiles.fileToElement(movieFile));
            }
        } catch(IOException e)
        {
            throw new UserError(52, e);
        }

        return element;
    }

    public final void fromXml(Element element) throws UserError, FileNotFoundException
    {
        // The movie is dropped first, so a wrong element, a missing File child or an error leaves
        // no movie. With no File child the method returns before fireChange, so listeners and
        // actions are not updated. A NullPointerException from malformed data becomes a UserError.
        movieFile = null;

        if(!element.getName().equals("MovieFile"))
        {
            throw new UserError(44,
                                "Non-MovieFile type passed to MovieFile.");
        }

        try
        {
            Element file = element.getChild("File");
            if(file == null)
            {
                return;
            }
            movieFile = SessionFiles.resolveExistingFile(file);
        } catch(NullPointerException e)
        {
            throw new UserError(31,
                                "Missing or malformed XML data");
        }
        fireChange(null);
    }

    public final void clipChanged(TransportSession session)
    {
    }

    public final void clipRemoved(TransportSession session)
    {
        // Removing the clip disables all these actions. clipAdded re-enables them, but enables
        // close and iPod export only when a movie is set.
        openMovieAction.setEnabled(false);
        closeMovieAction.setEnabled(false);
        exportQuickTimeAction.setEnabled(false);
        exportAnyAction.setEnabled(false);
        exportAacAction.setEnabled(false);
        exportIpodAction.setEnabled(false);
    }

    public final void clipAdded(TransportSession session)
    {
        openMovieAction.setEnabled(true);
        closeMovieAction.setEnabled(hasMovie());
        exportQuickTimeAction.setEnabled(true);
        exportAnyAction.setEnabled(true);
        exportAacAction.setEnabled(true);
        exportIpodAction.setEnabled(hasMovie());
    }

    public final void clipMoved(TransportSession session, long samples)
    {
    }

    /**
     * Weak keys let listeners vanish without being removed; the map values are unused.
     */
    public WeakHashMap listeners = new WeakHashMap();
    public boolean notificationsEnabled = true;

    public final void addListener(ChangeListener listener)
    {
        listeners.put(listener, null);
    }

    public void stateChanged(ChangeEvent event)
    {
        // Re-fires any incoming change as a derived event with this object as its source.
        fireChange(MonitoredChangeEvent.createDerived(event, this));
    }

    public final void fireChange(MonitoredChangeEvent event)
    {
        // Disabled notifications also skip the action updates at the end.
        if(!notificationsEnabled)
            return;

        // Listeners are called from a snapshot array, so the map may change during a callback;
        // null entries are skipped.
        Object objs[] = listeners.keySet().toArray();
        for(int i = 0; i < objs.length; i++)
        {
            if(objs[i] == null)
                continue;

            ((ChangeListener) objs[i]).stateChanged(event);

            objs[i] = null;
        }

        // Runs after every notification: close and iPod export follow whether a movie is set, and
        // the other exports follow whether a session is open.
        closeMovieAction.setEnabled(hasMovie());
        exportIpodAction.setEnabled(hasMovie());
        exportQuickTimeAction.setEnabled(session != null && TransportSession.isOpened());
        exportAnyAction.setEnabled(session != null && TransportSession.isOpened());
        exportAacAction.setEnabled(session != null && TransportSession.isOpened());
    }

    /**
     * Open action in two flavours chosen by importAudio, which picks the label, the description
     * and whether audio is imported from the chosen file. It follows clip events itself and starts
     * enabled only if a session is open.
     */
    final class OpenMovieAction extends AbstractAction2 implements ClipListener
    {

        private final boolean importAudio;

        public OpenMovieAction(TransportSession sessionBus, boolean importAudio)
        {
            super(importAudio ? "Open Movie and Import Audio..." : "Open Movie....");
            this.importAudio = importAudio;

            if(importAudio)
            {
                putValue("ShortDescription",
                    "Associates and synchronizes a movie file with this session and imports audio from the movie.");
            } else
            {
                putValue("ShortDescription",
                    "Associates and synchronizes a movie file with this session.");
            }
            sessionBus.addListener(this);
            setEnabled(TransportSession.isOpened());
        }

        public final void actionPerformed(ActionEvent ev)
        {
            System.out.println(new StringBuffer()
                                .append("<----- Opening Movie") //$NON-NLS-1$
                                .append(importAudio ? " and importing audio" : "") //$NON-NLS-1$ //$NON-NLS-2$
                                .toString());
            BackupFile movieFile = chooseMovieFile();
            // A null choice leaves the movie unchanged; the same closing log line is printed
            // either way.
            if(movieFile == null)
            {
                System.out.println(new StringBuffer()
                                    .append("<----- Opened Movie") //$NON-NLS-1$
                                    .append(importAudio ? " and imported audio" : "") //$NON-NLS-1$ //$NON-NLS-2$
                                    .toString());
            } else
            {
                // Audio is imported before the file becomes this session's movie; fireChange then
                // updates listeners and actions.
                if(importAudio)
                {
                    ImportAudio.importFiles(
                            null,
                            TransportSession.getStateBus().connectionProperties,
                            new File[] { movieFile },
                            false,
                            movieFile.getBaseName(),
                            true,
                            true,
                            null,
                            true,
                            session);
                }
                MovieFile.this.movieFile = movieFile;
                fireChange(null);
                System.out.println(new StringBuffer()
                                    .append("<----- Opened Movie") //$NON-NLS-1$
                                    .append(importAudio ? " and imported audio" : "") //$NON-NLS-1$ //$NON-NLS-2$
                                    .toString());
            }
        }

        public final void clipAdded(TransportSession session)
        {
            setEnabled(true);
        }

        public final void clipRemoved(TransportSession session)
        {
            setEnabled(false);
        }

        public final void clipChanged(TransportSession session)
        {
        }

        public final void clipMoved(TransportSession session, long delta)
        {
        }
    }

    public final Action openMovieAction;
    public final Action openAndImportAction;

    /**
     * Callers must handle null. The plain open action is never returned here, only the importing
     * one.
     */
    public final Action getOpenAction()
    {
        if(Platform.isQuickTimeSupported())
            return openAndImportAction;

        return null;
    }

    final public Action closeMovieAction = new AbstractAction2("Close Movie")
    {

        {
            putValue("ShortDescription", "Closes the Current Movie File");
        }

        public final void actionPerformed(ActionEvent e)
        {
            System.out.println("<----- Closing movie");
            movieFile = null;
            fireChange(null);
            // The movie is cleared and listeners are notified before beginSession is called.
            session.beginSession();
            System.out.println("<----- Movie closed");
        }
    };

    final public Action exportQuickTimeAction = new AbstractAction2("Export to QuickTime Movie....")
    {

        {
            putValue(
                    "ShortDescription",
                    "Exports Session Audio and Associated Movie (if there is one) as a QT Movie.");
        }

        public final void actionPerformed(ActionEvent ev)
        {
            // Each export action passes its own mode number to MovieExporter2, together with the
            // session, the engine's connection properties and this object.
            new MovieExporter2(session, Wavelette.audioEngine.connectionProperties,
                    MovieFile.this, 1);
        }
    };

    final public Action exportAnyAction = new AbstractAction2("Export to Any QuickTime Type....")
    {

        {
            putValue(
                    "ShortDescription",
                    "Exports Session Audio and Associated Movie (if there is one) to any type supported by QT.");
        }

        public final void actionPerformed(ActionEvent ev)
        {
            System.out.println("<------ Exporting movie (any qt type)");
            new MovieExporter2(session, Wavelette.audioEngine.connectionProperties,
                    MovieFile.this, 0);
            System.out.println("<------ Exported movie (any qt type)");
        }
    };

    final public Action exportAacAction = new AbstractAction2("Export to AAC (for iTunes/Podcasting)....")
    {
        {
            putValue(
                    "ShortDescription",
                    "Exports Session Audio to an AAC File for Podcasting or iTunes.");
        }

        public final void actionPerformed(ActionEvent ev)
        {
            System.out.println("<------ Exporting (AAC)");
            new MovieExporter2(session, Wavelette.audioEngine.connectionProperties,
                    MovieFile.this, 2);
            System.out.println("<------ Exported (AAC)");
        }
    };

    final public Action exportIpodAction = new AbstractAction2("Export to iPod Video File (for Video Podcasts)....")
    {
        {
            putValue(
                    "ShortDescription",
                    "Exports Session Audio and Associated Movie (if there is one) as a QT Movie.");
        }

        public final void actionPerformed(ActionEvent ev)
        {
            System.out.println("<------ Exporting (iPod Video)");
            new MovieExporter2(session, Wavelette.audioEngine.connectionProperties,
                    MovieFile.this, 3);
            System.out.println("<------ Exported (iPod Video)");
        }
    };

    final public Action getExportAction()
    {
    	if(Platform.isQuickTimeSupported())
    		return exportQuickTimeAction;

    	return null;
    }
    
    final public Action getExportAnyAction()
    {
    	if(Platform.isQuickTimeSupported())
    		return exportAnyAction;

    	return null;
    }
    
    final public Action getExportAacAction()
    {
    	if(Platform.isQuickTimeSupported())
    		return exportAacAction;

    	return null;
    }
    
    final public Action getExportIpodAction()
    {
    	if(Platform.isQuickTimeSupported())
    		return exportIpodAction;

    	return null;
    }

    public BackupFile chooseMovieFile()
    {

        // The filter accepts every file, so any file can be picked as a movie; the dialog result
        // is returned as is.
        return FileChooser.showDialog(
                FileDialog.LOAD,
                null, "Select Movie",
                new MediaFileFilter()
                {
            public boolean accept(File ff)
            {
                return true;
            }

            public String getDescription()
            {
                return "All Files";
            }

            public boolean accept(File fp, String fn)
            {
                return true;
            }
                });
    }
}
