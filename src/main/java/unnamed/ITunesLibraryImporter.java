package unnamed;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

//--------------------------------------------------------------------------------
/**
 * An importer which reads iTunes playlist data from disk.  The importer
 * shows a progress indicator while reading the library file.
 **/
//--------------------------------------------------------------------------------


public final class ITunesLibraryImporter extends SlowOperation {

  //--------------------------------------------------------------------------------
  // class data
  //--------------------------------------------------------------------------------  

  /**
   * Step enumeration.
   */
  private static final int
    STEP_OPEN_FILE    = 0,
    STEP_SORT_CONTENT = 1;

  //--------------------------------------------------------------------------------
  // instance data
  //--------------------------------------------------------------------------------  

  /**
   * Parsed library file.
   */
  public Document libraryDocument;

  /**
   * List of vectors of tracks found in playlists.  Each vector is a list of
   * track files found in a playlist.
   */
  public final Vector playlistTracks = new Vector();
  
  /**
   * List of playlist names.  Corresponds with the playlistTracks
   * list.
   */
  public final Vector playlistNames = new Vector();
  
  /**
   * The properties of each track.  The keys are file objects and the
   * values the properties read for that file.
   */
  public final HashMap trackProperties = new HashMap();
  
  /**
   * A list of tracks in the playlist selected by the user, or null if
   * the operation was cancelled.
   */
  public Vector selectedTracks = null;

  /**
   * The name of the playlist selected by the user, or null if the
   * operation was cancelled.
   */
  public String selectedName = null;

  //--------------------------------------------------------------------------------
  // constructors
  //--------------------------------------------------------------------------------  

  /**
   * Constructor.
   */

  public ITunesLibraryImporter(Component comp){
    super(comp, "Reading iTunes Database", "Reading iTunes Database", 
	  "Opening File", 0, 100);
  }

  //--------------------------------------------------------------------------------
  // methods
  //--------------------------------------------------------------------------------  

  /**
   * Prompt the user to choose a playlist.  This method is called after
   * the library has been read.
   * @param comp component to position the dialog over.
   * @return true if the user selected a playlist, or false if the
   * operation was cancelled.
   */

  public final boolean choosePlaylist(Component comp) 
    throws UserError {

    // if there are no playlists, then show an error

    if(playlistNames.size() == 0){
      // The default selection below is element 0, so an empty list has to be rejected before the
      // dialog is shown.
      throw new UserError(94);
    }
	
    // allow the user to select a playlist
    
    Object playlists[] = playlistNames.toArray();
    selectedName = (String)
      OptionPane.showInputDialog
      (comp,
       "Select an iTunes playlist to import:",
       "Select iTunes Playlist",
       JOptionPane.QUESTION_MESSAGE,
       null,
       playlists,
       playlistNames.get(0));
    
    // Stays -1 unless the loop matches the returned value by reference against one of the array
    // elements; the cancel check below runs before current is used as an index.
    int current = -1;
    
    for(int i=0;i<playlists.length;i++)
      if(playlists[i] == selectedName){
	current = i;
	break;
      }

    // cancelled..

    if(selectedName == null){
      // A cancelled choice leaves both selectedName and selectedTracks null.
      selectedTracks = null;
      return false;
    }
    
    // set the selected element.. and success.

    selectedTracks = (Vector) playlistTracks.get(current);
    return true;
  }
  
  //--------------------------------------------------------------------------------

  /**
   * Execute a step: open and parse the library file, then read the
   * playlists and their tracks.
   * @param step currently executing.
   * @return the next step in the sequence, or 0 to stop.
   */

