/*
 * Collects the settings for a bounce or export: the sample range, bit depth, audio engine, file
 * type, dither and, on Mac, whether to open the result in iTunes. Three radio buttons in one group
 * choose where the range comes from: the engine's current playback bounds, the whole session
 * (optionally plus post-roll), or a saved playback-bounds memory. Every choice goes through
 * handleCommand, which writes start and end into the two OffsetFields and enables or disables the
 * memory combo and the post-roll box. Callers read the result through the getters, which put start
 * and end in order. All components are built in the constructor.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import ralbedor.Wavelette;

/**
 * Acts as the listener for the range radio buttons and the post-roll checkbox (ActionListener),
 * and for the memory combo box (ItemListener).
 */
public final class BounceParametersPanel extends JPanel 
									   implements ActionListener, ItemListener {
    
	/**
	 * Filled from ConnectionProperties.getXOengineNames(). getAudioEngine casts its selected item
	 * to String.
	 */
	public JComboBox audioEngineBox;
	/**
	 * Its indices line up with formatExtensions. Index 2 locks the bit depth at 16.
	 */
	public JComboBox fileTypeBox;
	/**
	 * Created only when hasBitdepths is set. Index i stands for (i + 1) * 8 bits, so index 0 is 8
	 * and index 3 is 32.
	 */
	public JComboBox bitDepthBox;
	/**
	 * The two fields may hold their values in either order; getStartSample and getEndSample sort
	 * them.
	 */
	public OffsetField startField, endField;
	
	/**
	 * Parallel to the fileTypes array given to the constructor. getFileExtension indexes it by the
	 * selected file type, so both arrays must have the same length and order.
	 */
	public final String[] formatExtensions;
    /**
     * ditherCheckBox exists only when hasDither was set. iTunesCheckBox exists only on Mac.
     */
    public JCheckBox ditherCheckBox, iTunesCheckBox;
    
	/**
	 * Makes the three range radio buttons mutually exclusive.
	 */
	public ButtonGroup boundsGroup = new ButtonGroup();
	/**
	 * Taken from Wavelette.audioEngine. Supplies boundsStart and boundsEnd for the "Current
	 * Playback Bounds" choice.
	 */
	public Callback engine;
	
	public TransportSession session;
	
	/**
	 * PlaybackBounds objects from LocationManager, in the same order as the names in memoryBox, so
	 * a combo index is also a Vector index.
	 */
	public Vector memories;
	/**
	 * Stays null when there are no saved bounds, so handleCommand checks it before enabling or
	 * disabling it.
	 */
	public JComboBox memoryBox;
        
        // Only present for post-roll mode 1 of the session clock
        public JCheckBox postRollCheckBox;
	
	public final int getFileTypeIndex() { return fileTypeBox.getSelectedIndex(); }
    public final String getFileExtension() { return formatExtensions[fileTypeBox.getSelectedIndex()]; }
	
    /**
     * Always false off the Mac. On the Mac it reads the checkbox, which the constructor creates
     * only there.
     */
    public final boolean isOpenInItunes() {
        if (Platform.isMac())
            return iTunesCheckBox.isSelected();
        return false;
    }
    
    /**
     * Dither applies only at 8 or 16 bits. It is false when no dither checkbox was created.
     */
    public final boolean useDither() {
        if (ditherCheckBox == null) return false;
        if (getBitDepth() > 16) return false;
        return ditherCheckBox.isSelected();
    }
	/**
	 * For example, selected index 2 gives (2 + 1) * 8 = 24 bits.
	 */
	public final int  getBitDepth() { return (bitDepthBox.getSelectedIndex() + 1) * 8; }
	public final String   getAudioEngine() { return (String) audioEngineBox.getSelectedItem(); }
	/**
	 * Taking the minimum keeps the lower bound correct even when the user types the end before the
	 * start.
	 */
	public final long getStartSample() {
		long a = startField.getSample();
		long b = endField.getSample();
		
		return Math.min(a, b);
	}
	/**
	 * Together with getStartSample, this keeps the range at least one sample long: fields holding
	 * 500 and 500 give a start of 500 and an end of 501.
	 */
	public final long getEndSample() {
		long start = startField.getSample();
		long end = endField.getSample();
		
		// When both values are the same, boost the end by 1
		if (start == end) {
			end++;
			return end;
		}
		
		return Math.max(start, end);
	}
	
    // Left-aligned flow row
    private static JPanel createFlowPanel() {
        // Left alignment matters because the rows are stacked in a vertical BoxLayout, which
        // aligns children by alignmentX.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        return panel;
    }
    
    /**
     * Returns a horizontal box that begins with a strut of the given width in pixels. Callers add
     * their control, then glue to push it left.
     */
    private static Container createIndented(int distance) {
        Box group = Box.createHorizontalBox();
        group.setAlignmentX(Component.LEFT_ALIGNMENT);
        group.add(Box.createHorizontalStrut(distance));
        return group;
    }

    /**
     * Each radio button's action command defaults to its label, so the strings in handleCommand
     * must match these labels exactly. The button joins boundsGroup and reports to this panel.
     */
    private Container createBoundsRadio(String string, boolean isSelected, 
   		                                boolean isEnabled) 
    {
    	Container correctRow = createIndented(20);
	    JRadioButton jrb = new JRadioButton(string);
	    jrb.setSelected(isSelected);
	    jrb.setEnabled(isEnabled);
	    boundsGroup.add(jrb);
	    correctRow.add(jrb);
	    jrb.addActionListener(this);
	    correctRow.add(Box.createHorizontalGlue());
	    
	    return correctRow;
    }
	
	/**
	 * Construct a BounceParametersPanel.
	 */
	public BounceParametersPanel(TransportSession settings, boolean hasDither,
								 boolean hasBitdepths,
								 String titleInfo,
								 String[] fileTypes,
								 String selected,
								 String[] extensions) {
		// The layout is set right after, because BoxLayout needs the container itself as an
		// argument.
		super(null);
		
		session = settings;
        formatExtensions = extensions;
        // BounceExport.sampleSize is later mapped to a bitDepthBox index, so it is expected to be
        // 8, 16, 24 or 32.
        int defaultBitDepth = BounceExport.sampleSize;
        
		final Container me = this;
		this.setLayout( new BoxLayout(me, BoxLayout.Y_AXIS ) );				
		this.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLoweredBevelBorder(), titleInfo + " Parameters"));				

		Container correctRow;
		
		me.add(new JLabel("Set start and end of " + titleInfo.toLowerCase() + " using..."));
		
		engine = Wavelette.audioEngine;
		// When the engine has no usable playback bounds, the first radio button is disabled and
		// "Entire Session" is selected instead.
		boolean canPlayBounds = engine.usesPlaybackBounds();
		LocationManager manager = LocationManager.instance;
		Container playBounds;
	    playBounds = createBoundsRadio("Current Playback Bounds", canPlayBounds, canPlayBounds);
	    me.add(playBounds);
	    
		// Always allow them to export the entire bounds
		Container entireSession;
        entireSession = createBoundsRadio("Entire Session", !canPlayBounds, true);
        me.add(entireSession);
        
        // Post-roll option for post-roll mode 1
        if (session.clock.getEndOfSessionPostRollType() == 1) {
            // Checked by default, so the session range starts out including post-roll. It must
            // exist before the default command fires, because applyPostRoll reads it.
            postRollCheckBox = new JCheckBox("Plus end of session post-roll", true);
            postRollCheckBox.addActionListener(this);
            Container postRollBox = createIndented(40);
            postRollBox.add(postRollCheckBox);
            postRollBox.add(Box.createHorizontalGlue());
            me.add(postRollBox);
        }
        
		// The memory radio button is enabled only when at least one saved bound exists, so
		// choosing it always finds a filled memoryBox.
		memories = manager.getPlaybackBounds();
		boolean enableMemories = memories.size() > 0;
		Container memoryRadio = createBoundsRadio("Playback Bounds Memory:", 
												  false, enableMemories);
		me.add(memoryRadio);
		
		if (enableMemories) { // fill user combo box
			correctRow = createIndented(40);
			// Fetches the list again and replaces the Vector read above. The combo names are built
			// in this same order.
			memories = manager.getPlaybackBounds();
			Vector temp = new Vector(memories.size());
			for (int i = 0; i < memories.size(); i++) {
				PlaybackBounds thisBounds = (PlaybackBounds) memories.get(i);
				temp.add(thisBounds.name);
			}
			
			memoryBox = new JComboBox(temp);
			memoryBox.addItemListener(this);
			correctRow.add(memoryBox);
            correctRow.add(Box.createHorizontalGlue());
			me.add(correctRow);
		}
		
		correctRow = createFlowPanel();
	    // Both fields are created before the default command runs, since handleCommand writes into
	    // them.
	    startField = new OffsetField(0L, session.transport.timebase, session.transport, true, false);
		endField = new OffsetField(0L, session.transport.timebase, session.transport, true, false);
		
		correctRow.add(new JLabel("From: "));  
		correctRow.add(startField);
        correctRow.add(new JLabel("To: "));    
        correctRow.add(endField);
		
		// Fire default
		handleCommand(canPlayBounds ? "Current Playback Bounds" : "Entire Session");
		
		// Start new line now
		me.add(correctRow);
		
		correctRow = createFlowPanel();
		me.add(correctRow);
		
		if (hasBitdepths) {
			correctRow.add(new JLabel("Bitdepth:"));

			bitDepthBox = new JComboBox(new Object[] {"8", "16", "24", "32"});
			// For example, a sampleSize of 16 selects index 16 / 8 - 1 = 1, the "16" entry.
			bitDepthBox.setSelectedIndex((defaultBitDepth / 8) - 1);
			correctRow.add(bitDepthBox);
		}

		correctRow.add(new JLabel("Audio Engine:"));
		audioEngineBox = new JComboBox(ConnectionProperties.getXOengineNames());
		correctRow.add(audioEngineBox);
        
        
        // Uses the engine stored in BounceExport.defaultEngine if one is set; otherwise uses the
        // running engine's current engine name.
        String startEngine = BounceExport.defaultEngine == null ? 
										Wavelette.audioEngine.connectionProperties.getXOengineName() : 
										BounceExport.defaultEngine;
		
		// A null name leaves the combo on its first entry.
		if (startEngine != null) audioEngineBox.setSelectedItem(startEngine);
		
		correctRow = createFlowPanel();
		correctRow.add(new JLabel("File Type: "));
		
		fileTypeBox = new JComboBox(fileTypes);
		// The file type is selected before the listener is attached, so the listener's initializer
		// below must apply the bit-depth rule to this first selection.
		fileTypeBox.setSelectedItem(selected);
		fileTypeBox.addItemListener(new ItemListener() {
			{
				// Runs once when the anonymous listener is created. The null event is harmless
				// because the handler reads only the combo boxes.
				itemStateChanged(null);
			}
			public final void itemStateChanged(ItemEvent e) {
				if (hasBitdepths) {
					if (fileTypeBox.getSelectedIndex() == 2) {
						// File type 2 is fixed at 16 bits
						bitDepthBox.setSelectedItem("16");
						// Any other file type unlocks the bit depth but keeps whatever value was
						// last selected, including the forced 16.
						bitDepthBox.setEnabled(false);
					} else {
						bitDepthBox.setEnabled(true);
					}	
				}
			}
		});

		correctRow.add(fileTypeBox);
		me.add(correctRow);
        
        // Dither starts switched on.
        if (hasDither) {
            ditherCheckBox = new JCheckBox("Use Default Dither (8/16 bits only)");
            ditherCheckBox.setSelected(true);
            me.add(ditherCheckBox);
        }
        
        if (Platform.isMac()) {
            iTunesCheckBox = new JCheckBox("Open In iTunes When Complete", false);
            me.add(iTunesCheckBox);
        }
	}
	
	/**
	 * The command is the pressed button's label, for either a range radio button or the post-roll
	 * checkbox.
	 */
	public final void actionPerformed(ActionEvent e) {
		handleCommand(e.getActionCommand());
	}
	
	/**
	 * Returns end unchanged when there is no post-roll checkbox or it is unchecked. Otherwise the
	 * session clock computes the extended end from start and end.
	 */
	private long applyPostRoll(long start, long end) {
		if (null == postRollCheckBox) 
			return end;
		
		if (postRollCheckBox.isSelected()) {
			return session.clock.getEndOfSessionEnd(start, end);
		} else
			return end;
	}
	
	/**
	 * Loads the range for the chosen source. It then enables the memory combo only for the memory
	 * choice, and the post-roll box only for "Entire Session" or the post-roll toggle. Any other
	 * command, including an unknown one, leaves both disabled.
	 */
	private void handleCommand(String command) {
		boolean enableMemoryBox = false, enablePostRoll = false;
		
		if (command.equals("Current Playback Bounds")) {
			startField.setSample(engine.boundsStart);
			endField.setSample(engine.boundsEnd);
		} else if (command.equals("Entire Session")) {
			startField.setSample(session.start);
			// The start is written first so that applyPostRoll receives the new session start from
			// the field.
			endField.setSample(applyPostRoll(startField.getSample(), session.end));
			enablePostRoll = true;
		} else if (command.equals("Playback Bounds Memory:")) {
            enableMemoryBox = true;
            loadMemory();
		} else if (command.equals("Plus end of session post-roll")) {
		  	// Recomputes only the end from session.end. The checkbox is enabled only under "Entire
		  	// Session", so the start field still holds the session start.
		  	endField.setSample(applyPostRoll(startField.getSample(), session.end));
			enablePostRoll = true;
		} else {
			System.out.println("WARNING: Unknown command in Bounce Parameters: " + command);
		}
		
		if (memoryBox != null)
            memoryBox.setEnabled(enableMemoryBox);
        if (postRollCheckBox != null)
        	postRollCheckBox.setEnabled(enablePostRoll);
	}
	
	/**
	 * Swing fires once for the deselected item and once for the selected one. Both calls reload
	 * the current selection, so the repeat does no harm.
	 */
	public final void itemStateChanged(ItemEvent e) {
        loadMemory();
	}
    
    /**
     * The combo index maps directly into memories because both were filled in the same order.
     */
    private void loadMemory() {
        PlaybackBounds bounds = (PlaybackBounds) memories.get(memoryBox.getSelectedIndex());
        startField.setSample(bounds.start);
        endField.setSample(bounds.end);
    }
}
