package net.torrinex.beans;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedList;

/**
 * The <code>AsynchronousPropertyChangeSupport</code> works similar to the
 * <code>PropertyChangeSupport</code> except that it delivers the property
 * change events asynchronously.  It does this by maintaining an internal
 * event queue and running a background thread that reads that event queue
 * and notifies the registered listeners.  This queue is used to manage 
 * those events and also a thread to notify them.  
 *
 */
public class AsynchronousPropertyChangeSupport extends PropertyChangeSupport {

    /**
     * The object whose properties will be changing.
     */
    protected Object sourceBean;

    /**
     * An internal PropertyChangeSupport object used to manage the registered
     * listeners.
     */
    protected PropertyChangeSupport internalPropertyChangeSupport;

    /**
     * A listener installed the sourceBean to receive the events.
     */
    protected InternalListener internalListener;

    /**
     * The Queue used to send events asynchronously to the registered
     * listeners.
     */
    protected LinkedList eventQueue;

    /**
     * The thread that delivers the events.
     */
    protected Thread externalNotifierThread;


    /**
     * Creates a new <code>AsynchronousPropertyChangeSupport</code>
     * object and associates it with the supplied <code>sourceBean</code>.
     *
     * @param sourceBean the Object that will be firing the property change events.
     */
    public AsynchronousPropertyChangeSupport(Object sourceBean) {
        // The superclass is given the same source so that events fired through the inherited
        // firePropertyChange reach the internal listener below; listeners added by callers never
        // sit in the superclass list.
        super(sourceBean);
        this.sourceBean = sourceBean;

        // Create the internal PropertyChangeSupport object
        internalPropertyChangeSupport = new PropertyChangeSupport(sourceBean);

        // Create the listener to notify us
        internalListener = new InternalListener(this);
        // The only listener ever held by the superclass is the internal one, so every fired event
        // is first queued and only later delivered to the listeners kept in
        // internalPropertyChangeSupport.
        super.addPropertyChangeListener(internalListener);

        // Create an empty event queue
        eventQueue = new LinkedList();
    }
    

    /**
     * This method manages the notifying threads depending on
     * the status of property change listeners.  If there are listeners then
     * it will ensure if there is a thread currently running, and if there
     * isn't it will start one.
     */
    protected synchronized void manageThread() {
        // See if there are listeners.
        PropertyChangeListener[] propertyChangeListeners = internalPropertyChangeSupport.
            getPropertyChangeListeners();
        
        // At most one notifier thread exists at a time; it is started lazily by the first listener
        // registration rather than in the constructor, so a bean with no listeners never owns a
        // thread.
        if (externalNotifierThread == null && propertyChangeListeners.length > 0) {
            // There are listeners, but no notifer thread running, so start one
            ExternalNotifier notifier = new ExternalNotifier(this);
            // Create and start external notifier thread
            externalNotifierThread = new Thread(notifier);
            // NORM_PRIORITY is 5, so the notifier runs at priority 8, above ordinary threads,
            // which shortens the delay between a fire and its delivery.
            externalNotifierThread.setPriority(Thread.NORM_PRIORITY+3);
            externalNotifierThread.start();
        }
        // Once the last listener is removed the thread is interrupted and forgotten, and a later
        // add starts a new one. Interrupting only ends the thread while it is blocked in wait, or
        // at its next wait.
        if (externalNotifierThread != null && propertyChangeListeners.length <= 0) {
            // There is a notfifier thread running but no listeners, terminate thread
            externalNotifierThread.interrupt();
            // Clearing the field before the old thread has exited lets a new notifier start while
            // the old one still runs, so for a short time two threads may drain the same queue.
            externalNotifierThread = null;
        }
    }


    /**
     * Add a PropertyChangeListener to the listener list.
     * The listener is registered for all properties.
     *
     * @param listener  The PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Registration goes to the internal support, not the superclass, so the listener is called
        // from the notifier thread and not from the thread that fired the event.
        internalPropertyChangeSupport.addPropertyChangeListener(listener);
        manageThread();
    }


    /**
     * Remove a PropertyChangeListener from the listener list.
     * This removes a PropertyChangeListener that was registered
     * for all properties.
     *
     * @param listener  The PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        // Removing the last listener causes manageThread to stop the notifier; events still in the
        // queue are then not delivered.
        internalPropertyChangeSupport.removePropertyChangeListener(listener);
        manageThread();
    }


    /**
     * Returns an array containing all of the PropertyChangeListeners
     * registered on this source.
     * 
     * @return all of the <code>PropertyChangeListener</code>s added or an
     *         empty array if no listeners have been added
     */
    public PropertyChangeListener[] getPropertyChangeListeners() {
        // Only caller-registered listeners are returned; the internal listener held by the
        // superclass is never exposed.
        return internalPropertyChangeSupport.getPropertyChangeListeners();
    }
    
