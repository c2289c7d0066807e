/*
 * Adapts a java.io.File to LocalFile, so files on the local disk can be listed, described and
 * shown with the system icon. The child listing runs a FileSearchTask synchronously and wraps each
 * File it returns in a new LocalOSFile before passing the page to the handler.
 */
package arc.mf.client.file;

import arc.mf.client.file.os.FileSearchTask;
import arc.utils.Transform;
import arc.utils.Transformer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

public class LocalOSFile implements LocalFile
{
    private File _f;
    private ImageView _icon;
    
    public LocalOSFile(File f) {
        _f = f;
    }
    
    public LocalOSFile(String f) {
        _f = new File(f);
    }

    @Override
    public String path() {
        try {
            return _f.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String name() {
        return _f.getName();
    }
    
    @Override
    public boolean isDirectory() {
        return _f.isDirectory();
    }
    
    @Override
    public boolean isFile() {
        return !isDirectory();
    }

    @Override
    public String description() {
        return null;
    }
    
    @Override
    public long length() {
        return _f.length();
    }

    @Override
    public long lastModified() {
        return _f.lastModified();
    }
    
    @Override
    public boolean canWrite() {
        return _f.canWrite();
    }
    
    @Override
    public Node icon(int size) {
        if (_icon == null) {
            FileSystemView view = FileSystemView.getFileSystemView();
            Icon icon = view.getSystemIcon(_f);
            BufferedImage bufferedImage = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            icon.paintIcon(null, bufferedImage.getGraphics(), 0, 0);
            Image fxImage = SwingFXUtils.toFXImage(bufferedImage, null);
            _icon = new ImageView(fxImage);
            _icon.fitWidthProperty().set(size);
            _icon.fitHeightProperty().set(size);
        }
        return _icon;
    }

    @Override
    public void files(Filter filter, long start, long end, FileHandler handler) {
        // end is inclusive: start 0 and end 99 ask for 100 entries, and the directory walk's 0 to
        // Integer.MAX_VALUE-1 asks for exactly Integer.MAX_VALUE, which still fits the int cast.
        FileSearchTask search = new FileSearchTask(_f,filter==null ? Filter.ANY : filter,start,(int)(end-start+1));
        // The search runs on the calling thread, so the handler has been called by the time files
        // returns.
        search.execute();
        handler.process(start,end,search.total(),Transform.transformNE(search.files(),new Transformer<File,LocalFile>(){
            @Override
            public LocalFile transform(File input) throws Throwable {
                return new LocalOSFile(input);
            }
        }));
        
    }
    
    @Override
    public void consumed() {
    }
    
    public File osFile() {
        return _f;
    }
}
