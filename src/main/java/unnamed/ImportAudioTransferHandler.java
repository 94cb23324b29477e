/*
 * Lets a Swing component accept dropped or pasted audio files, given either as a platform file
 * list or as text. importData turns the transfer into a set of File objects. Anything that cannot
 * be resolved, fails the audio filter, is missing or is a directory goes into a rejected set, and
 * both sets go to importFiles. That method queues work on the event thread:
 * ImportAudio.importFiles for the accepted files with this handler's session, or, when none were
 * accepted, an error dialog listing the rejected entries.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import ralbedor.Wavelette;

public class ImportAudioTransferHandler extends TransferHandler {
    /**
     * Session handed to ImportAudio.importFiles with every accepted drop.
     */
    public final TransportSession listener;

    /**
     * canImport tests for these flavors and importData fetches data with them, so changing either
     * field changes both.
     */
    public DataFlavor fileFlavor = DataFlavor.javaFileListFlavor;
    public DataFlavor textFlavor = DataFlavor.stringFlavor;

    public ImportAudioTransferHandler( TransportSession ts ) {
        this.listener = ts;
    }

    /**
     * Prefers the file list when both flavors are offered. Returns what importFiles returns, or
     * false after printing a message when fetching or handling the data throws.
     */
    public boolean importData( JComponent comp, Transferable t) {

        List data;
        // rejected mixes two kinds of entry: the raw strings that matched no file, and File
        // objects that fail the filter pass. The dialog prints each by string concatenation.
        HashSet fileSet = new HashSet();
        HashSet rejected = new HashSet();

        try {
            if ( hasFileFlavor( t.getTransferDataFlavors() ) ) {
                data = ( List )t.getTransferData( fileFlavor );
                Iterator i = data.iterator();

                while ( i.hasNext() )
                    fileSet.add( i.next() );
            } else if ( hasTextFlavor( t.getTransferDataFlavors() ) ) {

                String text = ( String )t.getTransferData( textFlavor );
                String[] fileNames = null;

                // Runs of CR and LF count as one break, so CRLF text and blank lines give no empty
                // names. Without line breaks the path separator splits, unless the text is a file:
                // URI; otherwise the text is one name.
                if ( text.indexOf( '\n' ) != -1 ||
                text.indexOf( '\r' ) != -1 ) {
                    fileNames = text.split("[\n\r]+");
                } else if ( text.indexOf( File.pathSeparatorChar ) != -1
                        && !text.regionMatches( true, 0, "file:", 0, 5 ) ) {
                    // Example where the separator is ':': "a.wav:b.wav" gives two names, while
                    // "file:/a.wav" stays whole instead of splitting into "file" and "/a.wav".
                    fileNames = text.split( File.pathSeparator );
                } else {
                    fileNames = new String[] {text};
                }

                for ( int i = 0; i < fileNames.length; i++ ) {
                    File file = new File( fileNames[ i ] );

                    // A name that is not an existing path is retried as a URI. File(URI) throws
                    // IllegalArgumentException for a URI that is not an absolute file URI, and the
                    // second handler catches it. On either failure file keeps the plain-path
                    // object, so the name is rejected below.
                    if ( !file.exists() ) {
                        try {
                            URI uri = new URI( fileNames[ i ] );
                            file = new File( uri );
                        } catch ( URISyntaxException e ) {
                            System.out.println( "ImportAudioTransferHandler could not convert URI,"
                                        + fileNames[ i ]
                                        + ", to file:" + e.getMessage() );
                        } catch ( Exception ex ) {

                            System.out.println( "ImportAudioTransferHandler could not convert URI,"
                                        + fileNames[ i ]
                                        + ", to file:" + ex.getMessage() );
                        }
                    }

                    if ( file.exists() ) {
                        fileSet.add( file );
                    } else {
                        rejected.add( fileNames[ i ] );
                    }
                }

            }

            // File-list entries meet their existence check only here. Failures are collected in
            // rejected and removed from fileSet after the loop, since removing from the set being
            // iterated would need the iterator's own remove.
            Iterator i = fileSet.iterator();
            File f;
            while ( i.hasNext() ) {
                if ( !ImportAudio.audioFileFilter.accept( f = ( File )i.next() ) )
                    rejected.add( f );
                else if ( !f.exists() )
                    rejected.add( f );
                else if ( f.isDirectory() )
                    rejected.add( f );
            }

            fileSet.removeAll( rejected );

            return importFiles( comp, fileSet, rejected );

        } catch ( UnsupportedFlavorException ufe ) {
            System.out.println("importData: unsupported data flavor");
        } catch ( IOException ioe ) {
            System.out.println("importData: I/O exception");
        } catch ( Exception e ) {
            System.out.println("importData: exception: ");
            ExceptionPrintStream.printThrowable( e );
        }

        return false;
    }

    /**
     * Returns true once any file is accepted, before the import runs, because the work is queued
     * with invokeLater. Rejected entries are reported only when nothing was accepted; with both
     * sets empty it returns false and shows nothing.
     */
    public final boolean importFiles( final JComponent component,
                                final HashSet files,
                                final HashSet rejected ) {

        if ( !files.isEmpty() ) {
            SwingUtilities.invokeLater( new Runnable() {
                public final void run() {
                    final File[] fList = new File[ files.size() ];
                    ImportAudio.importFiles( component, Wavelette.audioEngine.connectionProperties,
                        ( File[] )files.toArray( fList ), true, null, true,
                        true, null, true, listener );
                }
            } );

            return true;
        } else if ( !rejected.isEmpty() ) {
            String message =
                "Could not import files. Files were rejected because they were\n" +
                "not of a recognized format or because they could not be found.\n" +
                "It is also possible that that the file-names were corrupted\n" +
                "during the import:";

            for ( Iterator i = rejected.iterator(); i.hasNext(); )
                message += "\n    " + i.next();

            // An anonymous class may capture only final locals, hence the final copy of the built
            // message.
            final String finalMessage = message;

            SwingUtilities.invokeLater( new Runnable() {
                public final void run() {
                    OptionPane.showIndexedDialog( component, finalMessage,
                        "Error Importing", 0 );
                }
            } );
        }

        return false;
    }

    /**
     * Acceptance depends only on the offered flavors; the files themselves are judged later in
     * importData.
     */
    public boolean canImport( JComponent comp, DataFlavor[] flavor ) {
        if ( hasFileFlavor( flavor ) )
            return true;

        if ( hasTextFlavor( flavor ) )
            return true;

        return false;
    }

    private boolean hasFileFlavor( DataFlavor[] flavors ) {
        for ( int i = 0; i < flavors.length; i++ )
            if ( fileFlavor.equals( flavors[ i ] ) )
                return true;

        return false;
    }

    private boolean hasTextFlavor( DataFlavor[] flavors ) {
        for ( int i = 0; i < flavors.length; i++ )
            if ( textFlavor.equals( flavors[ i ] ) )
                return true;

        return false;
    }
}
