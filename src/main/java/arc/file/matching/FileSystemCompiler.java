/*
 * Walks a file tree from a root, asks the current profile for a Construct matching each item, and
 * hands matched files to a Consumer either one by one or packed into ARC archives. process drives
 * a FileIterator, and a matched construct is given the iterator and may call back into the consume
 * methods. Each send runs in a retry loop for transient failures, and files are first waited on
 * until their modification time is old enough. When more than one concurrent consumer is
 * configured, the work is submitted as ConsumeTask objects to a ProcessorSet, and endProcessing or
 * waitUntilAllConsumed waits for it. The terminated flag, counters and listeners are shared by the
 * caller thread and any workers.
 */
package arc.file.matching;

import arc.archive.ArchiveArcVersionFactory;
import arc.archive.ArchiveOutput;
import arc.clock.SystemClock;
import arc.exception.TransientFailure;
import arc.exception.TransientIOFailure;
import arc.file.matching.metadata.TransformerCache;
import arc.file.matching.metadata.interfaces.TransformerResolver;
import arc.pc.Processor;
import arc.pc.ProcessorSet;
import arc.streams.LongFileInputStream;
import arc.streams.LongInputStream;
import arc.streams.ProgressMonitoredInputStream;
import arc.streams.ProgressMonitoredOutputStream;
import arc.streams.StreamCopy;
import arc.utils.ArrayUtil;
import arc.utils.FileCheckSumGenerator;
import arc.utils.FileUtil;
import arc.utils.ListUtil;
import arc.utils.ProgressMonitor;
import arc.utils.StringUtil;
import arc.utils.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

public class FileSystemCompiler {

	/**
	 * Default minimum age in milliseconds of a file's last-modified time; waitUntilQuiescent
	 * returns true at once when now minus lastModified is at least this.
	 */
	public static final long MIN_QUIESCENT_TIME = 30000; // 30 seconds

	/**
	 * Cap on total sleeping in waitUntilQuiescent and monitorFileModificationTime before they give
	 * up and return false.
	 */
	public static final long MAX_WAIT_TIME = 600000; // 10 minutes
	
	/**
	 * Time, measured from the first attempt, during which transient failures keep being retried;
	 * past it waitToRetryAfterTransientFailure rethrows the failure.
	 */
	public static final long MAX_RETRY_TIME = 24*60*60*1000; // 24 hours;
	
	/**
	 * Pause between retries, slept in one-second steps so a terminate call is noticed within about
	 * a second.
	 */
	public static final long RETRY_INTERVAL = 10000; // 10 seconds; 

	/**
	 * Encapsulation MIME type that sendAsArchive sets on the attributes of every archive it
	 * builds.
	 */
	public static final String ARC_ARCHIVE_TYPE = "application/arc-archive";

	public static final String FILE_SEPARATOR = File.separator;
	
	/**
	 * With a value of 1 or less no ProcessorSet is created, and all consumption runs on the
	 * calling thread.
	 */
	public static final int DEFAULT_NB_CONCURRENT = 1;

	/**
	 * Progress callbacks, called in registration order by the notifyOf helpers; when concurrency
	 * is above 1 some of them run on worker threads.
	 */
	public interface Listener {

		void analyzing(Construct c, String path, long nbBytes);

		void waiting(Construct c, String path, long nbBytes);

		void consuming(Construct c, String path, long nbBytes);

		void skipped(Construct c, String path, long nbBytes);

		void transmitting(long nbBytes);
		
		void ignored(Construct c, String path);
		
		void consumed(Construct c, String path, long nbBytes);
		
		void retryWait(Construct c, String path, Throwable t);

		void retry(Construct c, String path);

	}

	/**
	 * Message names the construct and whether a file or a directory (plus, for multi-file,
	 * everything inside it) was being waited on.
	 */
	public static class ExTimeout extends Throwable {

		public ExTimeout(Construct c, File f, boolean multiFile) {
			super(message(c,f,multiFile));
		}

		private static String message(Construct c, File f, boolean multiFile) {
			String msg = "Timeout while construct " + c.displayName() + " waits for";
			if (f.isDirectory()) {
				msg += " directory";
				if (multiFile) {
					msg += " and all files/directories contained therein";
				}
			} else {
				msg += " file";
			}
			msg += " to stop being modified: " + f.getAbsolutePath();
			
			return msg;
			
		}
		
	}

	/**
	 * Thrown by the consume and send paths and by the progress monitors once terminate has been
	 * called, to unwind work in progress.
	 */
	public static class ExTerminated extends Throwable {

		public ExTerminated() {
			super("File system compilation terminated");
		}
		
	}

	/**
	 * When either this or _maxWaitTime is zero, waitUntilQuiescent skips waiting entirely.
	 */
	private long _minQuiescentTime;
	private long _maxWaitTime;

	/**
	 * _rpath is the absolute path of the root's parent without a trailing separator; relativePath
	 * strips it so consumer paths start with the root's own name, e.g. root /data/in gives _rpath
	 * /data and /data/in/a.txt becomes in/a.txt.
	 */
	private File _root;
	private String _rpath;

	/**
	 * _totalProcessed counts iterator steps in process; _totalConsumed is raised only through the
	 * synchronized incNbConsumed because workers also count.
	 */
	private long _totalProcessed;
	private long _totalConsumed;
	private long _totalFailed;

