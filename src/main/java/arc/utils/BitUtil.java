/*
 * Bit-flag tests and updates on int and byte values; each setter returns a new value rather than
 * changing its argument.
 */
package arc.utils;

public class BitUtil
{
    public static boolean isSet(int flags, int bits)
    {
        // True only when every bit in bits is set: flags 0b0110 with bits 0b0010 gives true, with
        // bits 0b0011 gives false.
        if ((flags & bits) == bits)
        {
            return true;
        }
        return false;
    }
    
    public static boolean isNotSet(int flags, int bits)
    {
        // The exact negation of isSet, so it is true when any one bit of bits is missing.
        if ((flags & bits) == bits)
        {
            return false;
        }
        return true;
    }
    
    public static byte setIf(byte flags, byte bit, boolean set)
    {
        if (set)
        {
            return BitUtil.set(flags, bit);
        }
        return flags;
    }
    
    public static byte setOrUnset(byte flags, byte bit, boolean set)
    {
        if (set)
        {
            return BitUtil.set(flags, bit);
        }
        return BitUtil.unset(flags, bit);
    }
    
    
    public static byte set(byte flags, byte bit)
    {
        // The compound assignment narrows the result back to a byte.
        flags |= bit;
        return flags;
    }
    
    public static int setIf(int flags, byte bit, boolean set)
    {
        if (set)
        {
            return BitUtil.set(flags, bit);
        }
        return flags;
    }
    
    public static int set(int flags, byte bit)
    {
        // The byte is widened with sign extension, so (byte)0x80 becomes 0xFFFFFF80 and sets the
        // upper bits too.
        flags |= bit;
        return flags;
    }
    
    public static byte unset(byte flags, byte bit)
    {
        flags &= ~bit;
        return flags;
    }
    
    public static int unset(int flags, byte bit)
    {
        // ~bit is computed on the sign-extended int, so a negative byte leaves the upper bits of
        // flags untouched and clears only the low ones.
        flags &= ~bit;
        return flags;
    }
}
