package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.Action;

import ralbedor.Wavelette;

/**
 * The New CD Mastering Session wizard. It collects the audio files in CD order, how far apart
 * they go and how their levels are matched, and the new session's file. Finish creates the
 * session, imports the files, and has an AutomationBuilder put them on one track with a CD track
 * each and the level automation.
 */
public final class ActionRegistry extends PanelOwner {
  /**
   * Turns natural logarithms into decimal ones: 20 * dbScale * ln(a) is a level in dB.
   */
  public static final double dbScale = LevelMeter.DB_SCALE;

  public static final String[] levelModeNames = {"Match Peak Levels", "Match Loudness", "No Leveling"};

  private static final Action createSessionAction = new NewCdMasteringAction() {
    public final void actionPerformed(ActionEvent e) {
      Window window = Wavelette.getMainWindow();
      ActionRegistry wizard = new ActionRegistry(window instanceof Frame ? (Frame) window : null);
      wizard.pack();
      wizard.setLocationRelativeTo(window);
      wizard.show();
    }
  };

  public static Action getCreateSessionAction() {
    return createSessionAction;
  }

  private final ItemListPanel files = new ItemListPanel(true, "Audio files, in CD order:");
  /**
   * The imported audio files, in CD order.
   */
  private final Vector audioFiles = new Vector();
  /**
   * Seconds between the files on the track.
   */
  private final DoubleParameter spacing = new DoubleParameter(2.0);
  /**
   * Whether the CD tracks get padding.
   */
  private final DoubleParameter usePadding = new DoubleParameter(false);
  /**
   * Whether levels are measured on the overviews (faster) rather than the samples.
   */
  private final DoubleParameter useOverviews = new DoubleParameter(true);
  /**
   * An index of levelModeNames.
   */
  private final DoubleParameter levelMode = new DoubleParameter(0.0);
  private BackupFile sessionFile = null;

  public ActionRegistry(Frame owner) {
    super(owner, "New CD Mastering Session");
    addControl(new TextPanel(this, "Create Session",
        "This assistant creates a CD mastering session from your audio files.\n\n"
        + "It puts the files one after another on a new track, marks a CD track for each, "
        + "and can even out their levels with volume automation.", false, 150));
    addControl(new FilesPanel());
    addControl(new OptionsPanel());
    addControl(new CreateSessionPanel(this, this));
    addControl(new TextPanel(this, "Create Session",
        "Press Finish to create the session.", true, 150));
  }

  public static Vector getAudioFiles(ActionRegistry registry) {
    return registry.audioFiles;
  }

  public static DoubleParameter getSpacing(ActionRegistry registry) {
    return registry.spacing;
  }

  public static DoubleParameter getUsePadding(ActionRegistry registry) {
    return registry.usePadding;
  }

  public static DoubleParameter getUseOverviews(ActionRegistry registry) {
    return registry.useOverviews;
  }

  public static DoubleParameter getLevelMode(ActionRegistry registry) {
    return registry.levelMode;
  }

  public static BackupFile getSessionFile(ActionRegistry registry) {
    return registry.sessionFile;
  }

  public static void setSessionFile(ActionRegistry registry, BackupFile file) {
    registry.sessionFile = file;
  }

  public static void resetSelection(ActionRegistry registry) {
    registry.sessionFile = null;
  }

  /**
   * Creates the session, imports the files and, once they are in, builds the track.
   */
  protected final void finish() {
    final Window owner = getOwner();
    final File[] chosen = (File[]) files.items.toArray(new File[files.items.size()]);
    hide();
    dispose();
    try {
      Wavelette.newSession(owner, sessionFile, false);
    } catch (UserError err) {
      err.report(owner);
      return;
    }
    if (!Wavelette.isSessionOpen()) return;
    ImportAudio importer = ImportAudio.importFiles(owner, Wavelette.audioEngine.connectionProperties,
        chosen, false, null, false, false, null, true, Wavelette.session);
    if (importer == null) return;
    importer.addListener(new ImportAudio$5() {
      public final void importFinished(ImportAudio done, boolean completed) {
        if (completed) build(done, chosen, owner);
      }
    });
  }

  private void build(ImportAudio importer, File[] chosen, Window owner) {
    audioFiles.clear();
    for (int i = 0; i < chosen.length; i++) {
      AudioFile file = importer.getRegionForFile(chosen[i]);
      if (file != null) audioFiles.add(file);
    }
    try {
      new AutomationBuilder(this, owner, "New CD Mastering Session", "Building the session",
                            "Placing Files", 0, 11000).start();
      BaseWindow.showWindow(true, Wavelette.session);
    } catch (UserError err) {
      err.report(owner);
    }
  }

  /**
   * The audio files of the session, added through a file chooser and put in order.
   */
  private final class FilesPanel extends BoundControl implements ActionListener {
    FilesPanel() {
      super(new BorderLayout(0, 5), ActionRegistry.this, "Create Session");
      setBorderPadding(5);
      add(files);
      LookPanel row = new LookPanel(new FlowLayout(FlowLayout.LEFT));
      ColorButton add = new ColorButton("Add Files...").setLook(getLook());
      add.addActionListener(this);
      row.add(add);
      add(row, BorderLayout.SOUTH);
      files.items.addChangeListener(new javax.swing.event.ChangeListener() {
        public final void stateChanged(javax.swing.event.ChangeEvent e) {
          if (isActive()) applyValue(false);
        }
      });
    }

    public final void actionPerformed(ActionEvent e) {
      File[] added = FileChooser.openFiles(this, "Add", ImportAudio.audioFileFilter);
      if (added == null) return;
      for (int i = 0; i < added.length; i++)
        if (!files.items.contains(added[i])) files.items.add(added[i]);
    }

    public final void applyValue(boolean forSession) {
      setPrimaryEnabled(files.items.size() > 0);
      setSecondaryEnabled(true);
      setTertiaryEnabled(false);
    }
  }

  /**
   * Spacing, padding and level matching.
   */
  private final class OptionsPanel extends BoundControl {
    OptionsPanel() {
      super(new GridLayout(0, 2, 5, 5), ActionRegistry.this, "Create Session");
      setBorderPadding(5);
      add(new StyledLabel("Time between files (Sec.):").setLook(getLook()));
      add(ImportAudio.createGainChoice(spacing));
      add(new StyledLabel("CD tracks:").setLook(getLook()));
      add(new ParameterCheckBox("Use Padding", usePadding));
      add(new StyledLabel("Levels:").setLook(getLook()));
      add(new ParameterComboBox2(levelModeNames, levelMode));
      add(new StyledLabel("Measuring:").setLook(getLook()));
      add(new ParameterCheckBox("Fast (from overviews)", useOverviews));
    }

    public final void applyValue(boolean forSession) {
      setPrimaryEnabled(true);
      setSecondaryEnabled(true);
      setTertiaryEnabled(false);
    }
  }
}
