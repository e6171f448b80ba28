package net.torrinex.io;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.torrinex.beans.AsynchronousPropertyChangeSupport;

/**
 * The <code>FileMetaData</code> represents a thin 
 * veneer over an underlying File object to provide information in a background
 * thread.  This is important so that GUI's that are
 * displaying information about the underlying file system are not
 * held up for some disk reads that can take a few seconds.
 * <p> 
 * For example, checking the position of the file does not really
 * require any work except for when the file object was created outside
 * of a specific parent.  This requires a quick query to the file system
 * to get the parent file object, which is something that can be done
 * in a background thread so that the GUI's will not block.  
 * <p>
 * The other example is determining the true size and length of a file.  
 * This requires a complete scan of the directory tree for the file, and 
 * then adding up the length's of any files that are found in them.  This
 * can be a problem if the software is used a network mounted drives.  
 * <p>
 * The <code>FileMetaData</code> uses the java beans infrastructure 
 * to fire a <code>PARENT_META_DATA_LOADED_PROPERTY</code> event
 * asynchronously whenever the load state of the parent meta data changes,
 * so that GUI's stay fast and responsive.
 * 
 * @see File
 * @see java.beans.PropertyChangeSupport
 * @see java.beans.PropertyChangeListener
 */
public class FileMetaData {
    
    /**
     * The name of the parentMetaData loaded property used to register
     * for updates when the parentMetaData has been updated.
     */
    public static final String PARENT_META_DATA_LOADED_PROPERTY =  FileMetaData.class.getName() + ".parentMetaDataLoaded";

    /**
     * The name of the parentMetaData loading property.
     */
    public static final String LOADING_PROPERTY =  FileMetaData.class.getName() + ".loading";
    

    /**
     * The state of the load of the parent meta data object.  This is not loaded in the initial
     * constructor of the FileMetaData object because loading it would start the process of loading
     * each parent's file meta data, which could result in a very heavy and time consuming process.
     */
    public static final String PARENT_METADATA_LOAD_STATE_UNLOADED = "Unloaded";
    /**
     * The state of the parentMetaData when it is currently being loaded.
     */
    public static final String PARENT_METADATA_LOAD_STATE_LOADING = "Loading";
    /**
     * The state of the parentMetaData when it is complete.
     */
    public static final String PARENT_METADATA_LOAD_STATE_LOADED = "Loaded";
    
    /**
     * The <code>File</code> that will be used to get information from the 
     * file system.
     */
    protected File wrappedFile;
    /**
     * The state of the parentMetaData.
     */    
    protected String parentMetaDataLoadState = PARENT_METADATA_LOAD_STATE_UNLOADED;
    /**
     * The parent meta data object, using the bean for this object causes the
     * parent file to be delivered asynchronously so that GUI components are
     * not bogged down waiting for slow file access to occur.
     */
    protected FileMetaData parentMetaData;
    /**
     * The map of childFileMetaData objects associated with the wrappedFile,
     * keyed by file name.  The map will be empty if there is no child objects.
     */
    protected Map childFileMetaDataMap;
    /**
     * The size of the this file meta data object.  This is 1 for a file, or
     * the total size of the child entries for a directory.
     */
    protected long size = -1;
    /**
     * The length of this file meta data object.  This is the space used by the
     * wrapped file and all of the children files.
     */
    protected long length = -1;
    /**
     * Keep track of whether the directory has had a full load of it's
     * child objects.
     */
    protected boolean fullload = false;
    /**
     * The <code>AsynchronousPropertyChangeSupport</code> object that will
     * fire any properties that occur.
     */
    protected PropertyChangeSupport propertyChangeSupport = new AsynchronousPropertyChangeSupport(this);


    /**
     * Create a new <code>FileMetaData</code> object.
     *
     * @param file the <code>File</code> that is being wrapped.
     * @param parent the parentMetaData for this file.
     */
    public FileMetaData(File file, FileMetaData parent) {
        // The file is made canonical before anything else, so the parent lookup works on the
        // resolved path.
        setWrappedFile(file);
        // A non-null parent here moves the load state straight to LOADED and fires a change event
        // before the child map exists.
        setParentMetaData(parent);
        // The child map is created after setParentMetaData, so a parent passed in is recorded
        // first and getChildMetaData must not run before construction ends.
        childFileMetaDataMap = new HashMap();
    }
    

    /**
     * Create a new <code>FileMetaData</code> object.
     *
     * @param file the <code>String</code> that represents a path to a file.
     */
    public FileMetaData(String file) {
        this(new File(file));
    }
    