	/**
	 * _profile is always the top of _profiles; name lookups search the stack from the top down to
	 * the bottom entry.
	 */
	private Stack<Profile> _profiles;
	private Profile _profile;

	private boolean _terminated;

	private List<Listener> _listeners;
	
	private boolean _ignoreUnreadable;
	
	private long _maxRetryTime;
	
	private boolean _popProfilePending;
	
	/**
	 * _processors is non-null only when _maxNbConcurrent exceeds 1; every run-now-or-submit branch
	 * tests it.
	 */
	private int _maxNbConcurrent = DEFAULT_NB_CONCURRENT;
	private ProcessorSet<ConsumeTask> _processors;

	public FileSystemCompiler(File root, int maxNbConcurrent) {
		this(root, Profile.DEFAULT,maxNbConcurrent);
		_terminated = false;
		_popProfilePending = false;
	}

	public FileSystemCompiler(File root, Profile p, int maxNbConcurrent) {
		
		_profiles = new Stack<Profile>();
		_profile = null;

		// The stack starts with p.duplicate() rather than p itself.
		Profile pp = p.duplicate();
		pushProfile(pp);

		_minQuiescentTime = MIN_QUIESCENT_TIME;
		_maxWaitTime = MAX_WAIT_TIME;

		_root = root;
		if (root != null) {
			// A root with no parent leaves _rpath null, and relativePath then returns paths
			// unchanged.
			_rpath = root.getParentFile() == null ? null : root.getParentFile().getAbsolutePath();
		}
		if (_rpath != null) {
			// For a root directly under the Unix root, e.g. /data, the parent "/" becomes "", so
			// relativePath's substring(1) turns /data/x into data/x.
			if (_rpath.endsWith(FILE_SEPARATOR)) {
				_rpath = _rpath.substring(0,_rpath.length() - FILE_SEPARATOR.length());
			}
		}

		_totalProcessed = 0L;
		_totalConsumed = 0L;
		_totalFailed = 0L;

		_terminated = false;
		
		_listeners = null;
		
		_ignoreUnreadable = true;
		
		_maxRetryTime = MAX_RETRY_TIME;
		
		_popProfilePending = false;
		
		_maxNbConcurrent = maxNbConcurrent;
		if (_maxNbConcurrent > 1) {
			// Each worker only calls the task's execute, which runs consumeFileNow or
			// consumeArchiveNow on this compiler.
			_processors = new ProcessorSet<ConsumeTask>("FCP",_maxNbConcurrent,new Processor<ConsumeTask>() {

				public void process(ConsumeTask ct) throws Throwable {
					ct.execute();
				}

			});
		}
	}
	
	/**
	 * Optional; when null, beginProcessing and endProcessing do nothing and progress reaches
	 * listeners only.
	 */
	private TaskProgressHandler _ph;
	
	public TaskProgressHandler progressHandler() {
		return _ph;
	}
	
	public void setProgressHandler(TaskProgressHandler ph) {
		_ph = ph;
	}

	/**
	 * A static call on TransformerCache, not state kept by this compiler.
	 */
	public void setTransformerResolver(TransformerResolver resolver) {
		TransformerCache.initialize(resolver);
	}

	public void addListener(Listener l) {
		// The list is created on first add; the notify loops read it by index and do nothing while
		// it is null.
		if (_listeners == null) {
			_listeners = new Vector<Listener>();
		}
		_listeners.add(l);
	}

	/**
	 * notifyOfSkipped and notifyOfConsumption are synchronized, so those callbacks are serialized
	 * across worker threads; this one and the other helpers are not.
	 */
	private void notifyOfAnalyzing(Construct c, String path, long nbBytes) {
		if (_listeners == null) {
			return;
		}
		for (int i=0;i<_listeners.size();i++) {
			Listener l = _listeners.get(i);
			l.analyzing(c,path,nbBytes);
		}
	}

	private void notifyOfWaiting(Construct c, String path, long nbBytes) {
		if (_listeners == null) {
			return;
		}
		for (int i=0;i<_listeners.size();i++) {
			Listener l = _listeners.get(i);
			l.waiting(c,path,nbBytes);
		}
	}

	private void notifyOfConsuming(Construct c, String path, long nbBytes) {
		if (_listeners == null) {
			return;
		}
		for (int i=0;i<_listeners.size();i++) {
			Listener l = _listeners.get(i);
			l.consuming(c,path,nbBytes);
		}
	}

	private synchronized void notifyOfSkipped(Construct c, String path, long nbBytes) {
		if (_listeners == null) {
			return;
		}
		for (int i=0;i<_listeners.size();i++) {
			Listener l = _listeners.get(i);
			l.skipped(c,path,nbBytes);
		}
	}

	private void notifyOfTransmission(long nbBytes) {
		if (_listeners == null) {
			return;
		}
		for (int i=0;i<_listeners.size();i++) {
			Listener l = _listeners.get(i);
			l.transmitting(nbBytes);
		}
	}

	private void notifyOfIgnore(Construct c, String path) {
		if (_listeners == null) {
			return;
		}
		for (int i=0;i<_listeners.size();i++) {
			Listener l = _listeners.get(i);
			l.ignored(c,path);
		}
	}

	/**
	 * Synchronized because consumeFileNow and consumeArchiveNow may run on several worker threads
	 * at once.
	 */
	private synchronized void incNbConsumed() {
		_totalConsumed++;
	}
		
