package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A simple combobox used for selecting tracks from an existing
 * TrackList.
 */
final public class TrackSelector extends StyledComboBox implements ParameterListener, ChangeListener, ActionListener
{
	/** The TrackList we are selecting from. */
	final public TrackList trackList;
	
	/** The level parameter for this selector. */
	final public DoubleParameter levelParameter;
	
	/** The integer parameter controlling what track is selected. */
	final public Parameter selectorParameter;
	
	/**
	 * The type of selector control this is: 0 lists only top-level
	 * tracks, 1 and 2 list deeper tracks plus a "main" entry.
	 */
	final public int selectorType;

    /**
     * Creates a TrackSelector that lists the tracks below the level
     * given by levelParameter plus a "main" entry, with "main"
     * selected.
     */
    static public TrackSelector createMainSelected(TrackList trackList, DoubleParameter selectorParameter, DoubleParameter levelParameter)
    {
        // Selecting "main" on a built selector fires actionPerformed, which writes -1 into
        // selectorParameter if it held another index.
        TrackSelector selector = new TrackSelector(trackList, selectorParameter, levelParameter, 1);
        selector.setSelectedItem("main");
        return selector;
    }

	/**
	 * @param selectorParameter The parameter where we save the selected track index.
	 * @param level Only tracks deeper than this level are listed.
	 */
	static public TrackSelector createFromIndex(TrackList trackList, Parameter selectorParameter, int level)
    {
		// The level comes in as a plain int and is wrapped in a new DoubleParameter that only this
		// selector holds.
		return new TrackSelector(trackList, selectorParameter, new DoubleParameter(level), 2);
	}

	
	/**
	 * Gives a list of the top-level tracks only, without a "main"
	 * entry.
	 */
	static public TrackSelector createSimple(TrackList trackList, DoubleParameter selectorParameter)
    {
		// A null level is allowed because type 0 never reads levelParameter.
		return new TrackSelector(trackList, selectorParameter, null, 0);
	}

    /**
     * @param trackList The track list we are selecting reference of.
     * @param selectorParameter The parameter we represent.
     * @param levelParameter Used to determine how to select items in the list.
     */
	private TrackSelector(TrackList trackList, Parameter selectorParameter, DoubleParameter levelParameter, int selectorType)
    {
		this.selectorParameter = selectorParameter;
        this.trackList   = trackList;
        this.levelParameter = levelParameter;
		this.selectorType      = selectorType;

		this.setFocusable(false);
		
		// The check runs before any listener is added, so a rejected parameter leaves no listeners
		// registered.
		if (selectorParameter instanceof AutomatedParameter)
        {
			if (((AutomatedParameter)selectorParameter).isAutomated())
				throw new RuntimeException("AutomatedParameters not allowed here.");
		}
        
        // Track any changes
        selectorParameter.addListener(this);
        if (null != levelParameter)
            levelParameter.addListener(this);
		trackList.addListener(this);
        this.addActionListener(this);
        refreshItems();
	}

    /** Returns the index of the first top-level track, or -1 if there is none. */
    private int firstTopLevelIndex()
    {
		for (int i = 0; i < trackList.size(); i++)
        {
			if (0 == trackList.trackAt(i).level)
				return i;
		}
        return -1;
	}

    // Used in manually checking the state of the Combox box.
    private void updateSelectedTrack()
    {
        // If we have a selected index, grab it.
        int trackIndex = this.selectorParameter.asInt(0);
		// -1 is the "main" sentinel written by actionPerformed. An index at or past the end of the
		// list also leaves no selected track.
		if (trackIndex != -1 && trackIndex < this.trackList.size())
			this.selectedTrack = (Track2)this.trackList.get(trackIndex);
		else
			this.selectedTrack = null;
        
        // Make sure we have a good selected track.
        switch (selectorType)
        {
            case 0:
                // If the selected track is in the wrong level, calculate
                // the correct one.
                if (null != this.selectedTrack && 0 != this.selectedTrack.level)
                {
                    // A stored track at the wrong level is swapped for the first top-level track,
                    // or null when there is none.
                    int index = firstTopLevelIndex();
                    if (-1 == index)
    					this.selectedTrack = null;
                    else
                        this.selectedTrack = trackList.trackAt(index);
                    return;
                }
                break;

            case 1:
            case 2:
                // If the selected track isn't matching our level
                // parameter value, make it the main track.
                if (null != this.selectedTrack &&
                    this.selectedTrack.level <= this.levelParameter.asInt(0))
                {
                    this.selectedTrack = null;
                    return;
                }
                break;

            default:
                throw new RuntimeException("Invalid Track Selector Type: "+selectorType);
        }
    }

