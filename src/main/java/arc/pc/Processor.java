package arc.pc;

/**
 * Does the work for one item of a ProcessorSet.
 */
public interface Processor<T>
{
    void process(T item) throws Throwable;
}
