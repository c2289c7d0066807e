/*
 * Growable byte buffer. append doubles the capacity when full, and Math.max lets size 0 grow to 1,
 * then 2, then 4. data returns the whole backing array, in which only the first length() bytes are
 * valid.
 */
package arc.utils;

import java.util.Arrays;

public class ByteArray
{
    public ByteArray(int size)
    {
        _data = new byte[size];
        _length = 0;
    }
    
    public void append(byte b)
    {
        if (_length >= _data.length)
        {
            _data = Arrays.copyOf(_data, Math.max(1, _data.length*2));
        }
        _data[_length++] = b;
    }
    
    public int length()
    {
        return _length;
    }
    
    public byte[] data()
    {
        return _data;
    }
    
    // -----------------------------------------------------------------
    // Private variables
    // -----------------------------------------------------------------
    private byte[] _data;
    private int _length;
}
