package net.torrinex.io;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

/**
 * Manage progress for a file meta data operation.  This provides a 
 * centralized event notification system so that gui's can easily
 * show what has changed when it is happening, instead of just blocking
 * on object access.
 * 
 */
public class FileMetaDataProgress {
    
    /** The "loading file" property name used to access the loading file information */
    public static final String PROPERTY_LOADING_FILE = FileMetaDataProgress.class.getName() + "loadingFile";


    /** The instance of this singleton */
    protected static FileMetaDataProgress self;

    /** PropertyChangeSupport to manage changes */
    protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);


    
    /**
     * Hide the constructor so that it is a singleton.
     */
    protected FileMetaDataProgress() {
    }



    /** 
     * Get a singleton instance
     */
    public synchronized static FileMetaDataProgress getInstance() {
        // Created on first use; the method is synchronized so concurrent first callers get the
        // same instance.
        if (self == null) {
            self = new FileMetaDataProgress();
        }
        return self;
    }

    /**
     * Alert all listeners that the file referenced by the new 
     * file is getting processed.  This is usually only used by a file database
     * to indicate that the file referenced by the given File object
     * has just accessed the disk to read the objects and it is
     * ok for the display to update.  If this method was not
     * used then there could be a situation where a disk is thrashing
     * and it is impossible to distinguish the disk thrashing form
     * a hung program.
     * 
     * @param file set the file that is getting access to load.
     */
    public void setProcessing(File file) {
        // The old value is null, so the event fires for every call, including repeated calls for
        // the same file. It is delivered synchronously on the calling thread, often a loading
        // thread rather than the GUI thread.
        propertyChangeSupport.firePropertyChange(PROPERTY_LOADING_FILE, null, file);
    }




    //
    // Bound Property Access Methods
    //
    
    /**
     * Add a property change listener for all properties.
     *
     * @param listener the property change listener.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    
    /**
     * Remove a property change listener registered for all properties.
     *
     * @param listener the property change listener.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

}