	/**
	 * Refreshes the items in this track selector based on
	 * the associated track list.
	 */
	private void refreshItems()
    {
        this.updateSelectedTrack();
        
        // Regenerate Combo Box Items
		this.removeAllItems();
		for (int i = 0; i < trackList.size(); i++)
        {
            switch (selectorType)
            {
                case 0:
                    if (0 == trackList.trackAt(i).level)
                        this.addItem(trackList.trackAt(i));
                    break;

                case 2:
                case 1:
                    // Only tracks strictly deeper than the level are listed. With level 0, every
                    // track except level 0 is shown.
                    if (trackList.trackAt(i).level > this.levelParameter.asInt(0))
                        this.addItem(trackList.trackAt(i));
                    break;

                default:
                    throw new RuntimeException("Invalid Track Selector Type: "+selectorType);
            }
		}

        // Make sure that the proper entry is showing.
        switch (this.selectorType)
        {
            case 0:
                // With no selected track, type 0 keeps whatever item the combo box picked after
                // the refill.
                if (null != this.selectedTrack && this.getSelectedItem() != this.selectedTrack)
                    this.setSelectedItem(this.selectedTrack);
                break;

            case 2:
            case 1:
                // "main" is always appended after the tracks, so it is the last entry.
                this.addItem("main");
                // The != test works because this literal and the one added above are the same
                // interned string.
                if (null == selectedTrack && this.getSelectedItem() != "main")
                    this.setSelectedItem("main");
                else if (null != selectedTrack && this.getSelectedItem() != this.selectedTrack)
                    this.setSelectedItem(this.selectedTrack);
                break;

            default:
                throw new RuntimeException("Invalid Track Selector Type: "+this.selectorType);
        }
	}
	
	/**
	 * Set while this selector updates itself, so that the
	 * listeners don't feed back into each other.
	 */
    public boolean updating = false;
	/** The currently selected track, or null for the main track. */
	public Track2 selectedTrack;
	
	/**
	 * Called when a watched parameter changes to update
	 * the display.
	 */
    public final void parameterChanged(ParameterChangeEvent event)
    {
        // Not getting ready to change parameter or refresh?
        if (this.updating)
            return;
        this.updating = true;
        
		// A level change alters which tracks are listed, so the whole list is rebuilt instead of
		// just reselecting.
		if (event != null && event.source == this.levelParameter)
        {
			refreshItems();
            this.updating = false;
			return;
		}
		
		updateSelectedTrack();

		// Type 0 has no "main" entry, so a null track clears the selection.
		if (selectedTrack == null && this.selectorType != 0)
			this.setSelectedItem("main");
        else
			this.setSelectedItem(selectedTrack);
        
        this.updating = false;
	}

    /**
     * ChangeListener interface we implement so that we know when
     * the trackList changes.
     */
    public final void stateChanged(ChangeEvent e)
    {
        // Not getting ready to change parameter or refresh?
        if (this.updating)
            return;
        this.updating = true;
		refreshItems();
		this.updating = false;
    }

    /**
     * In response to the selection changing, we store the index
     * of the chosen track in the parameter (bracketed with
     * updating checks so we don't get a feedback loop between
     * parameters as well as with our own functions).
     */
	public final void actionPerformed(ActionEvent e)
    {
		Object selectedObject = this.getSelectedItem();

        // Not getting ready to change parameter or refresh?
        if (this.updating)
            return;

        int  trackIndex;
        
        // "main" is stored as -1, the sentinel that updateSelectedTrack reads back as no track.
        if ("main".equals(selectedObject))
            trackIndex = -1;
        else
            trackIndex = trackList.indexOf(selectedObject);
        
        // The parameter is written only when the index changes.
        if (this.selectorParameter.asInt(0) != trackIndex)
        {
            // Setting updating makes the parameterChanged call caused by setValue return early
            // instead of reselecting.
            this.updating = true;
            this.selectorParameter.startOverride();
            this.selectorParameter.setValue(trackIndex);
            this.selectorParameter.endOverride();
            this.updating = false;
        }
	}
}
