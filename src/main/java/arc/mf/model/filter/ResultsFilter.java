package arc.mf.model.filter;

import arc.mf.client.util.StateChangeListener;

/**
 * Query state for a result search: the container to search in, whether to descend, a free text
 * term and a start offset into the results. Registered listeners are attached to this state.
 */
public interface ResultsFilter
{
    Object container();
    boolean setContainer(Object container) throws Throwable;
    
    /** 
     * Whether to search deep
     * @return boolean
     */
    boolean deepSearch();
    /**
     * Whether to search deep
     * @param deep
     * @throws Throwable
     */
    void setDeepSearch(boolean deep) throws Throwable;

    /**
     * Get the free text search term
     * @return String
     */
    String text();
    /**
     * Set the free text search term
     * @param text
     * @return boolean
     * @throws Throwable
     */
    boolean setText(String text) throws Throwable;

    /**
     * Get the start point
     * @return long
     */
    long startOffset();
    /**
     * Set the start offset
     * @param start
     */
    void setStartOffset(long start);

    /**
     * Add a change listener
     * 
     * @param l
     */
    void addChangeListener(StateChangeListener l);
    /**
     * Remove a change listener
     * 
     * @param l
     */
    void removeChangeListener(StateChangeListener l);
}