	private synchronized void notifyOfConsumption(Construct c, String path, long nbBytes) {
		if (_listeners == null) {
			return;
		}
		for (int i=0;i<_listeners.size();i++) {
			Listener l = _listeners.get(i);
			l.consumed(c, path, nbBytes);
		}
	}
	
	private void notifyOfRetryWait(Construct c, String path, Throwable t) {
		if (_listeners == null) {
			return;
		}
		for (int i=0;i<_listeners.size();i++) {
			Listener l = _listeners.get(i);
			l.retryWait(c, path, t);
		}		
	}
	
	private void notifyOfRetry(Construct c, String path) {
		if (_listeners == null) {
			return;
		}
		for (int i=0;i<_listeners.size();i++) {
			Listener l = _listeners.get(i);
			l.retry(c, path);
		}		
	}

	public boolean ignoreUnreadable() {
		return _ignoreUnreadable;
	}
	
	public void setIgnoreUnreadable(boolean ignore) {
		_ignoreUnreadable = ignore;
	}

	public long totalProcessed() {
		return _totalProcessed;
	}

	public long totalConsumed() {
		return _totalConsumed;
	}

	public long totalFailures() {
		return _totalFailed;
	}

	private synchronized void setToTerminatedState() {
		_terminated = true;
	}

	/**
	 * Sets the flag first so running loops and progress monitors throw ExTerminated, then stops
	 * the processor set if there is one.
	 */
	public void terminate() {
		setToTerminatedState();
		if (_processors != null) {
			_processors.terminate();
		}
	}

	public synchronized boolean terminated() {
		return _terminated;
	}

	/**
	 * The name is resolved by each stacked profile's own profile(name) lookup, starting at the
	 * top; the found profile is pushed and becomes current.
	 */
	public void switchToProfile(String name) throws Throwable {
		Profile pp = findProfile(name,_profiles.size() - 1);
		if (pp == null) {
			throw new Exception("Profile not found: " + name);
		}
		pushProfile(pp);
	}

	/**
	 * offset counts from the bottom of the stack; recursion stops with null after checking index
	 * 0.
	 */
	private Profile findProfile(String name, int offset) {
		Profile pp = _profiles.get(offset);
		Profile p = pp.profile(name);
		if (p != null) {
			return p;
		}
		if (offset == 0) {
			return null;
		}
		return findProfile(name,offset - 1);
	}

	private void pushProfile(Profile p) {
		_profiles.push(p);
		_profile = p;
	}
	
	public boolean popProfilePending() {
		return _popProfilePending;
	}

	/**
	 * Needs at least two profiles on the stack; otherwise peek on the emptied stack throws
	 * EmptyStackException.
	 */
	public void popProfile() {
		_profiles.pop();
		_profile = _profiles.peek();
	}

	/**
	 * Counts parent steps from f up to _root, e.g. root /a and f /a/b/c give 2, and returns -1
	 * when f is not under root; File.equals compares path strings, so f must use the same absolute
	 * or relative form as root.
	 */
	public int depth(File f) {
		int depth = 0;
		while (! f.equals(_root)) {
			f = f.getParentFile();
			if (f == null) return -1;
			depth++;
		}
		return depth;
	}

	public Construct construct(String name) throws Throwable {
		Construct c = findConstruct(name,_profiles.size() - 1);
		if (c == null) {
			throw new Exception("Construct not found: " + name);
		}
		return c;
	}

	private Construct findConstruct(String name, int offset) {
		Profile pp = _profiles.get(offset);
		Construct c = pp.construct(name);
		if (c != null) {
			return c;
		}
		if (offset == 0) {
			return null;
		}
		return findConstruct(name,offset - 1);
	}

	/**
	 * Iterates only the root, aborts on any local or remote error and ignores the result.
	 */
	public void process(Consumer consumer) throws Throwable {
		process(new SingleFileIterator(_root),consumer,true,true);
	}

	public boolean process(Consumer consumer, boolean abortOnLocalError, boolean abortOnRemoteError) throws Throwable {
		return process(new SingleFileIterator(_root),consumer,abortOnLocalError,abortOnRemoteError);
	}

	public boolean process(FileIterator fit, Consumer consumer, boolean abortOnLocalError, boolean abortOnRemoteError) throws Throwable {
		return process(fit,consumer,abortOnLocalError,abortOnRemoteError,false);
	}


	/**
	 * The iterator is advanced here only when no construct matches; a matching construct is handed
	 * the iterator itself. A false result from the construct stops the walk and is returned. With
	 * popProfile set, one profile is popped after the first item is handled, and not at all if the
	 * iterator is empty.
	 */
	public boolean process(FileIterator fit, Consumer consumer, boolean abortOnLocalError, boolean abortOnRemoteError, boolean popProfile) throws Throwable {
		while (fit.hasNext()) {

			_totalProcessed++;

			// Checks for a task abort once every 10 items rather than on each one.
			if ((_totalProcessed % 10) == 0) {
				Task.checkIfThreadTaskAborted();
			}

			Construct c = _profile.findConstruct(this, fit);
			if (c == null) {
				fit.next();
			} else {
				if (! c.process(this, fit, consumer, abortOnLocalError, abortOnRemoteError)) {
					return false;
				}
			}

			if (popProfile) {
				popProfile();
				popProfile = false;
			}
			
		}
		return true;
	}