    /**
     * Create a new <code>FileMetaData</code> object.
     *
     * @param file the <code>File</code> that is being wrapped.
     */
    public FileMetaData(File file) {
        this(file, (FileMetaData)null);
    }
    
    
    /**
     * Create a new <code>FileMetaData</code> object.
     *
     * @param file the <code>File</code> that is being wrapped.
     * @param children the children file meta data list that has already been scanned.
     */
    protected FileMetaData(File file, Map children) {
        this(file);
        // Used by loadParentMetaData to seed the new parent with the child that created it, so
        // that child is reused rather than rebuilt.
        childFileMetaDataMap.putAll(children);
    }


    // 
    // Wrapped File Methods
    //
    
    /**
 * Set the file that is to be wrapped by this class.
 *
     * @param  wrappedFile the file to wrap.
     */
    protected void setWrappedFile(File wrappedFile) {
        try {
            this.wrappedFile = wrappedFile.getCanonicalFile();
        } catch (IOException e) {
            // Canonicalisation failure is turned into an unchecked exception, so a constructor
            // call can throw RuntimeException for a path the file system cannot resolve.
            throw new RuntimeException("wrapped: " + e);
        }
    }


    /**
     * Retrn the file that is being wrapped by this class.
     * 
     * @return the file to wrap.
     */
    protected File getWrappedFile() {
        return wrappedFile;
    }


    //
    // Parent MetaData Methods
    // 
    /**
     * Set the parentMetaData that represents the parent of the 
     * file that is being wrapped by this class.  This 
     * method is thread safe and will gather a lock on this
     * object because when the parentMetaData is 
     * set the state machine also changes. 
     *
     * @param parentMetaData the parent that represents the
     * parent of this file. 
     */
    protected void setParentMetaData(FileMetaData parentMetaData) {
        // The call is a dummy to ensure that a read is gotten to ensure that
        // all syncrhonized reads will get the correct values. 
        isParentMetaDataLoaded();
        // The lock is this object, so the check and change of its state are one step and other
        // objects are not held up.
        synchronized (this) {
            this.parentMetaData = parentMetaData;
            // The state only transitions to LOADED when a parent was given.
            if (this.parentMetaData != null) {
                // A null parent leaves the state unchanged, so a root file built with no parent
                // stays UNLOADED until a load is attempted.
                setParentMetaDataLoadState(PARENT_METADATA_LOAD_STATE_LOADED);
            }
        }
    }


    /**
     * Set the parentMetaDataLoadState and fire a 
     * PARENT_META_DATA_LOADED_PROPERTY change event for it.
     *
     * @param parentMetaDataLoadState the new parentMetaDataLoadState.
     */
    protected void setParentMetaDataLoadState(String parentMetaDataLoadState) {
        String oldState = this.parentMetaDataLoadState;
        this.parentMetaDataLoadState = parentMetaDataLoadState;
        // PropertyChangeSupport skips firing when old and new values are equal, so setting the
        // same state twice fires no event.
        propertyChangeSupport.firePropertyChange(PARENT_META_DATA_LOADED_PROPERTY, oldState, this.parentMetaDataLoadState);
    }


    /**
     * Retrn the parentMetaDataLoadState that is the state of the 
     * state machine used to load the parentMetaData.
     * 
     * @return the state of the parentMetaData.
     */
    public String getParentMetaDataLoadState() {
        return parentMetaDataLoadState;
    }

    
    /**
     * Ask the class if it is transitioning during a state machine change.
     *
     */
    public boolean isStateTransitioning() {
        boolean transition = false;
        // True only while a load is in progress, between the LOADING transition and the final
        // LOADED one.
        if (PARENT_METADATA_LOAD_STATE_LOADING.equals(getParentMetaDataLoadState())) {
            transition = true;
        }
        return transition;
    }


    
    // 
    // Length Bean Methods
    //

    /** 
     * Ignored; the length is computed on demand by <code>getLength</code>.
     *
     * @param t the length to set.
     */
    public void setLength(long t) {
        //ignore
    }


