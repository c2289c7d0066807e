package arc.utils;

/**
 * A representation of a bit mask.  This is represented as either a large enough byte array
 * or from an existing (byte) data stream.
 *
 */
public class BitMask
{
    /**
     * Rounds size up to whole bytes. Example: size 10 gives 2 bytes and a capacity of 16 bits.
     */
    public BitMask(int size)
    {
        int nbBytes = size / 8;
        if ((size % 8) > 0)
        {
            nbBytes++;
        }
        _data = new byte[nbBytes];
    }
    
    /**
     * Wraps the array without copying, so set and unset write into it until a set past its end
     * reallocates.
     */
    public BitMask(byte[] data)
    {
        _data = data;
    }
    
    public void clear()
    {
        for (int i = 0; i < _data.length; i++)
        {
            _data[i] = 0;
        }
    }
    
    public boolean isSet(int idx)
    {
        int byteNb = idx / 8;
        // Bits past the end read as unset rather than throwing.
        if (byteNb >= _data.length)
        {
            return false;
        }
        if (_data[byteNb] == 0)
        {
            return false;
        }
        // The bit number 0 is the least signficant one
        int bit = (idx % 8);
        // Example: idx 10 is byte 1, bit 2, mask 0x04.
        int val = (1 << bit);
        if ((_data[byteNb] & val) == val)
        {
            return true;
        }
        return false;
    }
    
    public int capacity()
    {
        return _data.length * 8;
    }
    
    public int numberSet()
    {
        int nb = 0;
        int size = capacity();
        for (int i = 0; i < size; i++)
        {
            if (isSet(i))
            {
                nb++;
            }
        }
        return nb;
    }
    
    public int numberUnset()
    {
        int nb = 0;
        int size = capacity();
        for (int i = 0; i < size; i++)
        {
            if (!isSet(i))
            {
                nb++;
            }
        }
        return nb;
    }
    
    public void set(int idx)
    {
        int byteNb = idx / 8;
        // Setting past the end grows the array just enough to hold that byte, so capacity can
        // rise.
        if (byteNb >= _data.length)
        {
            byte[] data = new byte[byteNb+1];
            System.arraycopy(_data, 0, data, 0, _data.length);
            _data = data;
        }
        // The bit number 0 is the least signficant one
        int bit = (idx % 8);
        _data[byteNb] |= (1 << bit);
    }

    public void setRange(int from, int to)
    {
    	for(int i=from; i<=to; ++i) {
    		set( i );
    	}
    }
    
    public void unset(int idx)
    {
        int byteNb = idx / 8;
        if (byteNb >= _data.length)
        {
            return;
        }
        // The bit number 0 is the least signficant one
        int bit = (idx % 8);
        _data[byteNb] &= ~(1 << bit);
    }
    
    /**
     * Returns the live array, not a copy.
     */
    public byte[] data()
    {
        return _data;
    }

    // -----------------------------------------------------------------
    // Private variables
    // -----------------------------------------------------------------
    private byte[] _data;
}