	/**
	 * A path equal to _rpath yields its last segment, e.g. /data gives data; any other path is
	 * assumed to start with _rpath plus a separator, which is cut off.
	 */
	private String relativePath(String path) {
		if (_rpath == null) {
			return path;
		}
		if (path.equals(_rpath)) {
			int idx = path.lastIndexOf(File.separator);
			if (idx == -1) {
				return path;
			} else {
				return path.substring(idx + 1);
			}
		} else {
			return path.substring(_rpath.length() + 1);
		}
	}

	/**
	 * Returns the parent directory of path relative to _rpath, split on '/', or null when that
	 * parent is _rpath itself; e.g. with _rpath /data, /data/in/sub/a.txt gives in/sub and
	 * /data/in gives null. addToArchive treats null as the archive's top level.
	 */
	private String relativePathNoLeaf(String path) {
		if (_rpath == null) {
			return path;
		}
		if (path.length() <= _rpath.length()) {
			return null;
		}
		int idx = path.lastIndexOf('/');
		if (idx == -1) {
			return null;
		}
		path = path.substring(0,idx);
		if (path.equals(_rpath)) {
			return null;
		}
		return path.substring(_rpath.length() + 1);
	}
	
	/**
	 * Per-thread nesting count, so nested consume calls begin and end the progress handler only at
	 * the outermost level.
	 */
	private static ThreadLocal<Integer> PROCESSING_LEVEL = new ThreadLocal<Integer>();
	
	private void beginProcessing(File f) throws Throwable {
		if (_ph == null) {
			return;
		}
		Integer level = PROCESSING_LEVEL.get();
		if (level != null) {
			PROCESSING_LEVEL.set(level.intValue() + 1);
			return;
		}
		PROCESSING_LEVEL.set(1);
		// If begin fails, endProcessing resets the level and rethrows the failure.
		try {
			_ph.begin(f.getAbsoluteFile());
		} catch (Throwable t) {
			endProcessing(t);
		}
	}
	
	/**
	 * Inner levels only decrement. The outermost level waits for submitted tasks, then ends the
	 * handler, and always clears the thread-local. An error from that step is thrown only when no
	 * original error t was passed; t itself is always rethrown.
	 */
	private void endProcessing(Throwable t) throws Throwable {
		if (_ph == null) {
			return;
		}
		Integer level = PROCESSING_LEVEL.get();
		if (level == null) {
			return;
		}
		if (level.intValue() > 1) {
			PROCESSING_LEVEL.set(level.intValue() - 1);
			return;
		}
		try {
			if (_processors != null) {
				_processors.waitToComplete();
			}
			_ph.end();
		} catch (Throwable tt) {
			if (t == null) {
				throw tt;
			}
		} finally {
			PROCESSING_LEVEL.remove();
		}
		if (t != null) {
			throw t;
		}
	}

	/**
	 * attrs must be non-null here. Archive constructs go through sendAsArchiveAndRetry; others get
	 * the construct's encapsulation type and are sent file by file.
	 */
	public void consume(Construct c, String path, File f, Consumer consumer, Attributes attrs, boolean abortOnLocalError, boolean abortOnRemoteError) throws Throwable {

		if (terminated()) {
			throw new ExTerminated();
		}

		attrs.setLogicalMimeType(c.logicalType());
		
		beginProcessing(f);
		try {
			if (c.archive()) {
				sendAsArchiveAndRetry(c, path, f, c.archiveLevel(), attrs, consumer, _ph, abortOnLocalError, abortOnRemoteError);
			} else {
				attrs.setEncapsulationMimeType(c.encapsulationType());
				sendNoArchiveAndRetry(c, path, f, attrs, consumer, _ph, abortOnLocalError, abortOnRemoteError);
			}		
		} catch (Throwable t) {
			endProcessing(t);
			// Reached when endProcessing returns without throwing, e.g. with no progress handler.
			throw t;
		}
		endProcessing(null);
	}
	
	/**
	 * The retry deadline counts from startTime, the first attempt, e.g. a failure 25 hours after
	 * it is rethrown. Otherwise listeners are told, the thread sleeps RETRY_INTERVAL, and the
	 * caller's loop makes the next attempt.
	 */
	private void waitToRetryAfterTransientFailure(Construct c, String path, Throwable t, long startTime) throws Throwable {
		if (terminated()) {
			throw new ExTerminated();
		}
		if ((SystemClock.currentTimeMillis() - startTime) > _maxRetryTime) {
			throw t;
		}
		notifyOfRetryWait(c, path, t);
		long time = 0;
		while (time < RETRY_INTERVAL) {
			if (terminated()) {
				throw new ExTerminated();
			}
			try {
				Thread.sleep(1000);
				time += 1000;
			} catch (Throwable tt) {
				throw tt;
			}
		}
		notifyOfRetry(c, path);
	}
	
	/**
	 * Passes _rpath as the path, so relativePath yields its last segment, e.g. data for /data, or
	 * null when _rpath is null.
	 */
	public void consume(Construct c, List<File> fs, Consumer consumer, Attributes attrs, boolean abortOnLocalError, boolean abortOnRemoteError) throws Throwable {
		consume(c, _rpath, fs, consumer, attrs, abortOnLocalError, abortOnRemoteError);
	}
	
	/**
	 * Deferred unit of work run by a ProcessorSet worker; each implementation captures its
	 * arguments when it is submitted.
	 */
	private interface ConsumeTask {
		public void execute() throws Throwable;
	}

	private static class ConsumeFileTask implements ConsumeTask {
		
