/*
 * Shows background-load progress. The progress bar goes indeterminate while a directory's parent
 * loads, and a disabled button displays the path of the file FileMetaDataProgress reports as
 * loading. Events come from two sources: the shared FileMetaDataProgress instance, registered in
 * the constructor, and whichever DirectoryTable is set.
 */
package net.torrinex.jagg.swingui;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.torrinex.io.FileMetaData;
import net.torrinex.io.FileMetaDataProgress;

public class StatusBar extends JPanel implements PropertyChangeListener {

  JProgressBar progressBar;

  JButton textProgressBar;

  DirectoryTable directoryTable;

  public StatusBar(DirectoryTable pDirectoryTable) {
    super();
    setDirectoryTable(pDirectoryTable);
    FileMetaDataProgress.getInstance().addPropertyChangeListener(this);
    setLayout(new BorderLayout());
    progressBar = new JProgressBar();
    progressBar.setIndeterminate(false);
    add(progressBar, BorderLayout.SOUTH);
    textProgressBar = new JButton();
    textProgressBar.setEnabled(false);
    add(textProgressBar, BorderLayout.NORTH);
  }

  /**
   * Detaches from any previous table so events are not received twice. Null is accepted and leaves
   * the bar listening only to FileMetaDataProgress.
   */
  public void setDirectoryTable(DirectoryTable pDirectoryTable) {
    if (directoryTable != null) {
      directoryTable.removePropertyChangeListener(this);
    }
    directoryTable = pDirectoryTable;
    if (directoryTable != null) {
      directoryTable.addPropertyChangeListener(this);
    }
  }

  public void propertyChange(PropertyChangeEvent pEvent) {
    if (FileMetaData.PARENT_META_DATA_LOADED_PROPERTY.equals(pEvent.getPropertyName())) {
      String newValue = (String) pEvent.getNewValue();
      if ("Loading".equals(newValue)) {
        progressBar.setIndeterminate(true);
      }
      if ("Loaded".equals(newValue)) {
        progressBar.setIndeterminate(false);
      }
    }
    if (FileMetaDataProgress.PROPERTY_LOADING_FILE.equals(pEvent.getPropertyName())) {
      File newValue = (File) pEvent.getNewValue();
      // A null file leaves the previous path shown.
      if (newValue != null) {
        textProgressBar.setText(newValue.getAbsolutePath());
      }
    }
  }

}
