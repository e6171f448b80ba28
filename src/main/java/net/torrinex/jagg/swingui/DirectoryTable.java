/*
 * Shows a DirectoryTableModel in a single-selection JTable, turning a settled row selection into
 * navigation. It re-fires the model's directory-change and parent-load events as the table's own
 * property changes, which DirectoryAnalyzer and StatusBar listen for.
 */
package net.torrinex.jagg.swingui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.torrinex.io.FileMetaData;

public class DirectoryTable extends JTable implements ListSelectionListener, PropertyChangeListener {

  public static final String FILE_META_DATA_PROPERTY = DirectoryTable.class.getName() + ".fileMetaData";

  public static final String PARENT_LOAD_STATE_PROPERTY = DirectoryTable.class.getName() + ".parentLoadState";

  DirectoryTableModel directoryTableModel;

  public DirectoryTable(File pFile) {
    super();
    directoryTableModel = new DirectoryTableModel(pFile);
    directoryTableModel.addPropertyChangeListener(this);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    setModel(directoryTableModel);
  }

  public void valueChanged(ListSelectionEvent pEvent) {
    super.valueChanged(pEvent);
    // Acts only once the selection settles. Row -1, as when the selection is cleared, is ignored.
    // Row 0 moves to the parent.
    if (!pEvent.getValueIsAdjusting() && (getSelectedRow() >= 0)) {
      ((DirectoryTableModel) getModel()).buildToChild(getSelectedRow());
    }
  }

  public void propertyChange(PropertyChangeEvent pEvent) {
    // Model events with other property names are not forwarded.
    if (FILE_META_DATA_PROPERTY.equals(pEvent.getPropertyName())) {
      firePropertyChange(pEvent.getPropertyName(),
        pEvent.getOldValue(),
        pEvent.getNewValue());
    }

    if (FileMetaData.PARENT_META_DATA_LOADED_PROPERTY.equals(pEvent.getPropertyName())) {
      firePropertyChange(pEvent.getPropertyName(),
        pEvent.getOldValue(),
        pEvent.getNewValue());
    }
  }

}