		private FileSystemCompiler _fsc;
		private Construct _c;
		private String _path;
		private File _f;
		private Consumer _consumer;
		private TaskProgressHandler _ph;
		private Attributes _attrs;
		private boolean _abortOnLocalError;
		private boolean _abortOnRemoteError;
		
		public ConsumeFileTask(FileSystemCompiler fsc, Construct c, String path, Attributes attrs, File f, Consumer consumer, TaskProgressHandler ph,
				boolean abortOnLocalError, boolean abortOnRemoteError) {
			_fsc = fsc;
			_c = c;
			_path = path;
			_f = f;
			_consumer = consumer;
			_ph = ph;
			_attrs = attrs;
			_abortOnLocalError = abortOnLocalError;
			_abortOnRemoteError = abortOnRemoteError;
		}
		
		public void execute() throws Throwable {
			_fsc.consumeFileNow(_c,_path,_attrs,_f,_consumer,_ph,_abortOnLocalError,_abortOnRemoteError);
		}
	}
	
	private static class ConsumeArchiveTask implements ConsumeTask {
		
		private FileSystemCompiler _fsc;
		private Construct _c;
		private String _path;
		private List<File> _fs;
		private int _level;
		private Consumer _consumer;
		private TaskProgressHandler _ph;
		private Attributes _attrs;
		private boolean _abortOnLocalError;
		private boolean _abortOnRemoteError;
		
		public ConsumeArchiveTask(FileSystemCompiler fsc, Construct c, String path, Attributes attrs, List<File> fs, int level, 
				Consumer consumer, TaskProgressHandler ph, boolean abortOnLocalError, boolean abortOnRemoteError) {
			_fsc = fsc;
			_c = c;
			_path = path;
			_fs = fs;
			_level = level;
			_consumer = consumer;
			_ph = ph;
			_attrs = attrs;
			_abortOnLocalError = abortOnLocalError;
			_abortOnRemoteError = abortOnRemoteError;
		}
		
		public void execute() throws Throwable {
			_fsc.consumeArchiveNow(_c,_path,_attrs,_fs,_level,_consumer,_ph,_abortOnLocalError,_abortOnRemoteError);
		}
	}
	
	/**
	 * attrs is created only when the construct has a logical type, so it can stay null; initialize
	 * and sendAsArchive cope with null. Non-archive sending stops at the first file that returns
	 * false.
	 */
	public void consume(Construct c, String path, List<File> fs, Consumer consumer, Attributes attrs, boolean abortOnLocalError, boolean abortOnRemoteError) throws Throwable {

		if (terminated()) {
			throw new ExTerminated();
		}

		if (StringUtil.hasValue(c.logicalType())) {
			if (attrs == null) {
				attrs = new Attributes();
			}
			attrs.setLogicalMimeType(c.logicalType());
		}
		
		if (c.archive()) {
			sendAsArchiveAndRetry(c, path, fs, c.archiveLevel(), attrs, consumer, _ph, abortOnLocalError, abortOnRemoteError);
		} else {
			for (int i=0;i<fs.size();i++) {
				File f = fs.get(i);
				if (! sendNoArchiveAndRetry(c, path, f, attrs, consumer, _ph, abortOnLocalError, abortOnRemoteError)) {
					return;
				}
			}
		}
		
	}
	
	/**
	 * The monitor acts only in update: it throws ExTerminated once terminated, which aborts the
	 * copy, and reports the byte count to the handler as completed(0,0,n) and to listeners. abort
	 * always returns false and the other callbacks do nothing.
	 */
	private ProgressMonitoredOutputStream progressOutputStream(OutputStream os, TaskProgressHandler ph) {
		ProgressMonitoredOutputStream pos = new ProgressMonitoredOutputStream(new ProgressMonitor() {
			
			public boolean abort() {
				return false;
			}
			
			public void begin(int task, long itemTotal) {
			}
			
			public void beginMultiPart(int task, long total) {
			}
			
			public void end(int task) {
			}
			
			public void endMultiPart(int task) {
			}
			
			public void update(long itemProgress) throws Throwable {
				if (terminated()) {
					throw new ExTerminated();
				}
				if (ph != null) {
					ph.completed(0,0,itemProgress);
				}
				notifyOfTransmission(itemProgress);
			}
		
		},os,-1,false);
		return pos;
	}
	
	/**
	 * Same monitor as progressOutputStream, applied to the input side when files are read into an
	 * archive.
	 */
	private ProgressMonitoredInputStream progressInputStream(LongInputStream is, TaskProgressHandler ph) {
		ProgressMonitoredInputStream pis = new ProgressMonitoredInputStream(new ProgressMonitor() {
			
			public boolean abort() {
				return false;
			}
			
			public void begin(int task, long itemTotal) {
			}
			
			public void beginMultiPart(int task, long total) {
			}
			
			public void end(int task) {
			}
			
			public void endMultiPart(int task) {
			}
			
			public void update(long itemProgress) throws Throwable {
				if (terminated()) {
					throw new ExTerminated();
				}
				if (ph != null) {
					ph.completed(0,0,itemProgress);
				}
				notifyOfTransmission(itemProgress);
			}
		
		},is,false);
		return pis;
	}
	
