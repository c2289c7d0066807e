/*
 * Pools reference-counted byte buffers and caps how many are handed out at once. get blocks while
 * the active count is at the maximum, then reuses a pooled buffer of exactly the rounded-up size
 * or allocates a new one. Buffer.discard lowers the count and, at zero, hands the buffer to put,
 * which stores it, lowers the active count and wakes waiting callers. Buffers made by wrap have no
 * pool, so their discard does nothing.
 */
package arc.utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;

public class BufferPool
{
    /**
     * Requests below this are raised to 32768 bytes.
     */
    public static final int DEFAULT_MIN_BUFFER_SIZE = 32 * 1024;
    
    public static class Buffer implements ByteBufferRef
    {
        private Buffer(byte[] b)
        {
            // No pool and id -1, so discard on a wrapped buffer does nothing.
            this(null, -1, b);
        }
        
        private Buffer(byte[] b, int off, int length)
        {
            this(null, -1, b);
            // The length is set to the given length, so asByteBuffer covers off to off + length.
            _off = off;
            _length = length;
        }
        
        private Buffer(BufferPool bp, long id, byte[] b)
        {
            _bp = bp;
            _id = id;
            _b = b;
            _length = 0;
            // The count starts at 1 for the caller that receives the buffer.
            _rc = 1;
        }
        
        public int length()
        {
            return _length;
        }
        
        public void setLength(int length)
        {
            _length = length;
        }
        
        public int capacity()
        {
            return _b.length;
        }
        
        public byte[] array()
        {
            return _b;
        }
        
        public int write(byte[] b, int off, int length) throws IOException
        {
            // Copies only as much as fits after _length: with capacity 10, length 7 and a 5-byte
            // write, 3 bytes are copied and 3 is returned.
            int remain = _b.length - _length;
            if (remain == 0)
            {
                return 0;
            }
            if (remain < length)
            {
                length = remain;
            }
            System.arraycopy(b, off, _b, _length, length);
            _length += length;
            return length;
        }
        
        public synchronized void incRc()
        {
            // Each extra holder needs its own matching discard before the buffer goes back.
            _rc++;
        }
        
        protected synchronized int rc()
        {
            return _rc;
        }
        
        private synchronized int decRc()
        {
            return --_rc;
        }
        
        @Override
        public void discard()
        {
            if (_bp != null)
            {
                // Only the discard that drops the count to zero returns the buffer.
                if (decRc() == 0)
                {
                    _bp.put(this);
                }
            }
        }
        
        //Needs to be in sync with length()!
        @Override
        public ByteBuffer asByteBuffer()
        {
            // The view shares the array and takes the length as it is at this call.
            return ByteBuffer.wrap(_b,  _off, length());
        }
        
        public boolean isFull()
        {
            if (_length == _b.length)
            {
                return true;
            }
            return false;
        }
        
        private boolean inPool()
        {
            return _inPool;
        }
        
        public long id() {
            return _id;
        }

        private void setId(long id) {
            _id = id;
        }
        
        private void setInPool(boolean inPool)
        {
            _inPool = inPool;
        }
        
        // -----------------------------------------------------------------
        // Private variables
        // -----------------------------------------------------------------
        private long _id;
        /**
         * Null for wrapped buffers.
         */
        private BufferPool _bp;
        private byte[] _b;
        private int _off = 0;
        private int _length;
        private boolean _inPool;        
        /**
         * Reference count; it is 0 while the buffer sits in the pool.
         */
        private int _rc;
    }
    
    public BufferPool(int minBufferSize, int maxNbBuffers)
    {
        _minBufferSize = minBufferSize;
        _max = maxNbBuffers;
    }
    
    public synchronized int minBufferSize()
    {
        return _minBufferSize;
    }
    
    public synchronized void setMinBufferSize(int size)
    {
        if (_minBufferSize == size)
        {
            return;
        }
        _minBufferSize = size;
        // Pooled buffers are dropped because get only reuses buffers whose capacity equals the
        // rounded-up request size.
        _bs.clear();
    }
    
    public synchronized int maxNumberOfBuffers()
    {
        return _max;
    }
    
    public synchronized void setMaxNumberOfBuffers(int max)
    {
        _max = max;
        while (_bs.size() > _max)
        {
            // put adds new entries at the head, so trimming from the head removes the most
            // recently returned buffers first.
            _bs.removeFirst();
        }
    }
    
    public synchronized int numberOfActiveBuffers()
    {
        return _active;
    }
    
    public static Buffer wrap(byte[] b)
    {
        return new Buffer(b);
    }
    
    public static Buffer wrap(byte[] b, int off, int length)
    {
        return new Buffer(b, off, length);
    }
    
    public synchronized Buffer get(int size)
    {
        if (size < _minBufferSize)
        {
            // With the default, get(100) yields a 32768-byte buffer, so small requests share one
            // capacity and can reuse each other's buffers.
            size = _minBufferSize;
        }

        // Make sure we have an available buffer (to be created or recycled).
        // Note - the try catch statements are here incase the wait is 
        // interrupted.
        while (_active >= _max)
        {
            try
            {
                // Woken by notifyAll in put; interruptions are swallowed and the loop keeps
                // waiting.
                wait();
            }
            catch (Throwable t)
            {
            }
        }
        try
        {
            // Every get takes a fresh id, including when it reuses a buffer.
            long id = _id++;
            for (Iterator<Buffer> it = _bs.iterator(); it.hasNext();)
            {
                Buffer b = it.next();
                // Only an exact capacity match is reused; a larger pooled buffer is passed over.
                if (b.capacity() == size)
                {
                    it.remove();
                    b.setInPool(false);
                    b.setId(id);
                    // A pooled buffer's count is 0, so this brings it back to 1 for the new
                    // holder.
                    b.incRc();
                    return (b);
                }
            }
            return (new Buffer(this, id, new byte[size]));
        }
        finally
        {
            // Runs on both the reuse and the allocation path, counting the buffer as active.
            _active++;
        }
    }
    
    protected synchronized void put(Buffer b)
    {
        // Ignores a second return of the same buffer, or one that still has holders.
        if (b.inPool() || (b.rc() > 0))
        {
            // The buffer was already returned
            return;
        }
        // Put newest buffers first so that older ones (that may not fit) 
        // get kicked out first if we need to trim.
        _bs.add(0, b);
        // Resets the length so the next user starts from an empty buffer.
        b.setLength(0);
        b.setInPool(true);
        // With _max at 100, adding the 100th entry evicts the tail, so the pool keeps at most 99.
        if (_bs.size() >= _max)
        {
            _bs.removeLast();
        }
        // Frees a slot for a blocked get.
        _active--;
        if (_active < _max)
        {
            notifyAll();
        }
    }
    
    // -----------------------------------------------------------------
    // Private variables
    // -----------------------------------------------------------------
    private LinkedList<Buffer> _bs = new LinkedList<Buffer>();
    private int _minBufferSize = DEFAULT_MIN_BUFFER_SIZE;
    private int _max = 100;
    /**
     * Buffers handed out by get and not yet returned through put.
     */
    private int _active = 0;
    private long _id = 1;
}
