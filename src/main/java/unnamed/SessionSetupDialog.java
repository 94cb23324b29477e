/*
 * Modal dialog that shows and edits the session's time map: time code type, sample rate, wall
 * clock and time code offsets, bars-and-beats start, tempo and time signature, with session start
 * and end shown read-only. timeMapChanged fills every control from session.transport, both at
 * construction and whenever the time map notifies the dialog. Edits reach the shared
 * updateTrigger, which enables Okay and whose dirty flag decides whether anything is applied. Okay
 * writes all values back in one setAll call and reconnects the audio engine, and closing with
 * unsaved edits asks whether to apply them. The time map listener is removed once the window is
 * closed.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SpringLayout;

import ralbedor.Wavelette;

final public class SessionSetupDialog extends LookDialog implements ActionListener,
                                                                    TimeMapListener,
                                                                    WindowListener,
                                                                    ItemListener
{
    public OffsetField barsBeatsOffsetField;
    public JComboBox timeCodeTypeBox;
    public JComboBox sampleRateBox;
    public OffsetField timeCodeOffsetField, wallClockOffsetField;
    public OffsetField sessionStartField, sessionEndField;

    /**
     * Backing parameters for the tempo and time signature controls; timeMapChanged replaces these
     * initial values.
     */
    public DoubleParameter
        tempoKnob = new DoubleParameter(20.0),
        timeSigNumerator = new DoubleParameter(4.0),
        timeSigDenominator = new DoubleParameter(4.0);
    public Container contentPane;
    private JButton okButton;
    /**
     * Snapshot of the live time map that the three editable offset fields format against;
     * timeMapChanged refreshes it before setting their values.
     */
    private TimeMap timeMapCopy;

    private final TransportSession session;

    public SessionSetupDialog(Frame parent, TransportSession session, boolean modified)
    {
        super(parent, "Session Setup", true); //$NON-NLS-1$

        this.session = session;
        
        contentPane = getContentPane();
        timeMapCopy = new TimeMap(false);

        final TimeMap timeMap = session.transport;
        timeMap.addListener(this);
        LookPanel mainPanel = new LookPanel(new SpringLayout());
        mainPanel.add(new StyledLabel(
                               "Time Code Type : ").setLook(getLook())); //$NON-NLS-1$
        mainPanel.add(timeCodeTypeBox = new StyledComboBox(TimeMap.timecodeLabels));
        timeCodeTypeBox.setFocusable(false);
        // Changing the time code type re-indexes the start and time code offset fields through
        // itemStateChanged.
        timeCodeTypeBox.addItemListener(this);
        mainPanel.add(new StyledLabel("Sample Rate : ").setLook(getLook()));
        mainPanel.add(sampleRateBox = new StyledComboBox(TimeMap.sampleRateLabels));
        sampleRateBox.setFocusable(false);
        mainPanel.add(new StyledLabel("Wall Clock Offset : ").setLook(getLook()));
        mainPanel.add(wallClockOffsetField = new OffsetField(
                                                         -timeMap.wallClockZero, 
                                                         3, 
                                                         timeMapCopy, true, false));
        mainPanel.add(new StyledLabel("Time Code Offset : ").setLook(getLook())); //$NON-NLS-1$
        mainPanel.add(timeCodeOffsetField = new OffsetField(
                                                         -timeMap.timecodeZero, 
                                                         2,
                                                         timeMapCopy, true, false));
        mainPanel.add(new StyledLabel(
                               "Bars and Beats Offset : ").setLook(getLook())); //$NON-NLS-1$
        mainPanel.add(barsBeatsOffsetField = new OffsetField(
                                                         timeMap.barsAndBeatsStart,
                                                         1, 
                                                         timeMapCopy, true, false));
        mainPanel.add(new StyledLabel("Tempo (BPM) : ").setLook(getLook())); //$NON-NLS-1$

        LookPanel tempoPanel = new LookPanel(new FlowLayout(FlowLayout.LEFT,
                5, 0));
        JComponent tempoSlider = new ParameterSlider2(0, 400, 40.0, 240.0, tempoKnob, null, null);
        Dimension sliderSize = tempoSlider.getPreferredSize();
        // The slider gets twice its preferred width and 2 extra pixels of height. Both the slider
        // and the number field limit tempo to 40 to 240.
        sliderSize.width = sliderSize.width * 2;
        sliderSize.height = sliderSize.height + 2;
        tempoSlider.setPreferredSize(sliderSize);
        tempoPanel.add(tempoSlider);
        tempoPanel.add(new LabeledNumberField(true, 3, 7, 40.0, 240.0, tempoKnob, null));
        mainPanel.add(tempoPanel);

        mainPanel.add(new StyledLabel("Time Sig. : ").setLook(getLook())); //$NON-NLS-1$

        Box timeSigPanel = Box.createHorizontalBox();
        timeSigPanel.add(new LabeledNumberField(true, 0, 2, 1.0,
               16.0, timeSigNumerator, null));
        timeSigPanel.add(new StyledLabel("/").setLook(getLook())); //$NON-NLS-1$
        timeSigPanel.add(new LabeledNumberField(true, 0, 2, 1.0,
               16.0, timeSigDenominator, null));
        mainPanel.add(timeSigPanel);

        mainPanel.add(new StyledLabel("Session Start : ").setLook(getLook())); //$NON-NLS-1$
        mainPanel.add(sessionStartField = new OffsetField(
                                                          session.start,
                                                          0,
                                                          timeMap, false, false));
        // Start and end are formatted against the live time map and cannot be edited; Okay never
        // writes them back.
        sessionStartField.setEditable(false);
        mainPanel.add(new StyledLabel("Session End : ").setLook(getLook())); //$NON-NLS-1$
        mainPanel.add(sessionEndField = new OffsetField(
                                                          session.end,
                                                          0,
                                                          timeMap, false, false));
        sessionEndField.setEditable(false);
        
        LookPanel buttonPanel = new LookPanel();
        buttonPanel.add(createButton("Cancel", false, getLook())); //$NON-NLS-1$
        buttonPanel.add(okButton = createButton("Okay", true, getLook())); //$NON-NLS-1$

        // Okay starts enabled only if the caller reports the settings as already modified;
        // otherwise the first edit enables it.
        okButton.setEnabled(modified);

        // The controls are filled before updateTrigger is attached, so loading the current values
        // does not count as an edit. This call also replaces the field values given above.
        timeMapChanged(null);

        tempoKnob.addListener(updateTrigger);
        tempoKnob.addListener(updateTrigger);
        timeSigNumerator.addListener(updateTrigger);
        timeSigDenominator.addListener(updateTrigger);
        timeCodeTypeBox.addItemListener(updateTrigger);
        sampleRateBox.addItemListener(updateTrigger);
        wallClockOffsetField.addListener(updateTrigger);
        timeCodeOffsetField.addListener(updateTrigger);
        barsBeatsOffsetField.addListener(updateTrigger);
        sessionStartField.addListener(updateTrigger);
        sessionEndField.addListener(updateTrigger);
        
        // The 9 rows by 2 columns must match the nine label and control pairs added above; adding
        // a row means changing the row count.
        CompactGridLayout.makeCompactGrid(mainPanel, 9, 2, 3, 3, 3, 3);
        contentPane.add(mainPanel);
        contentPane.add(BorderLayout.SOUTH, buttonPanel);
        // The close box then only reaches windowClosing, which decides whether to apply, discard
        // or stay open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(this);
        Platform.configureWindow(this);
        pack();
        setLocationRelativeTo(parent);
    }

    public final void timeMapChanged(TimeMap timeMap)
    {
        // The argument is ignored and session.transport is re-read, so the constructor can pass
        // null.
        timeMap = session.transport;
        timeMapCopy.copyFrom(timeMap);
        timeCodeTypeBox.setSelectedIndex(timeMap.timecodeType);
        // Sample rate index 0 selects the first box entry; any other index selects the second.
        if(timeMap.sampleRateIndex == 0)
            sampleRateBox.setSelectedIndex(0);
        else
            sampleRateBox.setSelectedIndex(1);
        wallClockOffsetField.setValue(timeMap.wallClockZero);
        timeCodeOffsetField.setValue(timeMap.timecodeZero);
        sessionStartField.setValue(session.start);
        sessionEndField.setValue(session.end);
        tempoKnob.setDouble(timeMap.baseTempo);
        barsBeatsOffsetField.setValue(timeMap.barsAndBeatsStart);
        timeSigDenominator.setIndex(timeMap.timeSigDenominator);
        timeSigNumerator.setIndex(timeMap.timeSigNumerator);
    }

    public final void actionPerformed(ActionEvent event)
    {
        applyCommand(event.getActionCommand());
    }

    private void applyCommand(String cmdString)
    {
        // Cancel, or any command when nothing was edited, just closes. So Okay without edits does
        // not touch the time map or reconnect the engine.
        if(cmdString.equals("Cancel") ||
        		!updateTrigger.dirty) //$NON-NLS-1$
        {
            hide();
            dispose();
            return;
        }
        if(cmdString.equals("Okay"))
        {//$NON-NLS-1$
            TimeMap timeMap = session.transport;
            int timecodeType = timeCodeTypeBox.getSelectedIndex();
            // Maps back the same way: entry 0 gives index 0, any other entry gives 1.
            int sampleRateIndex = 1;
            if(sampleRateBox.getSelectedIndex() == 0)
                sampleRateIndex = 0;
            long barsAndBeatsStart = barsBeatsOffsetField.getValue();
            // All settings go through one setAll call, with the tempo and time signature read as
            // integers via asInt(0L).
            timeMap.setAll(
                          wallClockOffsetField.getValue(),
                          timeCodeOffsetField.getValue(),
                          timecodeType,
                          sampleRateIndex,
                          barsAndBeatsStart,
                          tempoKnob.asInt(0L),
                          timeSigNumerator.asInt(0L),
                          timeSigDenominator.asInt(0L));
            hide();
            dispose();
            // The engine is reconnected only after the new settings are in the time map and the
            // dialog is disposed.
            Wavelette.reconnectEngine(false, null);
        } else
        {
            System.out.println(
                    new StringBuffer()
                    .append("Unknown command string in SessionSetupDialog.actionPerformed: ")
                    .append(cmdString)
                    .toString());
        }
    }

    /**
     * whichColor goes to setColorIndex; the default button also fires on Enter.
     */
    private ColorButton createButton(String text, boolean defButton, int whichColor)
    {
        ColorButton ret = new ColorButton(text);
        ret.setColorIndex(whichColor);
        ret.addActionListener(this);
        if(defButton)
            getRootPane().setDefaultButton(ret); //make this the default button
        return ret;
    }

    public final void windowActivated(WindowEvent event)
    {
    }

    public final void windowClosed(WindowEvent event)
    {
        // Drops the listener added in the constructor, so the time map stops calling this disposed
        // dialog.
        session.transport.removeListener(this);
    }

    public final void windowClosing(WindowEvent event)
    {
        if(updateTrigger.dirty)
        {
        	int ret = OptionPane.showOptionDialog(
        			this,
        			"Do you want to apply your changes?",
        			"Apply changes?", JOptionPane.YES_NO_CANCEL_OPTION);

            // 0 applies the edits and closes, 1 discards them and closes, and any other answer
            // leaves the dialog open.
            if(ret == 0)
            {
                applyCommand("Okay"); //$NON-NLS-1$
            } else
            if(ret == 1)
            {
                hide();
                dispose();
            }
        } else
        {
            hide();
            dispose();
        }
    }

    public final void windowDeactivated(WindowEvent event)
    {
    }

    public final void windowDeiconified(WindowEvent event)
    {
    }

    public final void windowIconified(WindowEvent event)
    {
    }

    public final void windowOpened(WindowEvent event)
    {
    }

    public final void itemStateChanged(ItemEvent event)
    {
        // Only the start field and the time code offset field follow the selected time code
        // format.
        final int index = timeCodeTypeBox.getSelectedIndex();
        sessionStartField.setIndex(index);
        timeCodeOffsetField.setIndex(index);
    }

    //enables the Okay button as soon as any setting changes
    public ChangeNotifier updateTrigger = new ChangeNotifier(
            new Runnable()
            {
        // Runs on any change reported to updateTrigger and only enables Okay; applyCommand and
        // windowClosing read the notifier's dirty flag.
        public final void run()
        {
            getOkButton(SessionSetupDialog.this).setEnabled(true);
        }
            });

    /**
     * Static accessor that the anonymous Runnable above uses to reach the dialog's button.
     */
    public static JButton getOkButton(SessionSetupDialog dialog)
    {
    	return dialog.okButton;
    }
}