	/**
	 * The start time is fixed before the first attempt so _maxRetryTime bounds all retries
	 * together. Only TransientFailure and TransientIOFailure cause a retry of the whole send;
	 * other errors propagate.
	 */
	private boolean sendNoArchiveAndRetry(Construct c, String path, File f, Attributes attributes, Consumer consumer, TaskProgressHandler ph, boolean abortOnLocalError, boolean abortOnRemoteError) throws Throwable {
		long time = SystemClock.currentTimeMillis();
		boolean consume = true;
		while (consume) {
			try {
				return sendNoArchive(c, path, f, attributes, consumer, ph, abortOnLocalError, abortOnRemoteError);
			} catch (TransientFailure tf) {
				waitToRetryAfterTransientFailure(c, path, tf, time);
			} catch (TransientIOFailure tiof) {
				waitToRetryAfterTransientFailure(c, path, tiof, time);
			}
		}
		return false;
	}

	/**
	 * Directories recurse with the path extended by each child's name. A directory that lists no
	 * children is consumed as itself with the attributes unchanged. Files must pass include and
	 * the quiescence wait, and get per-file attributes. When a task is submitted, true is returned
	 * without its outcome.
	 */
	private boolean sendNoArchive(Construct c, String path, File f, Attributes attributes, Consumer consumer, TaskProgressHandler ph, boolean abortOnLocalError, boolean abortOnRemoteError) throws Throwable {

		if (terminated()) {
			throw new ExTerminated();
		}

		if (f.isDirectory()) {
			File[] files = FileUtil.listFiles(f);
			if (ArrayUtil.length(files) > 0) {
				for (int i=0;i<files.length;i++) {
					File cf = files[i];
					if (! sendNoArchiveAndRetry(c, path + FILE_SEPARATOR + cf.getName(), cf, attributes, consumer, ph, abortOnLocalError, abortOnRemoteError)) {
						return false;
					}
				}
			} else {
				if (_processors == null) {
					consumeFileNow(c, path, attributes, f, consumer, ph, abortOnLocalError, abortOnRemoteError);
				} else {
					_processors.submit(new ConsumeFileTask(this, c, path, attributes, f, consumer, ph, abortOnLocalError, abortOnRemoteError));
				}
			}
		} else {
			String fpath = f.getAbsolutePath();
			long flength = FileUtil.length(f);
			notifyOfAnalyzing(c, fpath, flength);
			if (c.include(this, f)) {
				if (! waitUntilQuiescent(c, f)) {
					return false;
				}
				attributes = initialize(attributes, f);
				if (_processors == null) {
					consumeFileNow(c, path, attributes, f, consumer, ph, abortOnLocalError, abortOnRemoteError);
				} else {
					_processors.submit(new ConsumeFileTask(this, c, path, attributes, f, consumer, ph, abortOnLocalError, abortOnRemoteError));
				}
			} else {
				// Excluded files count as one skipped item for the progress handler.
				notifyOfSkipped(c, fpath, flength);
				if (ph != null) {
					ph.completed(0,1,0);
				}
			}
		}
		return true;
	}

	/**
	 * Works on attributes.duplicate() instead of the caller's object, then sets source path,
	 * modification time as acquisition start, length and a checksum generator for f.
	 */
	private Attributes initialize(Attributes attributes, File f) {
		attributes = attributes == null ? new Attributes() : attributes.duplicate();
		attributes.setSourceFilePath(f.getAbsolutePath());
		attributes.setAcquisitionStartTime(new Date(f.lastModified()));
		attributes.setLength(FileUtil.length(f));
		attributes.setCheckSum(new FileCheckSumGenerator(f));
		return attributes;
	}

	/**
	 * The consumer decides whether to call copyTo. copyTo opens f, copies it through the progress
	 * stream, and closes os and then the file. An open failure throws only with abortOnLocalError,
	 * otherwise it returns false. A copy failure is wrapped and thrown if either abort flag is
	 * set. Every call ends with completed(1,0,0).
	 */
	private boolean consumeFileNow(Construct c, String path, Attributes attributes, File f, Consumer consumer, TaskProgressHandler ph, boolean abortOnLocalError, boolean abortOnRemoteError) throws Throwable {

		String fpath = f.getAbsolutePath();
		long flength = f.length();

		String rpath = relativePath(path);
		File root = _root;
		// No attributes or a negative length marks an empty directory, which the consumer takes
		// without any bytes being copied.
		boolean isEmptyDir = (attributes == null || attributes.length() < 0);
		boolean consumed = consumer.consume(c, rpath, attributes, new ConsumerInput() {

			public File sourceRoot() throws Throwable {
				return root;
			}

			public List<File> sourceFiles() throws Throwable {
				return ListUtil.list(new File[]{f});
			}

			public boolean copyTo(OutputStream os, StreamCopy.AbortCheck ac) throws Throwable {
				notifyOfConsuming(c, fpath, flength);
				FileInputStream is = null;
				try {
					is = new FileInputStream(f);
				} catch (Throwable t) {
					if (abortOnLocalError) {
						throw t;
					} else {
						return false;
					}
				}
				try {
					try {
						StreamCopy.copy(is, progressOutputStream(os,ph), FileUtil.length(f));
					} finally {
						os.close();
					}
				} catch (Throwable t) {
					t.printStackTrace();
					if (abortOnLocalError || abortOnRemoteError) {
						throw new Exception("Error processing file: " + path + " [construct: " + c.displayName() + "]: " + t.getClass() + ": " + t.getMessage(),t);
					}
					return false;
				} finally {
					is.close();
				}

				incNbConsumed();
				notifyOfConsumption(c, fpath, flength);
				return true;
			}
		});
		if (! consumed) {
			notifyOfSkipped(c, fpath, flength);
			if (ph != null) {
				ph.completed(0,1,0);
			}
		} else {
			// Empty directories and reference-only files are counted here because their
			// consumption does not go through copyTo's counting.
			if (isEmptyDir || c.fileAsReference()) {
				incNbConsumed();
				notifyOfConsumption(c, fpath, flength);
			}
		}
		if (ph != null) {
			ph.completed(1,0,0);
		}
		return consumed;
	}

