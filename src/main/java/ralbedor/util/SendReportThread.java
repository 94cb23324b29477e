/*
 * Uploads a crash report as a multipart HTTP POST: a version field, the crash log and an optional
 * session dump. It then reads the whole reply as text. A reply beginning "Success:" deletes the
 * crash log and exits after 750 ms. Any other reply is shown as is, and exceptions produce an
 * error message. The status dialog opens on the event thread, and dismissing it hides the progress
 * dialog and exits.
 */
package ralbedor.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import unnamed.LookDialog;
import unnamed.MultipartRequest;
import unnamed.OptionPane;

public final class SendReportThread extends Thread
{
	private final CrashReportSender sender;
	private final LookDialog dialog;
	
	public SendReportThread(final CrashReportSender sender,
		final LookDialog dialog)
	{
		super();
		this.sender = sender;
		this.dialog = dialog;
	}
	
	public final void run()
	{
		// Any exception from the upload lands here. null means the reply was read in full.
		Exception saved_e = null;
		String message = "";
		try
		{
System.out.println("Sending data....");
			final URL servlet = new URL("http://crashreport.vendor.example/report2.cgi");
			// The same boundary goes into the Content-Type header and the request writer, so the
			// parts parse correctly.
			final String boundary = MultipartRequest.createBoundary();
			final URLConnection connection = MultipartRequest.openConnection(servlet);
			connection.setRequestProperty("Accept", "*/*");
			connection.setRequestProperty("Content-Type", MultipartRequest.getContentType(boundary));
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Cache-Control", "no-cache");
			
			final MultipartRequest request = new MultipartRequest(
				connection.getOutputStream(), boundary);
System.out.println("Sending version....");
			request.addField("ralbedor_version", sender.version);
System.out.println("Sending file 1....");
			request.addFile("crash_log", "text/plain", sender.crashLog);
System.out.println("Data Sent to server. sending session dump...");
			if(sender.sessionDump != null)
			{
				request.addFile("session_dump", "text/plain", sender.sessionDump);
			}
System.out.println("Data Sent to server.");
			// finish must precede getInputStream, which completes the request and waits for the
			// reply.
			request.finish();
System.out.println("Response:");
			
			final BufferedReader br = new BufferedReader(
				new InputStreamReader(connection.getInputStream()));
			String line = null;
			while((line = br.readLine()) != null)
			{
				// Each line gets a trailing newline, so a first line of "Success:" gives the
				// prefix "Success:\n".
				message += line + "\n";
			}
System.out.println("Closing.");
			br.close();
		}
		catch(Exception e)
		{
			saved_e = e;
		}
		
		long wait = 0;
		final OptionPane op;
		if(saved_e == null)
		{
			if(message.startsWith("Success:\n"))
			{
				wait = 750;
				// "Success:" is 8 characters, so the newline stays: "Success:\nThanks\n" becomes
				// "\nThanks\n". The crash log is deleted only on this branch.
				message = message.substring(8);
				sender.crashLog.delete();
			}
			else if(message.startsWith("Failure:\n"))
			{
				wait = 0;
				// Nine characters strips "Failure:\n" whole. A reply matching neither prefix is
				// shown verbatim with no timed exit.
				message = message.substring(9);
			}
			op = new OptionPane(message, -1, JOptionPane.INFORMATION_MESSAGE);
		}
		else
		{
			// getMessage is the fallback when there is no localized message. If both are null, the
			// text reads "Report Not Sent: null".
			Object message_object = new Object[] {
				"Report Not Sent: " + (saved_e.getLocalizedMessage() == null
				? saved_e.getMessage() : saved_e.getLocalizedMessage()),
				"  ",
				"If this version of XO Wave is up to date,",
				"Please send the report to support@vendor.example."
			};
			// Network-level failures replace the exception text with a generic connection message.
			if(saved_e instanceof UnknownHostException
				|| saved_e instanceof SocketException
				|| saved_e instanceof NoRouteToHostException)
				message_object = new Object[] {
				"Report Not Sent: Could not connect to crash-report web site.",
				"  ",
				"If this version of XO Wave is up to date,",
				"Please send the report to support@vendor.example."
			};
			op = new OptionPane(message_object, -1, JOptionPane.ERROR_MESSAGE);
		}
		
		// The status dialog is built on this worker thread but shown on the event thread below.
		final LookDialog statusDialog = op.createDialog(dialog, "Report Status");
		SwingUtilities.invokeLater(new Runnable()
		{
			// This field shadows the outer dialog, hence SendReportThread.this.dialog for the
			// progress dialog.
			private final JDialog dialog = statusDialog;
			public final void run()
			{
				dialog.show();
				SendReportThread.this.dialog.hide();
				System.exit(0);
			}
		});
		// Only success sets wait. The process then exits after 750 ms even if the status dialog is
		// still open. An interrupt just ends the sleep early.
		if(wait > 0)
		{
			try{Thread.sleep(wait);}catch(InterruptedException e){}
			System.exit(0);
		}
	}
}
