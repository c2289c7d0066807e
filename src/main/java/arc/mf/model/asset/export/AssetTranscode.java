/*
 * Describes one transcode operation: source and target types, output extension, archive format, a
 * keep-original flag, name-value parameters and an optional args element. describeAsXml writes
 * these as one transcode element, passes each parameter to AssetTranscodeParam.describeAsXml and
 * appends the args element whole. The parameter list is the one given to the constructor, or is
 * created by the first addParam when that was null.
 */
package arc.mf.model.asset.export;

import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.List;

public class AssetTranscode {

    public static final String TRANSCODE = "transcode";
    public static final String TRANSCODE_SOURCE = "source";
    public static final String TRANSCODE_TARGET = "target";
    public static final String TRANSCODE_ARCHIVE = "archive";
    public static final String TRANSCODE_EXTENSION = "extension";
    public static final String TRANSCODE_ORIGINAL = "keep-original";
    public static final String TRANSCODE_PARAM = "param";
    public static final String TRANSCODE_ARGS = "args";
    private String _source;
    private String _target;
    private String _ext;
    private String _archive;
    private boolean _original;
    private List<AssetTranscodeParam> _params;
    private XmlDoc.Element _args;

    public AssetTranscode(String source, String target, String ext,
            String archive, boolean original,
            List<AssetTranscodeParam> params, XmlDoc.Element args) {
        _source = source;
        _target = target;
        _ext = ext;
        _archive = archive;
        _original = original;
        _params = params;
        _args = args;
    }

    public String source() {
        return _source;
    }

    public void setSource(String source) {
        _source = source;
    }

    public String target() {
        return _target;
    }

    public void setTarget(String target) {
        _target = target;
    }

    public String extension() {
        return _ext;
    }

    public void setExtension(String ext) {
        _ext = ext;
    }

    /**
     * A null archive reads as "none", so this getter never returns null and describeAsXml always
     * writes an archive child.
     */
    public String archiveFormat() {
        return _archive == null ? "none" : _archive;
    }

    public void setArchiveFormat(String format) {
        _archive = format;
    }

    public boolean keepOriginal() {
        return _original;
    }

    public void setKeepOriginal(boolean value) {
        _original = value;
    }

    /**
     * True for any non-null list, including an empty one, which then writes no param children.
     */
    public boolean hasParams() {
        return _params != null;
    }

    public List<AssetTranscodeParam> params() {
        return _params;
    }

    /**
     * Null params are ignored; the first accepted one creates the list, so hasParams becomes true
     * only from then on.
     */
    public void addParam(AssetTranscodeParam param) {
        if (param == null) {
            return;
        }
        if (_params == null) {
            _params = new ArrayList<AssetTranscodeParam>();
        }
        _params.add(param);
    }

    public void setParams(List<AssetTranscodeParam> params) {
        _params = params;
    }

    public XmlDoc.Element args() {
        return _args;
    }

    public void setArgs(XmlDoc.Element args) {
        _args = args;
    }

    public void describeAsXml(XmlWriter w) throws Throwable {
        if (w == null) {
            return;
        }
        w.push(TRANSCODE);
        if (source() != null) {
            w.add(TRANSCODE_SOURCE, source());
        }
        if (target() != null) {
            w.add(TRANSCODE_TARGET, target());
        }
        if (extension() != null) {
            w.add(TRANSCODE_EXTENSION, extension());
        }
        if (archiveFormat() != null) {
            w.add(TRANSCODE_ARCHIVE, archiveFormat());
        }
        // keep-original is written only when true; a false flag leaves the element out rather than
        // writing false.
        if (keepOriginal()) {
            w.add(TRANSCODE_ORIGINAL, keepOriginal());
        }
        if (hasParams()) {
            for (AssetTranscodeParam p : params()) {
                p.describeAsXml(w);
            }
        }
        if (args() != null) {
            w.add(args());
        }
        w.pop();
    }

}
