package arc.utils;

import java.util.LinkedList;

/**
 * A blocking queue class which will hold objects until they are retrieved.
 * The class employs LinkedList for internal use.  Like LinkedList, this
 * class allows for same or duplicated objects to be included and allows for 
 * null objects.  Access is synchronized so the queue can be shared between
 * threads.
 *
 */
public class BlockingQueue
{
    public BlockingQueue()
    {
        // empty
    }
    
    /**
     * Adds object to the end of the queue (first in - first out scheme).  The method is 
     * synchronized to block any other accessor from using it as well as to
     * notify/resumes any blocking threads if the queue was empty.
     * 
     * @param entry - object to be added to queue.
     */
    @SuppressWarnings("unchecked")
    public synchronized void add(Object entry)
    {
        _items.add(entry);
        // Wakes one waiter per item added, matching the single item that next removes.
        notify();
    }
    
    /**
     * Returns the next object in the queue, if there are none in the queue,
     * the method will block until one is inserted. The method is 
     * synchronized to block any other accessor from using it.
     * 
     * @return - object in queue.
     */
    public synchronized Object next()
    {
        // Re-check after waking, since another consumer may have taken the item first. Interrupts
        // are swallowed, so next never returns without an item.
        while (_items.isEmpty())
        {
            try
            {
                // Block until something is put in queue
                wait();
            }
            catch (Throwable t)
            {
            }
        }
        // Null entries are allowed, so a null return is a queued value.
        return _items.removeFirst();
    }
    
    // -----------------------------------------------------------------
    // Private variables
    // -----------------------------------------------------------------
    private LinkedList _items = new LinkedList<>();
}
