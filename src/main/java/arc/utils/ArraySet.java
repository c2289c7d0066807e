/*
 * Keeps a Set in insertion order on top of an ArrayList. add and addAll skip any value the list
 * already holds, found by a linear equals scan, so each insertion costs time proportional to the
 * size. The other operations hand straight through to the list.
 */
package arc.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class ArraySet<T> implements Set<T>
{
    public ArraySet()
    {
        _set = new ArrayList<T>();
    }
    
    public ArraySet(Collection<T> values)
    {
        _set = new ArrayList<T>(values);
    }
    
    public ArraySet(int size)
    {
        _set = new ArrayList<T>(size);
    }

    @Override
    public String toString()
    {
        return _set.toString();
    }

    @Override
    public boolean add(T value)
    {
        // Membership goes through ArrayList.contains, so null can be stored once like any other
        // value; a rejected value leaves the order unchanged.
        if (contains(value))
        {
            return false;
        }
        _set.add(value);
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends T> o)
    {
        boolean changed = false;
        Iterator<? extends T> it = o.iterator();
        while (it.hasNext())
        {
            T value = it.next();
            // changed becomes true as soon as one value is new; for example, adding [a, b] to {a}
            // returns true and appends only b.
            if (add(value))
            {
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public boolean contains(Object value)
    {
        return _set.contains(value);
    }

    @Override
    public boolean containsAll(Collection<?> values)
    {
        return _set.containsAll(values);
    }

    @Override
    public void clear()
    {
        _set.clear();
    }

    @Override
    public int hashCode()
    {
        // The sum of the element hash codes, with null counting as zero, so this set hashes like
        // any other Set with the same elements; for example, Integers 1 and 2 give 3.
        int hc = 0;
        Iterator it = iterator();
        while (it.hasNext())
        {
            Object value = it.next();
            if (value != null)
            {
                hc += value.hashCode();
            }
        }
        return hc;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof Set))
        {
            return false;
        }
        Set<?> other = (Set<?>) o;
        // Equal size plus containment, so order is ignored: [a, b] equals a HashSet holding b and
        // a.
        return other.size() == size() && containsAll(other);
    }

    @Override
    public boolean isEmpty()
    {
        return _set.isEmpty();
    }

    @Override
    public Iterator<T> iterator()
    {
        // The list's own iterator, so its remove also takes the value out of this set.
        return _set.iterator();
    }

    @Override
    public boolean remove(Object value)
    {
        return _set.remove(value);
    }

    @Override
    public boolean removeAll(Collection<?> o)
    {
        return _set.removeAll(o);
    }

    @Override
    public boolean retainAll(Collection<?> o)
    {
        return _set.retainAll(o);
    }

    @Override
    public int size()
    {
        return _set.size();
    }

    @Override
    public Object[] toArray()
    {
        return _set.toArray();
    }

    @Override
    public <U> U[] toArray(U[] a)
    {
        return _set.toArray(a);
    }
    
    // -----------------------------------------------------------------
    // Private variables
    // -----------------------------------------------------------------
    private ArrayList<T> _set;
}