    /** 
     * Returns the length of the file represented by this
     * file meta data object.  Note that if the file represented by
     * this object is a directory that this method will
     * traverse over the file system and total up how much space
     * all of the files below this directory are using.
     * <p>
     * Keep in mind that if you are using networked files that this
     * might stall you GUI till the scan is complete.
     */
    public long getLength() {
        // A negative length means not yet computed; the value is cached after the first call and
        // never refreshed, even if the file changes.
        if (length < 0) {
            // For a directory the call walks the whole subtree on the calling thread, creating and
            // caching a child object for every entry it meets.
            if (getWrappedFile().isDirectory()) {
                // Get directory length
                length = getDirectoryLength();
            } else {
                // Just return the length of the file
                length = getWrappedFile().length();
            }
        }
        return length;
    }
    

    /** 
     * Returns the length of the file represented by this
     * file meta data object.  This is the same as <code>getLength</code>.
     */
    public long length() {
        return getLength();
    }
    

    // 
    // Size Bean Methods
    //
    
    /** 
     * Ignored; the size is computed on demand by <code>getSize</code>.
     *
     * @param t the size to set.
     */
    public void setSize(long t) {
        //ignore
    }


    /** 
     * Returns the size of the file represented by this
     * file meta data object.  The size is the number of fie
     * entries that are under this objects wrapped file.  If the
     * the object represents a leaf then this should be 1.
     * <p>
     * This function will block and scan the local file structure
     * to find the number of files if the size has not been 
     * computed yet.
     *
     */
    public long getSize() {
        // A value of -1 marks size as uncomputed; like length, it is computed once and cached.
        if (size < 0) {
        if (getWrappedFile().isDirectory()) {
            long totalSize = 0;
                // listFiles returns null on an I/O error or when access is denied, in which case
                // the directory counts as 0 entries.
                File[] files = getWrappedFile().listFiles();
                if (files != null && !isLinkLoop()) {
                    for (int i = 0; i < files.length; i++) {
                        FileMetaData childFile = getChildMetaData(files[i]);
                        totalSize += childFile.size();
                    }
                }
            // Only leaves contribute, so size counts files but not directories: a directory
            // holding two files and an empty subdirectory has size 2.
            size = totalSize;
        } else {
            size = 1;
        }
        }
        return size;
    }


    /** 
     * Returns the size of the file represented by this
     * file meta data object.  The size is the number of fie
     * entries that are under this objects wrapped file. 
     */
    public long size() {
        return getSize();
    }
    

    //
    // Normal File Methods
    // 
    /**
     * Check whether the wrapped file is a directory.  This is a convenience
     * function to grab the property of the wrapped file.
     *
     * @return true if the wrapped file is a directory.
     */
    public boolean isDirectory() {
        return getWrappedFile().isDirectory();
    }


    /**
     * Get the name for this file.  This is a convenience
     * function to grab the property of the wrapped file.
     *
     * @return the name of the file.
     */
    public String getName() {
        return getWrappedFile().getName();
    }


    /**
     * Get the name for this file that is a full name of the path of the file.  This is a convenience
     * function to grab the property of the wrapped file.
     *
     * @return the name of the file.
     */
    public String getFullName() {
        String name = getWrappedFile().getName();
        try {
            // The wrapped file is already canonical, so this normally matches its path; if it
            // throws, the short name is returned.
            name = getWrappedFile().getCanonicalPath();
        } catch (Exception e) {
            // Ignore and keep the plain name
        }
        return name;
    }


