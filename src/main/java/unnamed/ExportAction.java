/*
 * Menu action that opens a BounceExport for the current session, using the audio engine's mix
 * format and connection properties. It starts enabled only if a session is open; FileMenu toggles
 * it afterward.
 */
package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ralbedor.Wavelette;

public final
class ExportAction extends AbstractAction
{
	public
	Window owner;

	public
	ExportAction(FileMenu fileMenu, Window owner)
	{
		super("Export to AIFF/WAV...");
		this.owner = owner;
		setEnabled(Wavelette.isSessionOpen());
		putValue("ShortDescription", "Creates a new audio file from the current mix.");
	}

	public final
	void actionPerformed(ActionEvent e)
	{
		new BounceExport
		(owner
		, Wavelette.audioEngine.getMixFormat()
		, Wavelette.audioEngine.connectionProperties
		, Wavelette.session);
	}
}
