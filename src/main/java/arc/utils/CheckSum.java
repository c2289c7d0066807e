package arc.utils;

import arc.exception.AbortedException;
import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/** Class that simplifies the common operation of computing a check sum */
public class CheckSum extends CRC32
{
    /**
     * Simple utility class to hold length and checksum information
     *
     */
    public static class LengthAndCheckSum
    {
        public LengthAndCheckSum(long length, long csum)
        {
            _length = length;
            _csum = csum;
        }
        
        public long length()
        {
            return (_length);
        }
        
        public long checkSum()
        {
            return (_csum);
        }
        
        // --------------------------------------------------------------
        // Private variables
        // --------------------------------------------------------------
        private long _length;
        private long _csum;
    }
    
    /**
     * A class meant to compute the checksum value of some data file.  It is designed
     * to hold any precomputed value that can then be supplied directly transferring
     * having to compute the value. 
     */
    public CheckSum()
    {
        _value = null;
    }
    
    /**
     * A class meant to compute the checksum value of some data file.  It is designed
     * to hold any precomputed value that can then be supplied directly transferring
     * having to compute the value. 
     */
    public CheckSum(long value)
    {
        // A preset value overrides getValue. Later update calls still feed the CRC state but are
        // not reported while the preset is held.
        _value = value;
    }    

    public long getValue()
    {
        if (_value == null)
        {
            return (super.getValue());
        }
        else
            return (_value);
    }
    
    /**
     * Compute a checksum using the CRC32 algorithm for the contents of the file
     * 
     * @param f - input file
     * @return checksum
     * @throws IOException
     */
    public static long compute(File f) throws IOException
    {
        // The stream is closed even if reading fails.
        FileInputStream is = new FileInputStream(f);
        try
        {
            return (compute(is));
        }
        finally
        {
            is.close();
        }
    }

    /**
     * Compute a checksum using the CRC32 algorithm for the contents of the file
     * with the ability to be aborted.
     * 
     * @param f - input file
     * @param ac - an abort check object
     * @return checksum
     * @throws IOException
     * @throws AbortedException
     */
    public static long compute(File f, StreamCopy.AbortCheck ac) throws IOException
    {
        FileInputStream is = new FileInputStream(f);
        try
        {
            return (computeLengthAndCheckSum(is, Long.MAX_VALUE, ac).checkSum());
        }
        finally
        {
            is.close();
        }
    }


    /**
     * Compute a checksum using the CRC32 algorithm for the contents of the stream.  
     * The method will return when the stream has no more content.
     * 
     * @param in - input stream
     * @return checksum
     * @throws IOException
     */
    public static long compute(InputStream in) throws IOException
    {
        // Long.MAX_VALUE acts as no limit, so the stream is read to its end.
        return (compute(in, Long.MAX_VALUE));
    }

    /**
     * Compute a checksum using the CRC32 algorithm for the contents of the stream.  
     * The method will stop when either the stream ends or the max number of bytes have 
     * been processed.
     * 
     * @param in - input stream
     * @param length - the max number of bytes to process
     * @return checksum
     * @throws IOException
     */
    public static long compute(InputStream in, long length) throws IOException
    {
        return (computeLengthAndCheckSum(in, length).checkSum());
    }
    
    
    /**
     * Compute the length and check sum using the CRC32 algorithm for the contents of the stream.  
     * The method will return when the stream has no more content.
     * 
     * @param in - input stream
     * @return length and checksum info
     * @throws IOException
     */
    public static LengthAndCheckSum computeLengthAndCheckSum(InputStream in) throws IOException
    {
        return (computeLengthAndCheckSum(in, Long.MAX_VALUE));
    }
    
    /**
     * Compute the length and check sum using the CRC32 algorithm for the contents of the stream.  
     * The method will stop when either the stream ends or the max number of bytes have 
     * been processed.
     * 
     * @param in - input stream
     * @param length - the max number of bytes to process
     * @return length and checksum info
     * @throws IOException
     */
    public static LengthAndCheckSum computeLengthAndCheckSum(InputStream in, long length) throws IOException
    {
        return (computeLengthAndCheckSum(in, length, null));
    }
    
    /**
     * Compute the length and check sum using the CRC32 algorithm for the contents of the stream 
     * along with the ability to be aborted. The method will stop when either the stream ends or the max number of bytes have 
     * been processed.
     * 
     * @param in - input stream
     * @param length - the max number of bytes to process
     * @param ac - an abort check object
     * @return length and checksum info
     * @throws IOException
     */
    public static LengthAndCheckSum computeLengthAndCheckSum(InputStream in, long length, StreamCopy.AbortCheck ac) throws IOException
    {
        // Reads at most length bytes, and the returned length is smaller if the stream ends first.
        // A length of -1 means no limit. The buffer goes back to StreamCopy even on abort or
        // error.
        CRC32 crc = new CRC32();
        byte[] buf = StreamCopy.allocate(length);
        try
        {
            if (length == -1)
            {
                length = Long. MAX_VALUE;
            }
            long abortCheckSize = ac == null ? Long.MAX_VALUE : ac.bytesToCopyBeforeChecking();
            long copiedBeforeAbortCheck = 0;
            long total = 0;
            while (true)
            {
                int rsize = buf.length;
                // Example: with an 8192-byte buffer and length 10000, the first read takes 8192
                // and the second only 1808, so no byte past the limit is included.
                if ((total + rsize) > length)
                {
                    // Only read up to the max allowed so the checksum makes sense
                    rsize = (int)(length - total);
                }
                // Runs before a read, once at least bytesToCopyBeforeChecking bytes have been read
                // since the last check. Without an AbortCheck it never runs.
                if ((ac != null) && (copiedBeforeAbortCheck >= abortCheckSize))
                {
                    // We have copied enough data for now so lets see if we have been aborted
                    if (ac.hasBeenAborted())
                    {
                        throw new AbortedException();
                    }
                    // We have checked for being aborted so reset the copiedBeforeAbortCheck value
                    copiedBeforeAbortCheck = 0;
                }
                int r = in.read(buf, 0, rsize);
                if (r == -1)
                {
                    break;
                }
                crc.update(buf, 0, r);
                total += r;
                // With length 0 the first read asks for 0 bytes, returns 0, and the loop ends with
                // a total of 0.
                if (total >= length)
                {
                    break;
                }
                // Counted after the limit test, so the final chunk never triggers a check.
                copiedBeforeAbortCheck += r;
            }
            return (new LengthAndCheckSum(total, crc.getValue()));
        }
        finally
        {
            StreamCopy.deallocate(buf);
        }
    }
    
    /**
     * Same as getValue, including any preset value.
     */
    public long value()
    {
        return getValue();
    }
    
    // -----------------------------------------------------------------
    // Private variables
    // -----------------------------------------------------------------
    private Long _value;
}
