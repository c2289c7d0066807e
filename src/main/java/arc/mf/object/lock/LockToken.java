package arc.mf.object.lock;

/**
 * A lock held by this token must be renewed at least every renewPeriodInSeconds(). Once renew()
 * returns false, release() may leave the lock in place.
 */
public interface LockToken {

	/**
	 * Recommended minimum renewal period in seconds.
	 * 
	 * @return
	 */
	int renewPeriodInSeconds();

	/**
	 * Attempts to renew the lock. Returns true if the lock was renewed and
	 * still in place. Returns false if the lock was not renewed. In some cases
	 * it would be reacquired by another user since last renewal (or when it was
	 * acquired) and this token will fail to release the lock.
	 * 
	 * @return
	 * @throws Throwable
	 */
	boolean renew() throws Throwable;

	/**
	 * Releases the lock (if it is still valid).
	 * 
	 * @throws Throwable
	 */
	void release() throws Throwable;
}