    /**
     * Add a PropertyChangeListener for a specific property.  The
     * listener will be invoked only when a call on firePropertyChange
     * names that specific property.
     *
     * @param propertyName  The name of the property to listen on.
     * @param listener  The PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(String propertyName,
                                          PropertyChangeListener listener) {
        // A property-specific listener also counts toward the listener total checked in
        // manageThread, so it alone keeps the notifier alive.
        internalPropertyChangeSupport.addPropertyChangeListener(propertyName, listener);
        manageThread();
    }

    
    /**
     * Remove a PropertyChangeListener for a specific property.
     *
     * @param propertyName  The name of the property that was listened on.
     * @param listener  The PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(String propertyName,
                                             PropertyChangeListener listener) {
        internalPropertyChangeSupport.removePropertyChangeListener(propertyName, listener);
        manageThread();
    }

    
    /**
     * Returns an array of all the listeners which have been associated 
     * with the named property.
     * 
     * @param propertyName the name of the property being listened to
     * @return all of the <code>PropertyChangeListeners</code> associated with
     *         the named property. If no such listeners have been added or 
     *         if <code>propertyName</code> is null, an empty array is 
     *         returned.
     */
   public PropertyChangeListener[] getPropertyChangeListeners(
                                             String propertyName) {
       return internalPropertyChangeSupport.getPropertyChangeListeners(propertyName);
   }
   
   
   /**
    * Checks if there are any listeners for a specific property.
    *
    * @param propertyName  The name of the property.
    * @return  <code>true</code> if there are has listeners for the property,
    * <code>false</code> otherwise.
    */
   public boolean hasListeners(String propertyName) {
       // InternalListener uses this check, so events for properties nobody listens to are dropped
       // before they reach the queue.
       return internalPropertyChangeSupport.hasListeners(propertyName);
   }

   

    /**
     * Protected internal class to manage the loop for notifying registered
     * property change listeners.  This class must be created with a reference
     * to the parent AsynchronousPropertyChangeSupport object so that it has
     * access to the internal objects for locating the event queue and the 
     * property change support object.  
     *
     */
    protected class ExternalNotifier implements Runnable {
        protected AsynchronousPropertyChangeSupport asynchronousPropertyChangeSupport;

        public ExternalNotifier(AsynchronousPropertyChangeSupport asynchronousPropertyChangeSupport) {
            this.asynchronousPropertyChangeSupport = asynchronousPropertyChangeSupport;
        }
        
        /**
         * Events are delivered in the order they were queued, one at a time, on this thread alone;
         * a slow listener delays every later event.
         */
        public void run() {
            try {
                while (true) {
                    // Wait for events to be added to the queue.  If there
                    // are already events then this thread is going to immediately
                    // process them.
                    synchronized (asynchronousPropertyChangeSupport.eventQueue) {
                        // The isEmpty check and the wait are inside the same lock used by the
                        // producer, so a notifyAll cannot slip in between them and be lost.
                        if (asynchronousPropertyChangeSupport.eventQueue.isEmpty()) {
                            asynchronousPropertyChangeSupport.eventQueue.wait();
                        }
                    }
                    
                    // Process all the outstanding events on the queue.
                    while (!asynchronousPropertyChangeSupport.eventQueue.isEmpty()) {
                        // Extract an event from the queue, under the lock the producer adds with
                        PropertyChangeEvent event;
                        synchronized (asynchronousPropertyChangeSupport.eventQueue) {
                            event = (PropertyChangeEvent)asynchronousPropertyChangeSupport.eventQueue.pollFirst();
                        }
                        // Send the event; null when another notifier took the last one
                        if (event != null) {
                            try {
                                asynchronousPropertyChangeSupport.internalPropertyChangeSupport.firePropertyChange(event);
                            } catch (RuntimeException e) {
                                // A failing listener is reported as an uncaught exception would be,
                                // but this thread lives on to deliver the later events.
                                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                // Terminate the thread because the wait has been interrupted
                // which can be caused by someone interrupting the thread.  In
                // this case there are no listeners so this thread is to be
                // terminated.
                return;
            }
        }
    }


    /**
     * Protected internal class to manage listening for property change
     * events from the registered source object.
     *
     */
    protected class InternalListener implements PropertyChangeListener {
        protected AsynchronousPropertyChangeSupport asynchronousPropertyChangeSupport;

        public InternalListener(AsynchronousPropertyChangeSupport asynchronousPropertyChangeSupport) {
            this.asynchronousPropertyChangeSupport = asynchronousPropertyChangeSupport;
        }
        
        /**
         * Runs on whatever thread fired the event, so this method only queues and returns, never
         * calling a listener directly.
         */
        public void propertyChange(PropertyChangeEvent event) {
            // Post the event to the queue, the notifier.  Only post if it is wanted.
            if (hasListeners(event.getPropertyName())) {
                // Add the event and notify the listeners
                synchronized (asynchronousPropertyChangeSupport.eventQueue) {
                    asynchronousPropertyChangeSupport.eventQueue.addLast(event);
                    // notifyAll wakes the notifier if it is blocked in wait; if it is already
                    // draining, the new event is picked up by the inner loop.
                    asynchronousPropertyChangeSupport.eventQueue.notifyAll();
                }
            }
        }
        
    }

}
