/*
 * Backs a three-column table (name, size, type) for one directory held as FileMetaData. Row 0 is a
 * ".." entry for the parent, and each later row is a child, sorted by its length property.
 * buildToChild navigates by entering a child directory or moving to the parent, loading the parent
 * in the background first when needed. Every event from the current FileMetaData is re-fired to
 * this model's listeners, and each directory switch fires FILE_META_DATA_PROPERTY.
 */
package net.torrinex.jagg.swingui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import net.torrinex.io.FileMetaData;
import net.torrinex.util.PropertyComparator;

public class DirectoryTableModel extends AbstractTableModel implements PropertyChangeListener {

  public static final String NAME = "Name";

  public static final String SIZE = "Size";

  public static final String TYPE = "Type";

  /**
   * Rows ahead of the children: child index is row minus SPECIAL_ROWS. With 4 children,
   * getRowCount is 5 and row 3 maps to child 2.
   */
  public static final int SPECIAL_ROWS = 1;

  protected FileMetaData fileMetaData;

  protected List childMetaDataList;

  protected DecimalFormat decimalFormat = new DecimalFormat();

  protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

  public DirectoryTableModel(File pFile) {
    super();
    setFileMetaData(new FileMetaData(pFile));
  }

  protected void setFileMetaData(FileMetaData pFileMetaData) {

    // The file-system root has no parent to move up to, so it stays shown.
    if (pFileMetaData == null) {
      return;
    }
    FileMetaData old = fileMetaData;
    // A previous directory whose state is transitioning keeps this listener, so its "Loaded" event
    // still reaches propertyChange, which detaches it there.
    if ((fileMetaData != null) && (!fileMetaData.isStateTransitioning())) {
      fileMetaData.removePropertyChangeListener(this);
    }
    fileMetaData = pFileMetaData;
    fileMetaData.addPropertyChangeListener(this);
    // The children go into a new list, so sorting it leaves the FileMetaData's own collection in
    // its order.
    childMetaDataList = new LinkedList(pFileMetaData.getChildMetaData().values());
    Collections.sort(childMetaDataList, new PropertyComparator("length", false));
    fireTableDataChanged();
    propertyChangeSupport.firePropertyChange(DirectoryTable.FILE_META_DATA_PROPERTY, old, fileMetaData);
  }

  protected FileMetaData getFileMetaData() {
    return fileMetaData;
  }

  public Object getValueAt(int pRow, int pColumn) {
    Object value = "ERROR";
    switch (pRow) {

      case 0: // Row 0 is always ".."
        switch (pColumn) {

          case 0:
            // Appends the parent's load state, so the ".." row reflects background loading.
            value = ".. - " + getFileMetaData().getParentMetaDataLoadState();
          break;

          case 1:
            value = "";
          break;

          case 2:
            value = "Parent File Folder";
          break;

        }
      break;

      default:
        value = getFileMetaDataAt(pRow - SPECIAL_ROWS, pColumn);
      break;
    }
    return value;
  }

  public Object getFileMetaDataAt(int pRow, int pColumn) {
    FileMetaData data = (FileMetaData) childMetaDataList.get(pRow);
    switch (pColumn) {

      case 0:
        return data.getName();

      case 1:
        // Formatted with a default DecimalFormat, which groups digits: 1234567 becomes "1,234,567"
        // in an English locale.
        return decimalFormat.format(data.length());

      case 2:
        return (data.isDirectory() ? "File Folder" : "File");
    }
    return "ERROR";
  }

  public String getColumnName(int pColumn) {
    switch (pColumn) {

      case 0:
        return NAME;

      case 1:
        return SIZE;

      case 2:
        return TYPE;

    }
    return "ERROR";
  }

  public int getColumnCount() {
    return 3;
  }

  public int getRowCount() {
    return childMetaDataList.size() + SPECIAL_ROWS;
  }

  /**
   * For row 0, an already loaded parent is shown at once. Otherwise a background load starts, and
   * the switch happens later in propertyChange. Other rows switch only for directories, so
   * selecting a file does nothing.
   */
  public void buildToChild(int pRow) {
    switch (pRow) {

      case 0:
        if (getFileMetaData().isParentMetaDataLoaded()) {
          setFileMetaData(getFileMetaData().getParentMetaData());
          break;
        }
        getFileMetaData().loadParentMetaDataBackground();
      break;

      default:
        FileMetaData data = (FileMetaData) childMetaDataList.get(pRow - SPECIAL_ROWS);
        if (data.isDirectory()) {
          setFileMetaData(data);
        }
      break;
    }

  }

  public void addPropertyChangeListener(PropertyChangeListener pListener) {
    propertyChangeSupport.addPropertyChangeListener(pListener);
  }

  public void removePropertyChangeListener(PropertyChangeListener pListener) {
    propertyChangeSupport.removePropertyChangeListener(pListener);
  }

  /**
   * Forwards every event first, so listeners see parent-load state changes even when no directory
   * switch follows.
   */
  public void propertyChange(PropertyChangeEvent pEvent) {
    propertyChangeSupport.firePropertyChange(pEvent);

    if (FileMetaData.PARENT_META_DATA_LOADED_PROPERTY.equals(pEvent.getPropertyName())) {
      String newVal = (String) pEvent.getNewValue();
      FileMetaData source = (FileMetaData)pEvent.getSource();

      // Only a finished load of the current directory moves the view up. A finished load from a
      // directory already left just detaches this listener.
      if ("Loaded".equals(newVal)) {
        if (source.equals(getFileMetaData())) {
          setFileMetaData(getFileMetaData().getParentMetaData());
        } else {
          source.removePropertyChangeListener(this);
        }
      }
    }
  }

}
