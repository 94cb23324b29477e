/*
 * Modal dialog that edits a ConnectionProperties object: path prefixes, separator swap, host, the
 * address the engine connects back to, and two server flags. Each field is filled from the
 * settings, and only after that is each one wired to settingsListener, so Ok stays disabled until
 * the user changes something. Ok, Enter on the default button, or Yes in the close prompt all go
 * through saveSettings. saveSettings writes every field back, restarts the local server when a
 * server flag changed and background work is idle, saves the settings, disposes the dialog and
 * reconnects the engine.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import ralbedor.Wavelette;

public final class ConnectionSettingsDialog extends LookDialog implements ActionListener {
    private LookPanel optionsPanel, buttonPanel;
    private ColorButton okButton, cancelButton;
    private JTextField hostField;
    private JTextField localPrefixField, remotePrefixField, separatorField, replacementField;
    private JTextField otherHostField;
    private RadioButton autoButton, localhostButton, hostnameButton, otherButton;
    /**
     * Shared sink for every edit source: text documents, both parameters and the radio buttons.
     * Its Runnable enables Ok, and windowClosing reads its dirty flag to decide whether to prompt.
     */
    private ChangeNotifier settingsListener = new ChangeNotifier(new Runnable() {
        public final void run() { okButton.setEnabled(true); }
    });
    private ConnectionProperties settings;
    /**
     * Checkbox state held as parameters. saveSettings compares them with the stored flags to
     * decide whether the server must be restarted.
     */
    private DoubleParameter manageLocalServer = new DoubleParameter(), bindLoopbackOnly = new DoubleParameter();

    public ConnectionSettingsDialog(JFrame frame, ConnectionProperties settings_) {
	super(frame, "Advanced Audio Engine Settings", true);

	settings = settings_;
	// Seeded before settingsListener is attached further down, so these initial values cannot
	// enable Ok.
	manageLocalServer.setBoolean(settings.isAutoStartServer());
	bindLoopbackOnly.setBoolean(settings.isBindOnlyToLoopback());

	getContentPane().setLayout(new BorderLayout());

	// Nine rows of two cells: separator, local prefix, remote prefix, host, the "Connect back to"
	// caption, then Auto, localhost, hostname (or its error) and Other. Each single-cell row adds
	// a transparent filler so the grid stays aligned.
	optionsPanel = new LookPanel(new GridLayout(9, 2));
	optionsPanel.add(new StyledLabel("Replace Separator:").setLook(getLook()));
	{
	    final LookPanel separatorRow = new LookPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    separatorRow.add(separatorField = new JTextField(1));
	    // Appending an empty string turns the stored separator char into a one-character string
	    // for the field.
	    separatorField.setText(settings.getLocalSeparator() + "");
	    separatorField.getDocument().addDocumentListener(settingsListener);
	    separatorRow.add(new StyledLabel(" with ").setLook(getLook()));
	    separatorRow.add(replacementField = new JTextField(1));
	    replacementField.setText(settings.getRemoteSeparator() + "");
	    replacementField.getDocument().addDocumentListener(settingsListener);
	    optionsPanel.add(separatorRow);
	}
	optionsPanel.add(new StyledLabel("Local Prefix:").setLook(getLook()));
	optionsPanel.add(localPrefixField = new JTextField(10));
	localPrefixField.setText(settings.getLocalPrefix());
	localPrefixField.getDocument().addDocumentListener(settingsListener);
	optionsPanel.add(new StyledLabel("Remote Prefix:").setLook(getLook()));
	optionsPanel.add(remotePrefixField = new JTextField(10));
	remotePrefixField.setText(settings.getRemotePrefix());
	remotePrefixField.getDocument().addDocumentListener(settingsListener);
	optionsPanel.add(new StyledLabel("Host:").setLook(getLook()));
	optionsPanel.add(hostField = new JTextField(settings.getHost()));
	hostField.getDocument().addDocumentListener(settingsListener);
	{
	    // optionsPanel goes into the card panel here, yet rows are still added to it below. They
	    // still appear, because the same panel object is used.
	    final CardParameterPanel cardPanel =
		new CardParameterPanel(new Component[] { optionsPanel, LookPanel.createTransparentFiller() }, manageLocalServer);
	    getContentPane().add(cardPanel);
	}
	{
	    manageLocalServer.addListener(settingsListener);
	    bindLoopbackOnly.addListener(settingsListener);
	    final LookPanel checkboxPanel = LookPanel.createVerticalBox();
	    checkboxPanel.add(
		new ParameterCheckBox("Automatically manage local server", manageLocalServer).setLook(getLook()));
	    checkboxPanel.add(
		new ParameterCheckBox("Bind only to loopback device", bindLoopbackOnly).setLook(getLook()));
	    getContentPane().add(checkboxPanel, BorderLayout.NORTH);
	}

	addWindowListener(new WindowAdapter() {
	    // saveSettings hides and disposes the dialog itself, so the Yes branch needs no extra
	    // cleanup.
	    public final void windowClosing(WindowEvent event) {
		// Yes saves through saveSettings, and No discards and closes. Cancel or dismissing the
		// prompt leaves the dialog open.
		if(settingsListener.dirty) {
		    final int result = OptionPane.showOptionDialogAt(
			ConnectionSettingsDialog.this, "Do you want to save and apply your changes?",
			"Save and Apply?", JOptionPane.YES_NO_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE);
		    if(result == JOptionPane.YES_OPTION) { saveSettings(); }
		    else if(result == JOptionPane.NO_OPTION) {
			hide();
			dispose();
		    }
		}
		else {
		    hide();
		    dispose();
		}
	    }
	});
	// Leaves closing entirely to the window listener above. Otherwise the default operation would
	// hide the dialog even when the prompt is cancelled.
	setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

	final ButtonGroup group = new ButtonGroup();
	{
	    optionsPanel.add(new StyledLabel("Connect back to: ").setLook(getLook()));
	    optionsPanel.add(LookPanel.createTransparentFiller());
	}
	optionsPanel.add(autoButton = new RadioButton("Auto").setLook(getLook()));
	optionsPanel.add(LookPanel.createTransparentFiller());
	group.add(autoButton);

	optionsPanel.add(localhostButton = new RadioButton("localhost").setLook(getLook()));
	optionsPanel.add(LookPanel.createTransparentFiller());
	group.add(localhostButton);

	// When the local host name cannot be resolved, the row shows a red message and the exception
	// text instead. hostnameButton is then null, and every later use checks for that.
	try {
	    optionsPanel.add(hostnameButton =
		new RadioButton(InetAddress.getLocalHost().getHostName()).setLook(getLook()));
	    optionsPanel.add(LookPanel.createTransparentFiller());
	    group.add(hostnameButton);
	}
	catch(UnknownHostException e) {
	    final StyledLabel label = new StyledLabel("Could not resolve own hostname:").setLook(getLook());
	    label.setForeground(Color.red);
	    optionsPanel.add(label);
	    optionsPanel.add(new StyledLabel(e.toString()).setLook(getLook()));
	    hostnameButton = null;
	}

	// No filler here, because the host text field takes the second cell of this row.
	optionsPanel.add(otherButton = new RadioButton("Other :  ").setLook(getLook()));
	group.add(otherButton);
	optionsPanel.add(otherHostField = new JTextField(15));

	buttonPanel = new LookPanel();
	getContentPane().add(BorderLayout.SOUTH, buttonPanel);
	buttonPanel.add(cancelButton = new ColorButton("Cancel").setLook(getLook()));
	buttonPanel.add(okButton = new ColorButton("Ok").setLook(getLook()));
	okButton.setEnabled(false);

	getRootPane().setDefaultButton(okButton);

	{
	    // "Auto", "localhost" and "hostname" are stored keywords, and any other value is a custom
	    // host shown under Other. A stored "hostname" falls back to Auto when the name could not
	    // be resolved. doClick runs before the action and document listeners are attached, so this
	    // restore does not count as a change.
	    final String returnHost = settings.getReturnHost();
	    if(returnHost.equals("Auto"))            { autoButton.doClick(); }
	    else if(returnHost.equals("localhost"))  { localhostButton.doClick(); }
	    else if(returnHost.equals("hostname"))   {
		if(hostnameButton == null) { autoButton.doClick(); }
		else { hostnameButton.doClick(); }
	    }
	    else { otherButton.doClick(); otherHostField.setText(returnHost); }
	}
	otherHostField.getDocument().addDocumentListener(settingsListener);

	autoButton.addActionListener(settingsListener);
	localhostButton.addActionListener(settingsListener);
	otherButton.addActionListener(settingsListener);
	if(hostnameButton != null) { hostnameButton.addActionListener(settingsListener); }

	okButton.addActionListener(this);
	cancelButton.addActionListener(this);

	pack();
	if(frame != null) { setLocationRelativeTo(frame.getContentPane()); }
	else { setLocationRelativeTo(null); }
    }

    /**
     * Commands are matched against the button labels. Cancel only hides, and the settings object
     * is unchanged because nothing is written before saveSettings.
     */
    public final void actionPerformed(ActionEvent event) {
	final String command = event.getActionCommand();
	if(command.equals("Ok"))        { saveSettings(); }
	else if(command.equals("Cancel")) {
	    hide();
	}
	else {
	    System.out.println("WARNING: Unknown command in ConnectionSettingsDialog: " + command);
	}
    }

    private void saveSettings() {
	settings.setLocalPrefix(localPrefixField.getText());
	settings.setRemotePrefix(remotePrefixField.getText());
	// Only the first character of each field is kept; an empty field keeps the stored separator.
	if(separatorField.getText().length() > 0)   { settings.setLocalSeparator(separatorField.getText().charAt(0)); }
	if(replacementField.getText().length() > 0) { settings.setRemoteSeparator(replacementField.getText().charAt(0)); }
	settings.setHost(hostField.getText());
	// Writes the same keywords the constructor recognises, so a reopened dialog selects the same
	// button. Other stores the typed text verbatim.
	String returnHost = "Auto";
	if(autoButton.isSelected())            { returnHost = "Auto"; }
	else if(localhostButton.isSelected())  { returnHost = "localhost"; }
	else if(hostnameButton != null && hostnameButton.isSelected())   { returnHost = "hostname"; }
	else if(otherButton.isSelected())      { returnHost = otherHostField.getText(); }
	else { System.out.println("Nothing selected for return host???"); }
	settings.setReturnHost(returnHost);

	{ // server management and loopback binding changes
	    // Each new flag is compared with the stored one before the setter overwrites it. For
	    // example, stored loopback false with the box now checked gives true != false, so
	    // shouldRestart becomes true.
	    boolean shouldRestart = false;
	    if(bindLoopbackOnly.isPositive(0) != settings.isBindOnlyToLoopback()) { shouldRestart = true; }
	    settings.setBindOnlyToLoopback(bindLoopbackOnly.isPositive(0));
	    if(manageLocalServer.isPositive(0) != settings.isAutoStartServer()) { shouldRestart = true; }
	    settings.setAutoStartServer(manageLocalServer.isPositive(0));
	    hide();
	    if(shouldRestart) {
		// A restart happens only when no background operation is running. Otherwise error 119 is
		// reported, the new flags stay written, and they are saved without a restart. The
		// show/hide pair gives the error report a visible parent.
		if(Wavelette.backgroundOperations.isIdle()) {
		    Wavelette.audioEngine.stop();
		    ServerControl.stop();
		    if(settings.isAutoStartServer()) {
			// A failed start reports the error and returns at once. Saving, disposing and
			// reconnecting are all skipped, and the dialog remains hidden.
			try {  ServerControl.start2(settings); }
			catch(UserError error) {
			    error.report(this);
			    return;
			}
		    }
		}
		else {
		    show();
		    new UserError(119).report(this);
		    hide();
		}
	    }
	}

	// A save failure is reported, but dispose and the engine reconnect still run afterwards.
	try {
	    settings.save();
	}
	catch(UserError error) {
	    show(); // We should have already hidden ourselves
	    error.report(this);
	    hide();
	}
	dispose();
	Wavelette.reconnectEngine(true, null);
    }
}