	private boolean sendAsArchiveAndRetry(Construct c, String path, File file, int level, Attributes attributes, Consumer consumer, TaskProgressHandler ph, boolean abortOnLocalError, boolean abortOnRemoteError) throws Throwable {
		List<File> files = new ArrayList<File>(1);
		files.add(file);
		return sendAsArchiveAndRetry(c, path, files, level, attributes, consumer, ph, abortOnLocalError, abortOnRemoteError);
	}

	private boolean sendAsArchiveAndRetry(Construct c, String path, List<File> files, int level, Attributes attributes, Consumer consumer, TaskProgressHandler ph, boolean abortOnLocalError, boolean abortOnRemoteError) throws Throwable {
		long time = SystemClock.currentTimeMillis();
		boolean consume = true;
		while (consume) {
			try {
				return sendAsArchive(c, path, files, level, attributes, consumer, ph, abortOnLocalError, abortOnRemoteError);
			} catch (TransientFailure tf) {
				waitToRetryAfterTransientFailure(c, path, tf, time);
			} catch (TransientIOFailure tiof) {
				waitToRetryAfterTransientFailure(c, path, tiof, time);
			}
		}
		return false;
	}

	/**
	 * The newest modification time over all files and their whole subtrees becomes the acquisition
	 * start time. The caller's attributes object is modified in place, and construct archive
	 * attributes are used only if none are set yet. True is returned whether the archive runs now
	 * or is submitted.
	 */
	private boolean sendAsArchive(Construct c, String path, List<File> files, int level, Attributes attributes, Consumer consumer, TaskProgressHandler ph, boolean abortOnLocalError, boolean abortOnRemoteError) throws Throwable {

		if (attributes == null) {
			attributes = new Attributes();
		}

		long lmt = -1;
		for (int i=0;i<files.size();i++) {
			lmt = lastModifiedTime(files.get(i), lmt);
		}

		attributes.setEncapsulationMimeType(ARC_ARCHIVE_TYPE);
		attributes.setAcquisitionStartTime(new Date(lmt));
		if (c.archiveAttributes() != null && attributes.archiveAttributes() == null) {
			attributes.setArchiveAttributes(c.archiveAttributes());
		}
		
		if (_processors == null) {
			consumeArchiveNow(c, path, attributes, files, level, consumer, ph, abortOnLocalError, abortOnRemoteError);
		} else {
			_processors.submit(new ConsumeArchiveTask(this, c, path, attributes, files, level, consumer, ph, abortOnLocalError, abortOnRemoteError));
		}
		
		return true;
	}
	
	/**
	 * copyTo writes an ARC archive to the stream. For each top-level item that passes include, it
	 * waits for the whole subtree to be quiescent, derives the entry prefix and adds the item. A
	 * timeout returns false after closing the archive with what was added. emt (the ARC type) is
	 * the MIME type of top-level file entries only; nested entries get null. The consumed count
	 * rises once per top-level item.
	 */
	private void consumeArchiveNow(Construct c, String path, Attributes attributes, List<File> files, int level, Consumer consumer, TaskProgressHandler ph, boolean abortOnLocalError, boolean abortOnRemoteError) throws Throwable {
		
		String rpath = relativePath(path);
		String emt = attributes.encapsulationMimeType();
		File root = _root;
		consumer.consume(c, rpath, attributes, new ConsumerInput() {

			public File sourceRoot() throws Throwable {
				return root;
			}

			public List<File> sourceFiles() throws Throwable {
				return files;
			}

			public boolean copyTo(OutputStream os, StreamCopy.AbortCheck ac) throws Throwable {
				ArchiveOutput ao = ArchiveArcVersionFactory.createArchiveArcOutput(os, level, false);
				try {
					for (int i=0;i<files.size();i++) {
						File f = files.get(i);
						String ppath;
						String fpath = f.getAbsolutePath();
						long flength = f.isFile() ? FileUtil.length(f) : 0;
						notifyOfAnalyzing(c, fpath, flength);
						if (c.include(FileSystemCompiler.this, f)) {
							if (! waitUntilAllFilesAreQuiescent(c, f)) {
								return false;
							}
							ppath = relativePathNoLeaf(fpath);
							addToArchive(c, ph, ao, ppath, f, emt);
							incNbConsumed();
						}
					}
					return true;
				} finally {
					ao.close();
				}
			}
		});
		
	}

	/**
	 * Recursive maximum, e.g. a file at 100 and a directory holding a file at 300 give 300; an
	 * unlistable directory contributes only its own time.
	 */
	private static long lastModifiedTime(File f, long previous) {
		long lmt = f.lastModified();
		if (lmt > previous) {
			previous = lmt;
		}
		if (f.isDirectory()) {
			File[] files = FileUtil.listFiles(f);
			if (files != null) {
				for (int i=0;i<files.length;i++) {
					lmt = lastModifiedTime(files[i],previous);
					if (lmt > previous) {
						previous = lmt;
					}
				}
			}
		}
		return previous;
	}

