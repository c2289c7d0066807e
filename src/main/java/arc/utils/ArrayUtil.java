package arc.utils;

import java.util.Arrays;
import java.util.Objects;

public class ArrayUtil
{
    /**
     * Copies original[from..to). An empty range returns null, not an empty array, and from greater
     * than to throws. Example: ({"a","b","c"}, 1, 3) gives {"b","c"}.
     */
    public static String[] copyOfRange(String[] original, int from, int to)
    {
        if ((from < 0) || (from > original.length))
        {
            throw new IllegalArgumentException("from out of bounds");
        }
        if ((to < 0) || (to > original.length))
        {
            throw new IllegalArgumentException("to out of bounds");
        }
        int newLength = to - from;
        if (newLength < 0)
        {
            throw new IllegalArgumentException(from + " > " + to);
        }
        if (newLength == 0)
        {
            return null;
        }
        String[] result = new String[newLength];
        System.arraycopy(original, from, result, 0, newLength);
        return result;
    }
    
    /**
     * Returns a new array one longer, with value at index 0. The input array is not changed.
     */
    public static String[] prepend(String value, String[] original)
    {
        String[] result = new String[original.length + 1];
        int index = 0;
        result[index++] = value; 
        for (String arg : original)
        {
            result[index++] = arg;
        }
        return result;
    }

    // Given an array of strings, filter out the entries that are null.
    public static String[] filterOutNulls(String a[])
    {
        if (a == null)
        {
            return (a);
        }
        
        // Compute the new array size
        int size = 0;
        for (String s : a)
        {
            if (s != null)
            {
                size++;
            }
        }
        
        // If we do not need to reallocate then return the actual array
        if (size == a.length)
        {
            return (a);
        }
        
        // Allocate the new array and populate it!
        String[] aa = new String[size];
        int idx = 0;
        for (String s : a)
        {
            if (s != null)
            {
                aa[idx++] = s;
            }
        }
        return (aa);        
    }
    /**
     * Grows with zero padding or truncates to newLength, and a null input gives a zero-filled
     * array. Unlike the long[] overload, an equal length still returns a fresh copy.
     */
    public static byte[] reallocate(byte[] b, int newLength)
    {
        if (b == null)
        {
            return (new byte[newLength]);
        }
        if (newLength < b.length)
        {
            return (Arrays.copyOfRange(b, 0, newLength));
        }
        byte[] bb = new byte[newLength];
        System.arraycopy(b, 0, bb, 0, b.length);
        return (bb);
    }
    
    public static <T> int length(T[] a)
    {
        if (a == null)
        {
            return 0;
        }
        return a.length;
    }
    
    public static int length(long[] a)
    {
        if (a == null)
        {
            return 0;
        }
        return a.length;
    }

    //Change a given array to a different length.
    public static long[] reallocate(long[] a, int newLength)
    {
        if (a == null)
        {
            return new long[newLength];
        }
        // An unchanged length returns the input itself, so caller and input share it.
        if (a.length == newLength)
        {
            return a;
        }
        if (newLength < a.length)
        {
            return Arrays.copyOfRange(a, 0, newLength);
        }
        long[] aa = new long[newLength];
        System.arraycopy(a, 0, aa, 0, a.length);
        return (aa);
    }

    //Add Value to Array based on its order.  Note that the array is assumed to be sorted!
    public static long[] insertOrderAsc(long[] a, long v)
    {
        if (a == null)
        {
            a = new long[1];
            a[0] = v;
            return a;
        }
        
        //Using binary search to determine where the new value should load:
        int idx = 0;
        if (a != null)
        {
            //Search => if negative we have to add it; if positive then value already exists.
            idx = Arrays.binarySearch(a, v);
            // Duplicates are not inserted, and the input array itself is returned.
            if (idx >= 0)
            {
                //The value is already present
                return a;
            }
            // binarySearch encodes a miss as -(insertion point) - 1. Example: searching 5 in
            // {1,4,9} gives -3, so idx is 2 and the result is {1,4,5,9}.
            idx = -idx - 1;
        }
        long[] aa = new long[a.length+1];
        if (idx > 0)
        {
            System.arraycopy(a, 0, aa, 0, idx);
            aa[idx] = v;
            if (idx < a.length)
            {
                System.arraycopy(a, idx, aa, idx+1, a.length-idx);
            }      
        }
        else
        {
            // The new value has to be inserted at the begin
            aa[idx] = v;
            System.arraycopy(a, idx, aa, idx+1, a.length); 
        }
        return aa;
    }   
    
    //Remove Value from Array based on its order.  Note that the array is assumed to be sorted!
    public static long[] removeOrderAsc(long[] a, long v)
    {
        if (a == null)
        {
            return a;
        }
        
        //Using binary search to find the value to remove:
        int idx = 0;
        if (a != null)
        {
            //Search => if negative the value is not present; otherwise it is its index.
            idx = Arrays.binarySearch(a, v);
            if (idx < 0)
            {
                //The value is not present - we are done
                return a;
            }
        }
        // Removing the last element yields null, which insertOrderAsc in turn treats as empty.
        if (a.length == 1)
        {
            // The only value in the Array should be removed => we return null!
            return null;
        }
        
        // Create the new Array
        long[] aa = new long[a.length-1];
        if (idx > 0)
        {           
            System.arraycopy(a, 0, aa, 0, idx);
        }
        // Shift the tail left over the removed slot. Example: removing 4 from {1,4,9} moves 9 to
        // index 1, giving {1,9}.
        if (idx < a.length-1)
        {
            System.arraycopy(a, idx+1, aa, idx, a.length-idx-1);
        }
        return aa;
    } 
    
    //Scan for the existence of a value in an array	
    public static <T> boolean contains(T[] a, T v)
    {
        if (a == null)
        {
            return false;
        }
        for (T vv : a)
        {
            if (Objects.equals(vv, v))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Formats as "[1, 2]", and an empty array gives "[]".
     */
    public static <T> String toString(long[] array)
    {
        String v = null;
        for (long t : array)
        {
            if (v == null)
            {
                v = "[";
            }
            else
            {
                v += ", ";
            }
            v += String.valueOf(t);
        }
        if (v == null)
        {
            v = "[";
        }
        v += "]";
        return v;
    }
    
    public static <T> String toString(T[] array)
    {
        String v = null;
        for (T t : array)
        {
            if (v == null)
            {
                v = "[";
            }
            else
            {
                v += ", ";
            }
            v += String.valueOf(t);
        }
        if (v == null)
        {
            v = "[";
        }
        v += "]";
        return v;
    }
}
