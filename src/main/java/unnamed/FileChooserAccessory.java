/*
 * Keeps a list beside a JFileChooser in step with its selection: on each selection change it reads
 * the chosen files, passes them through the media filter when there is one, and shows the
 * resulting file names with a count.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Lists beside a file chooser the files its selection would open: the selected files the filter
 * accepts and the accepted files of selected folders.
 */
public final class FileChooserAccessory extends LookPanel implements PropertyChangeListener {
  private final JFileChooser chooser;
  private final MediaFileFilter filter;
  private final DefaultListModel files = new DefaultListModel();
  private final StyledLabel countLabel = new StyledLabel("No files selected");

  public FileChooserAccessory(JFileChooser chooser, MediaFileFilter filter) {
    super(new BorderLayout(0, 5));
    this.chooser = chooser;
    this.filter = filter;
    setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
    add(countLabel, BorderLayout.NORTH);
    JScrollPane scroller = new JScrollPane(new JList(files));
    scroller.setPreferredSize(new Dimension(200, 200));
    add(scroller);
    // Both selection properties are watched, so a change reported as either one refreshes the
    // list.
    chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILES_CHANGED_PROPERTY, this);
    chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);
  }

  public final void propertyChange(PropertyChangeEvent e) {
    File[] selected = chooser.getSelectedFiles();
    // When the multi-selection array is null or empty, the single selected file is used instead.
    if ((selected == null || selected.length == 0) && chooser.getSelectedFile() != null)
      selected = new File[] {chooser.getSelectedFile()};
    // Without a filter the selection is listed as it is, folders included.
    File[] chosen = filter == null ? selected : FileChooser.collectFiles(filter, selected);
    files.clear();
    for (int i = 0; chosen != null && i < chosen.length; i++)
      files.addElement(chosen[i].getName());
    // The count text reads "No files selected" for 0, "1 file selected" for 1 and, for example, "3
    // files selected" for 3.
    countLabel.setText(files.size() == 0 ? "No files selected"
                       : files.size() + (files.size() == 1 ? " file selected" : " files selected"));
  }
}
