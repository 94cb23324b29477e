/*
 * Runs a standalone crash-report upload. main reads a version string, a crash-log path and an
 * optional session-dump path from the command line, sets the look and feel, and queues an instance
 * on the Swing event thread. run shows a progress dialog with a Cancel button and starts a
 * SendReportThread, which uploads the files and reports the outcome. The process ends with
 * System.exit once the dialog's show returns.
 */
package ralbedor.util;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import unnamed.ColoredProgressBar;
import unnamed.LookDialog;
import unnamed.OptionPane;
import unnamed.PlafManager;
import unnamed.Platform;

public class CrashReportSender implements Runnable
{
	public final String version;
	public final File crashLog;
	public final File sessionDump;
	
	
	/**
	 * args[0] and args[1] are required, so fewer than two arguments throws
	 * ArrayIndexOutOfBoundsException. A third argument is optional; without it, sessionDump is
	 * null and no dump is sent.
	 */
	public static void main(final String[] args)
	{
		Platform.init(true);
		PlafManager.setLookAndFeel(Platform.useMetal());
		SwingUtilities.invokeLater(new CrashReportSender(
			args[0], new File(args[1]),
			args.length > 2 ? new File(args[2]) : null ));
	}
	
	public CrashReportSender(final String version, final File crashLog,
		final File sessionDump)
	{
		this.version = version;
		this.crashLog = crashLog;
		this.sessionDump = sessionDump;
	}
	
	public void run()
	{
		System.out.println("XO Wave crash Report Sender Started.");
		final ColoredProgressBar bar = new ColoredProgressBar();
		bar.setIndeterminate(true);
		final Object[] msg = new Object[] {
			"Attempting to send report to XO Wave Developers....",
			"(This window will not prevent you from restarting XO Wave)",
			bar
		};
		final LookDialog dialog = new OptionPane(msg,
			new String[] { "Cancel" }, null,
			JOptionPane.INFORMATION_MESSAGE).createDialog(null,
			"Sending Report...");
		// The worker gets the dialog so it can parent the status dialog to it and hide it later.
		final Thread sender = new SendReportThread(this, dialog);
		sender.start();
		dialog.show();
		// Exiting here also ends an upload that is still running, so Cancel abandons the send.
		System.exit(0);
	}
}
