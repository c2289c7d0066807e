/*
 * Describes a file-path data type checked against the local file system. validate() turns the
 * value into a File and applies the existence, directory and writability flags fixed at
 * construction. Extension sets are only stored and returned for callers; validate does not consult
 * them.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.utils.CollectionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FileType extends DataType {

    public static final String TYPE_NAME = "file";

    /**
     * Pairs a description with a group of file extensions.
     */
    public static class ExtensionSet {
        private String _desc;
        private String[] _extensions;

        public ExtensionSet(String desc, String... extensions) {
            _desc = desc;
            _extensions = extensions;
        }

        /**
         * A null or empty collection leaves the extensions null, so isEmpty() reports true.
         */
        public ExtensionSet(String desc, Collection<String> extensions) {
            _desc = desc;
            if (CollectionUtil.isEmpty(extensions)) {
                return;
            }
            _extensions = new String[extensions.size()];
            _extensions = extensions.toArray(_extensions);
        }

        public String description() {

            return _desc;
        }

        public String[] extensions() {

            return _extensions;
        }

        public boolean isEmpty() {

            return _extensions == null || _extensions.length == 0;
        }
    }

    private boolean _mustBeDirectory;
    private boolean _mustExist;
    private boolean _mustBeWritable;
    private Collection<FileType.ExtensionSet> _extensions;

    public FileType(boolean mustBeDirectory, boolean mustExist, boolean mustBeWritable) {
        super(TYPE_NAME);
        _mustBeDirectory = mustBeDirectory;
        _mustExist = mustExist;
        _mustBeWritable = mustBeWritable;
    }

    /**
     * Null is valid, and non-File values are converted through toString(). The checks run in
     * order: existence, directory, writability, and only the first failure is reported. For
     * example, a missing path with only mustBeDirectory set fails as "must be a directory", since
     * isDirectory is false for a missing file.
     */
    @Override
    public void validate(Object value, ValidationHandler vh) throws Throwable {
        if (value == null) {
            vh.valid(value);
            return;
        }
        File f = null;
        if (value instanceof File) {
            f = (File) value;
        } else {
            f = new File(value.toString());
        }
        if (_mustExist && !f.exists()) {
            vh.invalid(value, "The file must exist");
            return;
        }
        if (_mustBeDirectory && !f.isDirectory()) {
            vh.invalid(value, "The file must be a directory");
            return;
        }
        if (_mustBeWritable && !f.canWrite()) {
            vh.invalid(value, "The file must be writable");
            return;
        }
        vh.valid(value);
    }

    @Override
    public List<Operator> operators() {
        // Returns null: no expression operators are offered for this type.
        return null;
    }

    public boolean mustBeDirectory() {
        return _mustBeDirectory;
    }

    public boolean mustExist() {
        return _mustExist;
    }

    public boolean mustBeWritable() {
        return _mustBeWritable;
    }

    public Collection<FileType.ExtensionSet> extensionSets() {

        return _extensions;
    }

    /**
     * Null or empty sets are ignored, and the list is created on first use.
     */
    public void addExtensionSet(FileType.ExtensionSet exSet) {
        if (exSet == null || exSet.isEmpty()) {
            return;
        }
        if (_extensions == null) {
            _extensions = new ArrayList<FileType.ExtensionSet>();
        }
        _extensions.add(exSet);
    }

    /**
     * Replaces the whole collection without the empty-set filtering that addExtensionSet applies.
     */
    public void setExtensions(Collection<FileType.ExtensionSet> es) {

        _extensions = es;
    }

    public boolean hasExtensions() {

        return CollectionUtil.isNotEmpty(_extensions);
    }
}