    /**
     * Get the child names for this file if it is a directory.  This is a convenience
     * function to grab the property of the wrapped file.
     *
     * @return the names of the child file underneat this file.
     */
    public List getChildNames() {
        List childNames = new LinkedList();
        File[] files = getWrappedFile().listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i ++) {
                childNames.add(files[i].getName());
            }
            // Names are sorted only when a listing was obtained; a non-directory or unreadable
            // directory gives an empty list.
            Collections.sort(childNames);
        }
        return childNames;
    }

    // 
    // Get Child File Methods
    //
    public FileMetaData getChildMetaData(String name) {
        return getChildMetaData(new File(getWrappedFile(), name));
    }




    // 
    // List Children Methods
    //
    
    
    /**
     * Load all the children immediately but ensure to drop existing children.
     *
     */
    public void reloadChildMetaData() {
        // The new children are built into a separate map, so the current map is left unchanged
        // while the disk is being read.
        Map newMap = new HashMap();
        File[] files = getWrappedFile().listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                FileMetaDataProgress.getInstance().setProcessing(files[i]);
                // New objects are always created, discarding any cached length, size or parent
                // state held by the previous children.
                FileMetaData childFileMetaData = new FileMetaData(files[i], this);
                newMap.put(files[i].getName(), childFileMetaData);
            }
        }
        // Set the map appropriately now that we are finished
        synchronized(this) {
            // The field is replaced under the lock getChildMetaData looks it up with, so a waiting
            // thread then works on the new map.
            this.childFileMetaDataMap = newMap;
            this.fullload = true;
        }
    }


    /**
     * Load all the children and figure out the length of them.
     *
     */
    public void loadChildMetaData() {
        // Unlike reloadChildMetaData, existing children are reused and only missing entries are
        // added; entries for deleted files stay in the map.
        File[] files = getWrappedFile().listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                FileMetaDataProgress.getInstance().setProcessing(files[i]);
                FileMetaData childFileMetaData = getChildMetaData(files[i]);
                // Called only to compute and cache each child's length ahead of use.
                childFileMetaData.getLength();
            }
        }
        fullload = true;
    }

    
    /**
     * The first call loads every child and its length, which can block on large or remote trees;
     * later calls return the cached map.
     */
    public Map getChildMetaData() {
        // Check the whether we have already loaded the child meta data into memory
        if (!fullload) {
            // If we haven't then load the child data
            loadChildMetaData();
        }
        // The live map is returned, so callers share it with other threads that add entries under
        // this object's lock.
        return childFileMetaDataMap;
    }

 
    // Get Child File Meta Data Method
    public FileMetaData getChildMetaData(File file) {
        FileMetaData childFileMetaData = null;
        synchronized(this) {
            // Children are keyed by plain file name, so two files with the same name under
            // different directories can only meet if passed to the wrong parent.
            childFileMetaData = (FileMetaData)childFileMetaDataMap.get(file.getName());
        
        // Lookup and insert happen under one lock, so concurrent callers for the same name get the
        // same child object.
        if (childFileMetaData == null) {
            childFileMetaData = new FileMetaData(file, this);
            childFileMetaDataMap.put(file.getName(), childFileMetaData);
        }
        }

        return childFileMetaData;
    }
    
    
    //
    // Parent MetaData State Methods
    //
    
    /**
     * Check if the parentMetaData for this fileMetaData object has been loaded.
     *
     */
    public boolean isParentMetaDataLoaded() {
        boolean isLoaded = false;
        if (PARENT_METADATA_LOAD_STATE_LOADED.equals(getParentMetaDataLoadState())) {
                isLoaded = true;
        }
        return isLoaded;
    }
    
    
    //
    // Parent MetaData Methods
    //
    /**
     * Load the parentMetaData object in a background thread so that the GUI
     * of given file's parent's will not be hurt while loading file information.
     * This is useful in case the user will want to get the parent file but they
     * immediately intend to get size and length from this file's children.
     * It starts a thread which is terminated when the parentMetaData is completely
     * loaded and all it's children files are loaded as well.
     * Calling this function will ensure to start the parent loading once.
     *
     * @see java.beans.PropertyChangeListener
     */
    public void loadParentMetaDataBackground() {
        boolean shouldLoad = false;
        // Only an UNLOADED state starts a background load, so repeated calls while LOADING or
        // LOADED start no new thread.
        synchronized (this) {
            if (PARENT_METADATA_LOAD_STATE_UNLOADED.equals(getParentMetaDataLoadState())) {
                // The status is changing, update the status
                shouldLoad = true;
                // LOADING is set before the thread starts so that a second call arriving meanwhile
                // sees the new state and does nothing.
                setParentMetaDataLoadState(PARENT_METADATA_LOAD_STATE_LOADING);
            }
        }
        if (shouldLoad) {
            // Start a background thread to manage loading
            // of this parentMetaData.
            ParentMetaDataLoader parentMetaDataLoader = new ParentMetaDataLoader(this);
            Thread loadingThread = new Thread(parentMetaDataLoader);
            loadingThread.start();
        }
    }

    
    /**
     * Load the parentMetaData object synchrously so that the parentMetaData
     * will be available for this file.  This 
     * method is useful when the file might not be in a canonical format
     * and could reference a file above or below the current directory.
     *
     */
    public void loadParentMetaData() {
        loadParentMetaData(false);
    }

    
    /**
     * Load the parentMetaData object synchrously so that the parentMetaData
     * will be available for this file.  This 
     * method is useful when the file might not be in a canonical format
     * and could reference a file above or below the current directory.
     *
     * @param preLoadChildren set to true if the parent file is desired to
     * have it's children pre-loaded.
     */
    public void loadParentMetaData(boolean preLoadChildren) {
        boolean shouldLoad = false;
        synchronized (this) {
            // Any state other than LOADED triggers a load, including LOADING, so a synchronous
            // call during a background load reads the parent again.
            if (!PARENT_METADATA_LOAD_STATE_LOADED.equals(getParentMetaDataLoadState())) {
                // The status is changing, update the status
                shouldLoad = true;
                setParentMetaDataLoadState(PARENT_METADATA_LOAD_STATE_LOADING);
            }
        }
        if (shouldLoad) {
            FileMetaData parentMetaData;

            // Get the parent object
            File parentFile = getWrappedFile().getParentFile();
            if (parentFile == null) {
                // A root file has no parent, so there is nothing to load
                setParentMetaDataLoadState(PARENT_METADATA_LOAD_STATE_LOADED);
                return;
            }
            FileMetaDataProgress.getInstance().setProcessing(parentFile);
            // Now create the parentMetaData that will have the entry for
            // This file pre-filled into it's childMetaDataFileMap.
            Map childMetaDataFileMap = new HashMap();
            // The new parent starts with this object as its child under its own name, so
            // navigating up and back down returns the same instance.
            childMetaDataFileMap.put(getName(), this);
            parentMetaData = new FileMetaData(parentFile, childMetaDataFileMap);
            if (preLoadChildren) {
                // If we are going to work ahead then we might as well 
                // make sure stuff runs faster the first time.
                parentMetaData.loadChildMetaData();
            }
            
            // Set the new parentMetaData, this will transition the status to
            // a loaded status that is how the state machine works within this
            // class.
            setParentMetaData(parentMetaData);
        }
    }

   
    /**
     * Returns the parentMetaData object for this file.  This 
     * method is useful when the file might not be in a canonical format
     * and could reference a file above or below the current directory.  This
     * level of abstraction allows the GUI or other classes that use this 
     * class to not worry about transitioning from a file that is not
     * canonical.
     * <p>
     *
     * @see java.beans.PropertyChangeListener
     */
    public FileMetaData getParentMetaData() {
        boolean loadParent = false;
        // The block always sets the flag, so the load decision rests only on whether
        // parentMetaData is null.
        synchronized (this) {
            loadParent = true;
        }
        
        if (loadParent) {
            // The parent is loaded synchronously on the calling thread when missing; for a root it
            // stays null and every call repeats the check.
            if (parentMetaData == null) {
                // Load the parent if it has not been loaded yet
                loadParentMetaData();
            }
        }
        // Return the parent object
        return parentMetaData;
    }
    

    /**
     * Total up the length of all the children of this directory.
     *
     * @return the total length of the children.
     */
    protected long getDirectoryLength() {
        long totalLength = 0;
        File[] files = getWrappedFile().listFiles();
        if (files != null && !isLinkLoop()) {
            for (int i = 0; i < files.length; i++) {
                FileMetaDataProgress.getInstance().setProcessing(files[i]);
                // Each child's length is cached in its own object, so a later call on a
                // subdirectory does not rescan it.
                totalLength += getChildMetaData(files[i]).length();
            }
        }
        return totalLength;
    }


    /**
     * Check whether a directory met on the way down to this object is this same directory, as a
     * link back to one of its own ancestors makes it.  Such a directory is counted where it was
     * first met, so scanning it again here would never end.
     *
     * @return true if an ancestor wraps the same file.
     */
    protected boolean isLinkLoop() {
        for (FileMetaData ancestor = parentMetaData; ancestor != null; ancestor = ancestor.parentMetaData) {
            if (ancestor.getWrappedFile().equals(getWrappedFile())) {
                return true;
            }
        }
        return false;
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
    
    //
    // To String Method
    //
    /**
     * Grab the string representation of this file.  The actual file system
     * name is used as it could be different than the file name.
     */
    public String toString() {
        return getName();
    }


    //
    // Inner classes
    //
    /**
     * Load the parentMetaData object in a background thread so that the GUI
     * of the given file's parents will not be bothered with the file system
     * overhead of searching and building the file system tree.
     *
     * @see java.beans.PropertyChangeListener
     */
    protected class ParentMetaDataLoader implements Runnable {
        
        FileMetaData fileMetaData;

        public ParentMetaDataLoader(FileMetaData fileMetaData) {
            this.fileMetaData = fileMetaData;
        }

        public void run() {
            // Ensure that the parent file load is also pre-loading the
            // child file meta data objects as well.  This will cause
            // much more overhead, but it ensures that everything is ready
            // to be drawn in the GUI components.
            fileMetaData.loadParentMetaData(true);
        }
    }

}