	/**
	 * When ignoreUnreadable is set, missing or unreadable items are reported as ignored and left
	 * out. Directories recurse with '/'-joined entry names, e.g. prefix in plus directory sub
	 * holding a.txt gives in/sub/a.txt. Empty directories become "name/" entries only if the
	 * construct imports them.
	 */
	private void addToArchive(Construct c, TaskProgressHandler ph, ArchiveOutput ao, String ppath, File f, String mimeType) throws Throwable {
		if (ignoreUnreadable()) {
			if ((! FileUtil.exists(f)) || (! f.canRead())) {
				notifyOfIgnore(c, f.getAbsolutePath());
				return;
			}
		}
		if (terminated()) {
			throw new ExTerminated();
		}
		if (f.isDirectory()) {
			ppath = ppath == null ? f.getName() : ppath + "/" + f.getName();
			File[] files = FileUtil.listFiles(f);
			if (ArrayUtil.length(files) > 0) {
				for (int i=0;i<files.length;i++) {
					addToArchive(c, ph, ao, ppath, files[i], null);
				}
			} else {
				if (c.importEmptyDirectories()) {
					ppath += "/";
					String fpath = f.getAbsolutePath();
					long flength = f.isFile() ? FileUtil.length(f) : 0;
					notifyOfConsuming(c, fpath, flength);
					ao.addDirectory(ppath);
					notifyOfConsumption(c, fpath, flength);
					if (ph != null) {
						ph.completed(1,0,0);
					}
				}
			}
		} else {
			String fp = ppath == null ? f.getName() : ppath + "/" + f.getName();
			String fpath = f.getAbsolutePath();
			long flength = f.isFile() ? FileUtil.length(f) : 0;
			notifyOfConsuming(c, fpath, flength);
			LongFileInputStream is = new LongFileInputStream(f);
			try {
				ao.add(mimeType,fp,progressInputStream(is, ph));
			} finally {
				is.close();
			}
			notifyOfConsumption(c, fpath, flength);
			if (ph != null) {
				ph.completed(1,0,0);
			}
		}
	}

	/**
	 * Checks f and then every descendant depth-first, stopping at the first one that times out.
	 */
	public boolean waitUntilAllFilesAreQuiescent(Construct c, File f) throws Throwable {
		if (! waitUntilQuiescent(c, f)) {
			return false;
		}
		if (f.isDirectory()) {
			File[] files = FileUtil.listFiles(f);
			if (files != null) {
				for (int i=0;i<files.length;i++) {
					if (! waitUntilAllFilesAreQuiescent(c, files[i])) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns true at once when waiting is disabled or the file is already old enough. Otherwise
	 * it polls once a second until the age reaches _minQuiescentTime, e.g. a file modified 20 s
	 * ago with the 30 s default passes after about 10 polls. It gives up after _maxWaitTime.
	 */
	public boolean waitUntilQuiescent(Construct c, File f) throws Throwable {

		if ((_maxWaitTime == 0) || (_minQuiescentTime == 0)) {
			return true;
		}

		long waitTime = 0;
		long now = SystemClock.currentTimeMillis();
		long delta = now - f.lastModified();
		if (delta >= _minQuiescentTime) {
			return true;
		}
		
		// A timestamp this far in the future cannot be aged against the clock, so the file is
		// judged by whether its timestamp stops changing.
		if (f.lastModified() > now + _minQuiescentTime) {
			return monitorFileModificationTime(c, f);
		}
		
		while (waitTime < _maxWaitTime) {
			notifyOfWaiting(c, f.getAbsolutePath(), FileUtil.length(f));
			Thread.sleep(1000);
			if (terminated()) {
				throw new ExTerminated();
			}
			waitTime += 1000;
			now = SystemClock.currentTimeMillis();
			delta = now - f.lastModified();
			if (delta >= _minQuiescentTime) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Determines if a file is stale by monitoring the changes in its latestUpdate time over a time equal
	 * to the default interval of _minQuiescentTime.
	 * @param f a file
	 * @return true if the file is stale, false otherwise
	 */
	private boolean monitorFileModificationTime(Construct c, File f) throws Throwable {
		// Each round sleeps _minQuiescentTime in one-second steps and compares the timestamp with
		// the last one seen; an unchanged value means quiescent. Each round counts
		// _minQuiescentTime toward _maxWaitTime, so the defaults allow 20 rounds.
		long mt = f.lastModified();
		long waitTime = 0;
		while (waitTime < _maxWaitTime) {
			long sleepTime = 0;
			while (sleepTime < _minQuiescentTime) {
				notifyOfWaiting(c, f.getAbsolutePath(), FileUtil.length(f));
				Thread.sleep(1000);
				if (terminated()) {
					throw new ExTerminated();
				}
				sleepTime += 1000;
			}
			long ct = f.lastModified();
			if (ct == mt) {
				return true;
			}
			mt = ct;
			waitTime += _minQuiescentTime;
		}
		return false;
	}
	
	/**
	 * Zero disables all quiescence waiting.
	 */
	public void setMinQuiescentTime(long qtime) {
		_minQuiescentTime = qtime;
	}	

	/**
	 * Blocks until submitted tasks finish, then terminates the processor set whether or not
	 * waiting threw; with no processor set it returns at once.
	 */
	public void waitUntilAllConsumed() throws Throwable {
		if (_processors == null) {
			return;
		}
		try {
			_processors.waitToComplete();
		} finally {
			_processors.terminate();
		}
	}

}
