package arc.utils;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Computes a CRC32 over chunks that may arrive out of order, holding early chunks until the gap
 * before them is filled. Holding too many chunks invalidates it until reset.
 */
public class BufferedCheckSum
{
    /**
     * Class to hold checksum data 
     *
     */
    private static class CheckSumData
    {
        public CheckSumData(long offset, byte[] data)
        {
            _offset = offset;
            _data = data;
        }
        
        public long offset()
        {
            return (_offset);
        }
        
        public byte[] data()
        {
            return (_data);
        }
        
        public int length()
        {
            return (_data.length);
        }
        
        // -----------------------------------------------------------------
        // Private variables
        // -----------------------------------------------------------------
        private long _offset;
        private byte[] _data;
    }
    
    public BufferedCheckSum()
    {
        _csum = new CheckSum();
        _offset = 0;
        _buffered = null;
    }
    
    public synchronized void reset()
    {
        _csum = new CheckSum();
        _offset = 0;
        _buffered = null;
    }

    /**
     * Returns the checksum if there the offsets have all been read.
     */
    public synchronized Long value()
    {
        // Null means either the checksum was invalidated or chunks are still waiting on an earlier
        // gap.
        if (_csum == null)
        {
            return (null);
        }
        if (ListUtil.isEmpty(_buffered))
        {
            return (_csum.getValue());
        }
        return (null);
    }

    /**
     * A simple method to allow for the update of the checksum, which tries to account for 
     * the possibility of out of order buffers.
     *
     * @param offset - offset within the content where the associated buffer has its start
     * @param bb - the associated buffer
     * @param maxNbBuffers - the maximum number of buffers that we should keep in our buffer pool
     * 
     * NOTE - this method assumes the caller has set the position/remaining values correctly 
     */
    public synchronized void update(long offset, ByteBuffer bb, int maxNbBuffers)
    {
        // This code is meant to buffer out of order writes and compute the 
        // checksum in order.
        int off = bb.position();
        int len = bb.remaining();
        update(offset, bb, off, len, maxNbBuffers);
    }

    public synchronized void update(long offset, ByteBuffer bb, int off, int len, int maxNbBuffers)
    {
        // This code is meant to buffer out of order writes and compute the 
        // checksum in order.
        if (_csum == null)
        {
            return;
        }
        // Use the backing array when there is one (it is copied later if it has
        // to be buffered); otherwise copy the content out of the buffer.
        boolean copy = true;
        byte[] buf;
        if (bb.hasArray()) {
            buf = bb.array();
            off += bb.arrayOffset();
        }
        else
        {
            // Copying moves bb's position to off + len. With a backing array the position is left
            // as is.
            buf = copyOf(bb, off, len);
            off = 0;
            copy = false;
        }
        update(offset, buf, off, len, copy, maxNbBuffers);
    }
    
    public void update(long offset, byte[] buf, int off, int len, int maxNbBuffers)
    {
        // This method can be considered secondary to the ByteBuffer based method
        // and shares the same logic
        update(offset, buf, off, len, true, maxNbBuffers);
    }
    
    private synchronized void update(long offset, byte[] buf, int off, int len, boolean copy, int maxNbBuffers)
    {
        // This code is meant to buffer out of order writes and compute the 
        // checksum in order.
        if (_csum == null)
        {
            return;
        }
        // Example: with a chunk at 100 of length 50 held, a chunk at 0 of length 100 brings the
        // offset to 100. The loop then folds in the held chunk and ends at 150.
        if (offset == _offset)
        {
            _csum.update(buf, off, len);
            _offset += len;
            // We may have filled the gap so now lets add any buffers that have the next
            // offset
            if (ListUtil.size(_buffered) > 0) 
            {
                boolean checking = true;
                while (checking)
                {
                    checking = false;
                    // Held chunks are unordered, so the scan restarts after each match until none
                    // fits.
                    for (Iterator<CheckSumData> it = _buffered.iterator(); it.hasNext();)
                    {
                        CheckSumData cd = it.next();
                        if (cd.offset() == _offset)
                        {
                            _csum.update(cd.data(), 0, cd.length());
                            _offset += cd.length();
                            it.remove();
                            // It is possible that we have another buffer that has the updated offset
                            checking = true;
                            // We have to break out of the loop since the list was updated
                            break;
                        }
                    }
                }
            }
        }
        else
        {
            // Example: maxNbBuffers 4 allows 3 held chunks, and a fourth out-of-order chunk
            // invalidates the checksum. A value of 1 or less invalidates on any out-of-order
            // chunk.
            if (ListUtil.size(_buffered) >= (maxNbBuffers - 1)) {
                // We have too many out of order writes for the checksum to be considered 
                // truthful
                _csum = null;
                _buffered = null;
            }
            else
            {
                // We have a buffer that is out of order so let us save the buffer for later use
                // Note - we are using  new list since the list is sorted based on insertion time
                if (_buffered == null)
                {
                    _buffered = new LinkedList<CheckSumData>();
                }
                // If a copy is needed then make it
                if (copy)
                {
                    // Only the off..off+len slice is kept, in its own array, so later writes to
                    // the caller's array cannot change it. Arrays already copied from a direct
                    // buffer skip this step.
                    buf = Arrays.copyOfRange(buf, off, off + len);
                }
                _buffered.add(new CheckSumData(offset, buf));
            }
        }
    }
    
    private byte[] copyOf(ByteBuffer bb, int off, int len)
    {
        byte[] buf;
        buf  = new byte[len];
        bb.position(off);
        bb.get(buf);
        return (buf);
    }
    
    /**
     * After this, updates are ignored and value returns null until reset.
     */
    public synchronized void invalidate()
    {
        _csum = null;
        _buffered = null;
    }
    
    public void discard()
    {
        invalidate();
    }

    // -----------------------------------------------------------------
    // Private variables
    // -----------------------------------------------------------------
    private CheckSum _csum;
    private long _offset;
    private List<CheckSumData> _buffered;  
}
