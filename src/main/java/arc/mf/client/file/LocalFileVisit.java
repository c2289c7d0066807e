/*
 * Walks a list of files and their descendants depth-first in continuation-passing style. The
 * visitor gets each file together with a listener, and the walk goes on only when the visitor
 * calls completed or aborted on it. For a directory, completed lists its children and walks them
 * with the parent path extended by the directory name. Completion of the last sibling, or any
 * abort, moves up through the chain of listeners until the visitor's own completed or aborted ends
 * the whole walk.
 */
package arc.mf.client.file;

import arc.utils.ListUtil;

import java.util.List;

public class LocalFileVisit
{
    /**
     * Each set acts as the listener for its own members, so a member's completion moves the walk
     * on to the next sibling.
     */
    private static class FileSet implements CompletedListener {
        private String _pp;
        private List<LocalFile> _files;
        private int _idx;
        private CompletedListener _cl;
        private Visitor _v;
        public FileSet(String pp,List<LocalFile> files,CompletedListener cl,Visitor v) {
            _pp = pp;
            _files = files;
            _idx   = 0;
            _cl    = cl;
            _v     = v;
        }
        public void visit() {
            // Once the last member is done, control returns to the enclosing set, or to the
            // visitor at the top level.
            if ( _idx >= ListUtil.size(_files) ) {
                _cl.completed();
                return;
            }
            LocalFile f = _files.get(_idx++);
            visitAllFiles(_pp,f,this,_v);
        }
        @Override
        public void aborted() {
            _cl.aborted();
        }
        @Override
        public void completed() {
            visit();
        }
        private static class DirectoryCompletedListener implements CompletedListener {
        	private String _pp;
        	private LocalFile _f;
        	private CompletedListener _cl;
        	private Visitor _v;
        	public DirectoryCompletedListener(String pp,LocalFile f,CompletedListener cl,Visitor v) {
        		_pp = pp;
        		_f  = f;
        		_cl = cl;
        		_v  = v;
        	}
			@Override
			public void aborted() {
				_cl.aborted();
			}
			@Override
			public void completed() {
				 // This runs only after the visitor has approved the directory. All children are
				 // requested at once, from 0 to Integer.MAX_VALUE-1, with a null filter.
				 _f.files(null, 0, Integer.MAX_VALUE-1, new FileHandler() {
					@Override
					public void process(long start, long end, long total, List<LocalFile> files) {
                        if ( ListUtil.isEmpty(files) ) {
                            _cl.completed();
                            return;
                        }
                        // Top-level entries have a null parent path. Example: the children of
                        // top-level "docs" get "docs", and the children of "docs/sub" get
                        // "docs/sub".
                        FileSet fs = new FileSet((_pp == null ? _f.name() : _pp + "/" + _f.name()),files,_cl,_v);
                        fs.visit();
					}
				});
			}
        }
        private void visitAllFiles(String pp, LocalFile f,CompletedListener cl,Visitor v) {
            // A plain file receives the enclosing set itself, so completing it just advances to
            // the next sibling.
            CompletedListener vcl = f.isDirectory() ? new DirectoryCompletedListener(pp,f,cl,v) : cl;
            if ( !v.visit(pp,f,vcl) ) { 
                // A rejection goes straight to the enclosing listener, skipping any directory
                // listener, so the directory's children are never listed.
                cl.aborted();
                return; 
            }
        }  
    }
    public static interface CompletedListener {
        public void aborted();
        public void completed();
    }
    /**
     * The visitor's own aborted and completed methods are called at the end of the whole walk, not
     * once per file.
     */
    public static interface Visitor {
        public boolean visit(String pp,LocalFile f,CompletedListener cl);
        public void aborted();
        public void completed();
    }
    public static void visit(LocalFile f,Visitor v) {
        visit(ListUtil.list(f),v);
    }
    public static void visit(List<LocalFile> files,Visitor v) {
        FileSet fs = new FileSet(null,files, 
        		                 new CompletedListener() {
									@Override
									public void aborted() {
										v.aborted();
									}
									@Override
									public void completed() {
										v.completed();
									}
                                 },
                                 v);
        fs.visit();
    }
}
