/*
 * The length of a buffer's content, a ByteBuffer view of it, and a discard call that releases it.
 */
package arc.utils;

import java.nio.ByteBuffer;

public interface ByteBufferRef
{
    int length();
    
    ByteBuffer asByteBuffer();
    
    void discard();
}
