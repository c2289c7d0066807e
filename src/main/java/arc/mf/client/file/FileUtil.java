/*
 * String helpers that split file paths and names on the last delimiter or dot, a mutable
 * path-and-name pair, and a filter that keeps only the LocalFile elements of a list. The default
 * delimiter is '/'.
 */
package arc.mf.client.file;

import arc.utils.Predicate;
import arc.utils.StringUtil;
import arc.utils.Transform;
import arc.utils.Transformer;

import java.util.List;

public class FileUtil
{
    private static final char SLASH = '/';

    public static String nameWithoutExtension(LocalFile lf) {
        return nameWithoutExtension(lf.name());
    }

    /**
     * A null or empty name gives "". Otherwise everything after the last dot is cut: "a.tar.gz"
     * gives "a.tar", and ".bashrc" gives "".
     */
    public static String nameWithoutExtension(String name) {
        if ( StringUtil.isEmptyOrNull(name) )  return "";

        int idx = name.lastIndexOf('.');
        if ( idx == -1 )  return name;

        return name.substring(0, idx);
    }

    /**
     * This splits on the last '/': "a/b/c.txt" gives "c.txt", a path without a slash is returned
     * whole, and "a/b/" gives "".
     */
    public static String name(String path){
        int idx = path.lastIndexOf('/');
        if(idx==-1){
            return  path;
        }
        return  path.substring(idx+1);
    }
    
    public static String extension(LocalFile lf) {
        return extension(lf.name());
    }
    
    /**
     * There is no dot check against slashes, so "dir.v1/file" gives "v1/file". A name without any
     * dot gives null, and "a.tar.gz" gives "gz".
     */
    public static String extension(String name) {
        int idx = name.lastIndexOf('.');
        if ( idx == -1 )  return null;

        return name.substring(idx+1);
    }
    
    public static String parentPath(String path) {
    	return parentPath(path,SLASH);
    }
    
    /**
     * "a/b/c" gives "a/b", "/a" gives "", and a path without the delimiter gives null.
     */
    public static String parentPath(String path,char delimiter) {
        int idx = path.lastIndexOf(delimiter);
        if ( idx == -1 )  return null;
        return  path.substring(0, idx);
    }
    
    public static PathAndName pathAndName(String path) {
        return pathAndName(path,SLASH);
    }
    
    /**
     * "a/b/c" gives the path "a/b" and the name "c". A path without the delimiter makes
     * substring(0, -1) throw StringIndexOutOfBoundsException, so callers have to pass a path that
     * contains it.
     */
    public static PathAndName pathAndName(String path,char delimiter) {
        int lastPos = path.lastIndexOf(delimiter);
        return new PathAndName(path.substring(0, lastPos), path.substring(lastPos + 1));
    }
    
    public static class PathAndName {
        private String _path;
        private String _name;
        public PathAndName(String path,String name) {
            _path = path;
            _name = name;
        }
        public String path() { return _path; }
        public void setPath(String path) {
            _path = path;
        }
        public String name() { return _name; }
        public void setName(String name) {
            _name = name;
        }
    }
    
    // Keeps only the elements of the list that are LocalFiles.
    public static List<LocalFile> localFiles(List<Object> l) {
        List<LocalFile> files = Transform.transformNE(l, new Predicate<Object>() {
            @Override
            public boolean eval(Object value) throws Throwable {
                if ( value instanceof LocalFile ) {
                    return true;
                }
                return false;
            }
        }, new Transformer<Object, LocalFile>() {
            @Override
            public LocalFile transform(Object input) throws Throwable {
                return (LocalFile)input;
            }
        });
        return files;
    }
    
}
