/*
 * Rebuilds the overview (peak) files of a set of audio files as a background operation, with an
 * all-or-nothing rollback. The constructor first checks that each overview can be written and
 * copies each existing overview to a ".bak" file, recording the original and its backup at the
 * same index in two vectors. It then queues a meter operation that feeds all source files into its
 * job and tracks progress callbacks. On completion the peaks are reloaded and the backups deleted.
 * On cancel, error or failure, rollback copies each backup back over its original, and it does so
 * at most once.
 */
package unnamed;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Window;
import java.io.IOException;
import java.util.Vector;

import ralbedor.Wavelette;

	public final class OverviewRebuilder {
		
		/**
		 * Holds a copy of the caller's settings, so later changes by the caller do not reach the
		 * running job.
		 */
		public ConnectionProperties connection;
		/**
		 * The AudioFile inputs, in the order they are handed to the job.
		 */
		public Vector sources = new Vector();
		/**
		 * Parallel to originals: entry i is the backup of originals entry i, and rollback depends
		 * on that pairing.
		 */
		public Vector backups = new Vector();
		public Vector originals = new Vector();
		public Component parent;
		/**
		 * Set by the first rollback so that later calls from cancel, error and failure handlers do
		 * nothing.
		 */
		public boolean rolledBack = false;
		
		public OverviewRebuilder(Component parent, ConnectionProperties connection, AudioFile[] files) throws UserError {
			this.connection = new ConnectionProperties(connection);
			this.parent = parent;
			
			new UserError(82).run();
			
			// An empty input is rejected before any backup is made.
			if(files.length == 0) throw new UserError(89);
			
			for(int i = 0; i < files.length; i++) {
				sources.add(files[i]);
				
				BackupFile overview = files[i].overviewFile;
				
				if(
					(overview != null) &&
					(
						(!overview.getParentFile().canWrite()) ||
						(overview.exists() && !overview.canWrite())
					)
				) {
					// Restores only the overviews backed up so far, since later files have not
					// been recorded yet.
					rollback();
					
					throw new UserError(90); // overview directory not writable
				}
				
				// Files without an overview are still rebuilt but get no backup.
				BackupFile backup = (overview != null) ? new BackupFile(overview.getPath()+".bak") : null;
				
				if((overview != null) && overview.exists()) {
					try {
						overview.copyTo(backup, null);
					}
					catch(IOException e) {
						rollback();
						throw new UserError(91);
					}
					
					// Recorded only after the copy succeeds, so rollback never copies from a
					// backup that was not written.
					originals.add(overview);
					backups.add(backup);
				}
			}
			
			Wavelette.backgroundOperations.addOperation(new MeterModule(true) {
				
				public boolean completed = false;
					
				public final String getOperationName() {
					return "RebuildOverviewsOperationProgressBar";
				}
					
				{
					// This instance initializer runs when the operation is created, so the job is
					// set up and started before addOperation returns.
					initialize(2, OverviewRebuilder.this.connection, new TimeMap(false), null, -1, -1);
					
					// A result of -1 after initialize means the job never starts, so the backups
					// are restored at once.
					if(getResult() == -1) rollbackOf(OverviewRebuilder.this);
					else {
						setStatus("Rebuild Overviews", null);
						for(int i = 0; i < sources.size(); i++) job.addFile(((AudioFile) sources.get(i)).file);
						job.begin();
					}
				}
				
				// Reloads the peaks of every source, then deletes each backup; backups that cannot
				// be deleted are listed by name in a single report to the given window.
				private void finish(Component parent) throws HeadlessException {
					for(int i = 0; i < sources.size(); i++) {
						((AudioFile) sources.get(i)).loadPeaks();
					}
					
					Vector failures = new Vector();
					for(int i = 0; i < backups.size(); i++) {
						BackupFile bak = (BackupFile) backups.get(i);
						if(!bak.delete()) failures.add(bak);
					}
					
					if(failures.size() > 0) {
						String s = "";
						for(int i = 0; i < failures.size(); i++) {
							s += "    "+((BackupFile) failures.get(i)).getName()+"\n";
						}
						new UserError(88, s).report(parent);
					}
					
					setStatus("Rebuild Overviews",  "Done");
				}
				
				// Maps each callback state to status and progress updates, using the background
				// operations window as report owner when it is visible and the main window
				// otherwise.
				public final void handleEvent(Callback callback) {
					int type = callback.state;
					Window owner = Wavelette.getMainWindow();
					if(Wavelette.backgroundOperations.isVisible()) owner = Wavelette.backgroundOperations;
					switch(type) {
						case 0: { // error
							// An error state arriving after the result has reached 3 is ignored,
							// so it cannot roll back a finished rebuild.
							if(getResult() != 3) onFailure("There was a problem building overviews.", "Overview Error");
							break;
						}
						case 1: {
							setStatus(1);
							setProgress(callback.boundsStart, callback.position, callback.boundsEnd);
							break;
						}
						case 2: {
							setProgress(0, 0, 0);
							break;
						}
						case 4: {
							setStatus(2);
							resetProgress();
							setProgress(callback.boundsStart, callback.position, callback.boundsEnd);
							break;
						}
						case 10: { // finished
							setStatus(3);
							setProgress(0, 1, 1);
							break;
						}
						default: {
							System.out.println("RebuildOverviews received");
							System.out.println("Unknown state: "+type);
							break;
						}
					}
					// The completed flag makes completion and finish run only once, even if more
					// callbacks arrive with result 3.
					if(getResult() == 3 && !completed) {
						completed = true;
						job.complete();
						setStatus("Rebuild Overviews",  "Completing....");
						setProgress(0, 1, 1);
						finish(owner);
					}
				}
					
				public final void onCancel() {
					super.onCancel();
					rollbackOf(OverviewRebuilder.this);
				}
				
				public final void onError(UserError error) {
					super.onError(error);
					rollbackOf(OverviewRebuilder.this);
				}
	
				public final void onFailure(String message, String title) {
					super.onFailure(message, title);
					rollbackOf(OverviewRebuilder.this);
				}
				
			}, true);
		}
		
		/**
		 * Copies each backup back over its original and reports every backup that could not be
		 * copied; the backup files themselves are left in place.
		 */
		private void rollback() {
			if(rolledBack) return;
			rolledBack = true;
			Vector problems = new Vector();
			for(int i = 0; i < originals.size(); i++) {
				BackupFile bak = (BackupFile) backups.get(i);
				BackupFile orig = (BackupFile) originals.get(i);
				try {
					bak.copyTo(orig, null);
				}
				catch(IOException e) {
					problems.add(bak);
				}
			}
			if(problems.size() > 0) {
				String s = "";
				for(int i = 0; i < problems.size(); i++)
					s += "    "+((BackupFile) problems.get(i)).getName()+"\n";
				new UserError(92, s).report(parent);
			}
		}
		
		/**
		 * Static entry used by the anonymous operation to reach the private rollback of the given
		 * rebuilder.
		 */
		public static void rollbackOf(OverviewRebuilder o) {o.rollback();}
	}