  public final int step(int step) 
    throws UserError {

    long startTime;                     // time used to update progress indicator
    
    switch(step){

      //--------------------------------------------------------------------------------
      // open and parse the library file
      //--------------------------------------------------------------------------------  

    case STEP_OPEN_FILE:{

      // determine iTunes music library location

      File libraryFile = new File
	(new File
	 (new File
	  (System.getProperty("user.home"),
	   "Music"),
	  "iTunes"),
	 "iTunes Music Library.xml");
      
      // A missing library file reports error 93, the same code used when the file cannot be parsed
      // or is missing required elements.
      if(libraryFile.exists() == false){
	throw new UserError(93);
      }

      // read the file
      
      try {
	SAXBuilder builder = new SAXBuilder(false);
	// Any external entity or DTD that the file references resolves to empty input, so the parser
	// never opens it from disk or the network.
	builder.setEntityResolver(new EntityResolver() {
	  public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
	    return new InputSource(new StringReader(""));
	  }
	});
	
	// Progress moves to 5 before parsing and to 10 after it; the playlist loop fills the range
	// from 10 to 100.
	setProgress(5);
	
	FileInputStream in = new FileInputStream(libraryFile);
	try {
	  libraryDocument = builder.build(in);
	}
	finally {
	  try { in.close(); } catch(IOException closeEx) { }
	}
      }
      catch (JDOMException ex) {
	throw new UserError(93, ex);
      }
      catch (FileNotFoundException ex) {
	throw new UserError(10);
      }
      catch (IOException ex) {
	throw new UserError(11, ex);
      }
      catch (OutOfMemoryError ex){
	// A library too large to hold in memory is reported to the user instead of ending the program.
	throw new UserError(107);
      }
      
      setProgress(10);
      setMessage("Getting playlist data");
      return 2;
    }

      //--------------------------------------------------------------------------------
      // read the playlists and their tracks
      //--------------------------------------------------------------------------------  

    case STEP_SORT_CONTENT:{

      try {
	System.out.println("<------------------ Reading iTunes music library....");

	startTime = System.currentTimeMillis();
	
	//--------------------------------------------------------------------------------
	// clear the reference to the library document to get any memory back when
	// we're done.
	//--------------------------------------------------------------------------------  
	
	Element rootElement = libraryDocument.getRootElement();
	libraryDocument = null;

	//--------------------------------------------------------------------------------
	// build a wrapper for the library.. we'll use to examine tracks
	//--------------------------------------------------------------------------------  
	
	Element dict;
	
	// The root element must contain a dict, and that dict must hold both the Tracks dict and the
	// Playlists array.
	if((dict = rootElement.getChild("dict")) == null){
	  throw new UserError(93, "Missing dict element.");
	}
	
	DictNode libraryDict = new DictNode(dict, 0, true);
	DictNode tracks = libraryDict.getDict("Tracks");
	
	if(tracks == null) throw new UserError(93, "Missing Tracks element.");

	//--------------------------------------------------------------------------------
	// examine playlists and build a vector of tracks in each
	//--------------------------------------------------------------------------------  

	ArrayNode playlists = libraryDict.getArray("Playlists");
	if(playlists == null) throw new UserError(93, "Missing Playlists element.");
	
	System.out.println("<------------------ Sorting playlist data....");
	
	for(int i=0;i<playlists.size();i++){

	  // Progress is updated at most once every 250 ms. It maps the playlist index into the range
	  // 10 to 100; for example, i = 50 of 100 gives 10 + 45 = 55. Each update pauses for 100 ms,
	  // and an interrupt during the pause is ignored.
	  if((System.currentTimeMillis() - startTime) > 250) {
	    setProgress((int)(10 + (90 * (float)i / (float)playlists.size())));
	    try { Thread.sleep(100); } catch(InterruptedException ex) { }
	    startTime = System.currentTimeMillis();
	  }

	  DictNode playlist;
	  
	  try {
	    // A playlist entry that is not a dict is logged and skipped, and the remaining playlists
	    // are still read.
	    playlist = playlists.getDict(i);
	  }
	  catch(AppException ex){
	    System.out.println("WARNING: non-dict element in playlist: "+ex.getMessage());
	    continue;
	  }
	  
	  // get name
	  
	  String name = playlist.getString("Name", "string");
	  Vector v = new Vector();
	  
	  // now look for the actual tracks
	  
	  ArrayNode playlistItems = playlist.getArray("Playlist Items");
	  
	  if(playlistItems != null){
	    
	    // iterate over tracks and add the associated file
	    
	    for(int j=0;j<playlistItems.size();j++){

	      DictNode item;
	    
	      try {
		item = playlistItems.getDict(j);
	      }
	      catch(AppException ex){
		System.out.println("WARNING: non-dict element in Playlist Items: "+ex.getMessage());
		continue;
	      }
	      
	      // look for the track id associated with this item
	      
	      String trackId = item.getString("Track ID", "integer");
	      
	      // A playlist item with no Track ID is skipped.
	      if(trackId == null){
		System.out.println("WARNING: missing Track ID.");
		continue;
	      }
	      
	      // see if we have a corresponding track.. 
	      
	      DictNode track = tracks.getDict(trackId);
	      
	      // The Track ID is used as the key into the Tracks dict; an ID with no matching track is
	      // skipped.
	      if(track == null){
		System.out.println("WARNING: no corresponding Track ID: "+trackId);
		continue;
	      }
	      
	      // grab the Track Type property to make sure it's a file type
	      
	      String type = track.getString("Track Type", "string");
	      
	      // Only tracks whose Track Type is File are read; tracks of any other type, or with no
	      // type, are logged and left out.
	      if((type != null) && type.equals("File")){
		
		// read the file pathname
		
		String location = track.getString("Location", "string");
		
		if(location == null){
		  System.out.println("WARNING: Location missing from track"+trackId);
		  continue;
		}
		
		File trackFile = null;
		
		// A Location that is not a valid URI skips only this item. The decoded path of the URI
		// becomes the local file.
		try {
		  URI trackURI = new URI(location);
		  trackFile = new File(trackURI.getPath());
		  
		  // Only files that exist and can be read are added to the playlist and to
		  // trackProperties.
		  if(trackFile.exists() && trackFile.canRead()){
		    v.add(trackFile);
		    
		    //--------------------------------------------------------------------------------
		    // read properties
		    //--------------------------------------------------------------------------------  
		    
		    TrackProperties properties = new TrackProperties();
		    
		    // id3Names and metadataTags are parallel arrays indexed by k. A null name means that
		    // tag has no library key.
		    for(int k=0;k<AudioFile.id3Names.length;k++){
		      String key;
		      
		      if((key = AudioFile.id3Names[k]) != null){
			
			// some of the properties of the file can have a value of the
			// type data rather than a string, so we need to check this
			
			try {
			  String dataType;
			  String data;

			  // Only string and number values are read; any other type, such as data, is ignored.
			  if((dataType = track.getType(AudioFile.id3Names[k])) != null){
			    if((dataType.equals("string") ||
				dataType.equals("number"))){
			      if((data = track.getString(AudioFile.id3Names[k], dataType)) != null){
				properties.put(AudioFile.metadataTags[k], data);
			      }
			    }
			  }
			}
			catch(AppException ex){
			  System.out.println("XMLException reading file property. ignoring: "+AudioFile.id3Names[k]);
			}
		      }
		    }
		    
		    // only add the properties if we have some
		    
		    if(properties.size() > 0){
		      // A file with no readable properties gets no entry here, so a lookup for it returns
		      // null.
		      trackProperties.put(trackFile, properties);
		    }
		  }
		  else {
		    System.out.println("WARNING: file missing or unreadable: "+trackFile);
		  }
		}
		catch(URISyntaxException ex){
		  System.out.println("WARNING: "+location+"("+trackId+"): "+ex.getMessage());
		  continue;
		}
		catch(IllegalArgumentException ex){
		  System.out.println("WARNING: "+location+"("+trackId+"): "+ex.getMessage());
		  continue;
		}
	      }
	      else {
		System.out.println("Skipping non-File track: "+trackId);
	      }
	    }
	  
	    // add elements
	  
	    if(name != null && v.size() > 0){
	      // A playlist is kept only if it has a name and at least one usable file. Names and track
	      // vectors are always added together, so their indexes stay aligned for choosePlaylist.
	      playlistNames.add(name);
	      playlistTracks.add(v);
	    }
	  }
	}
      }
      catch(AppException ex){
	throw new UserError(93, ex);
      }
      catch (OutOfMemoryError ex){
	throw new UserError(107);
      }
      
      System.out.println("<------------------ Done reading iTunes music library.");
      break;
    }
    }
    return 0;
  }
}
