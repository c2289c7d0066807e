// Stand-in for the data-management server (the real server can't be had): sinks (a folder on the
// server), transfers to them with transcoding, and the content and type descriptions they need.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.spi.ImageReaderWriterSpi;
import javax.imageio.stream.ImageOutputStream;

import standin.StandInServer.Call;
import standin.StandInServer.Service;
import standin.Store.Asset;

/**
 * The sinks are configured in sinks.xml of the data folder (<code>sink</code> with
 * <code>@name</code> and <code>destination</code>: <code>type</code>, <code>arg*</code>). The one
 * sink type, file-system, writes each asset's content into its <code>directory</code> (by default
 * the folder given by --sink-dir, else a new temporary folder), below the asset's collection path.
 * Content is transcoded on the way with what the JDK's ImageIO reads and writes.
 */
final class SinkServices {

    /**
     * Sink configurations are parsed once per Store and cached in SINKS. A file-system destination
     * without a directory arg gets the standin.sink.dir property's folder or a new temporary one.
     * send merges the sink's destination args with the request's args, and the request's args win
     * on the same name. It keys the transcode rules by source type and queues one background step
     * for each matched asset that has content. Each step reloads the asset by id and transcodes it
     * when a rule matches its type, renaming the file with the target's first ImageIO suffix. It
     * then writes the file below the namespace path, without that path's leading character.
     * transcode draws images with alpha onto white for every target but PNG and maps quality 1–100
     * to 0.01–1.0.
     */
    static final String FILE_SYSTEM = "file-system";

    /** Transcoding targets: the images ImageIO writes from any image it reads. */
    static final List<String> TARGETS = List.of("image/jpeg", "image/png", "image/gif", "image/bmp");

    private static final Map<Store, Map<String, X>> SINKS = new java.util.concurrent.ConcurrentHashMap<>();

    static void register(Map<String, Service> m) {
        m.put("sink.list", c -> {
            for (String n : sinks(c).keySet()) {
                c.result.add("sink", n);
            }
        });
        m.put("sink.describe", c -> c.result.add(sink(c, c.need("name")).copy()));
        m.put("sink.type.describe", SinkServices::typeDescribe);
        m.put("sink.send", SinkServices::send);
        m.put("asset.content.status.statistics", SinkServices::statistics);
        m.put("asset.transcode.describe", SinkServices::transcodeDescribe);
        m.put("type.describe", SinkServices::typeOfContent);
    }

    private static Map<String, X> sinks(Call c) throws Exception {
        Map<String, X> r = SINKS.get(c.store);
        if (r != null) {
            return r;
        }
        r = new LinkedHashMap<>();
        Path f = c.store.data == null ? null : c.store.data.resolve("sinks.xml");
        if (f != null && Files.exists(f)) {
            for (X s : X.parse(Files.readAllBytes(f)).all("sink")) {
                X d = s.child("destination");
                if (d != null && FILE_SYSTEM.equals(d.value("type")) && d.element("arg[@name='directory']") == null) {
                    String dir = System.getProperty("standin.sink.dir");
                    d.add("arg", dir != null ? Path.of(dir).toAbsolutePath() : Files.createTempDirectory("standin-sink"))
                            .attr("name", "directory");
                }
                r.put(s.attrs.get("name"), s);
            }
        }
        SINKS.put(c.store, r);
        return r;
    }

    private static X sink(Call c, String name) throws Exception {
        X s = sinks(c).get(name);
        if (s == null) {
            throw new Store.Ex("server", "sink '" + name + "' does not exist");
        }
        return s;
    }

    private static void typeDescribe(Call c) throws Exception {
        String t = c.need("name");
        if (!t.equals(FILE_SYSTEM)) {
            throw new Store.Ex("server", "sink type '" + t + "' does not exist");
        }
        X x = c.result.push("sink").attr("type", t);
        x.add("description", "Writes the content of assets into a folder of the server");
        x.add("arg", "[string] The folder the content is written into").attr("name", "directory");
    }

    /**
     * sink.send :where W :sink &lt;name/&gt; &lt;arg name=""/&gt;* :transcode &lt;from/&gt; &lt;to/&gt;
     * &lt;param name=""/&gt;*: one step for each matched asset with content.
     */
    private static void send(Call c) throws Exception {
        X sk = c.args.child("sink");
        X s = sink(c, sk == null ? null : sk.value("name"));
        Map<String, String> args = new LinkedHashMap<>();
        for (X a : s.element("destination").all("arg")) {
            args.put(a.attrs.get("name"), a.text);
        }
        for (X a : sk.all("arg")) {
            args.put(a.attrs.get("name"), a.text);
        }
        Path dir = Path.of(args.get("directory"));
        Map<String, X> xcodes = new LinkedHashMap<>();
        for (X t : c.args.all("transcode")) {
            xcodes.put(t.value("from"), t);
        }
        List<BackgroundServices.Step> steps = new ArrayList<>();
        for (Asset m : QueryServices.match(c)) {
            if (m.content == null) {
                continue;
            }
            long id = m.id;
            steps.add(() -> {
                Asset a = c.store.asset(String.valueOf(id));
                X t = a.ctype == null ? null : xcodes.get(a.ctype);
                byte[] b = a.content;
                String name = a.name == null ? String.valueOf(a.id) : a.name;
                if (t != null) {
                    String to = t.value("to");
                    b = transcode(b, to, t.value("param[@name='quality']"));
                    int i = name.lastIndexOf('.');
                    name = (i > 0 ? name.substring(0, i) : name) + "." + suffixes(to).get(0);
                }
                Path f = dir.resolve(a.namespace.substring(1)).resolve(name);
                Files.createDirectories(f.getParent());
                Files.write(f, b);
            });
        }
        BackgroundServices.run(steps, true);
    }

    private static void statistics(Call c) throws Exception {
        long n = 0, with = 0, size = 0;
        for (Asset a : QueryServices.match(c)) {
            n++;
            if (a.content != null) {
                with++;
                size += a.content.length;
            }
        }
        X t = c.result.push("total");
        t.add("assets", n);
        t.add("asset-with-content", with);
        t.add("content-size", size);
        if (with > 0) {
            X s = c.result.push("statistics").attr("state", "online");
            s.add("total", with);
            s.add("size", size);
        }
    }

    /** The content types of the matched assets that ImageIO reads, each with the targets. */
    private static void transcodeDescribe(Call c) throws Exception {
        Set<String> froms = new LinkedHashSet<>();
        for (Asset a : QueryServices.match(c)) {
            if (a.content != null && a.ctype != null && Arrays.asList(ImageIO.getReaderMIMETypes()).contains(a.ctype)) {
                froms.add(a.ctype);
            }
        }
        for (String from : froms) {
            X f = c.result.push("from").attr("type", from);
            for (String to : TARGETS) {
                if (!to.equals(from)) {
                    f.push("to").attr("type", to).add("arg", "Compression quality, from 1 (smallest) to 100 (best)")
                            .attr("name", "quality").attr("type", "integer").attr("min-occurs", 0);
                }
            }
        }
    }

    /** type.describe :type T: the name and, for images, ImageIO's description and suffixes. */
    private static void typeOfContent(Call c) throws Exception {
        String t = c.need("type");
        X x = c.result.push("type");
        x.add("mime-type", t);
        var rs = ImageIO.getImageReadersByMIMEType(t);
        x.add("description", rs.hasNext() ? rs.next().getOriginatingProvider().getDescription(null) : t);
        for (String s : suffixes(t)) {
            x.add("extension", s);
        }
    }

    private static List<String> suffixes(String type) {
        var ws = ImageIO.getImageWritersByMIMEType(type);
        if (!ws.hasNext()) {
            return List.of();
        }
        ImageReaderWriterSpi spi = ws.next().getOriginatingProvider();
        return Arrays.asList(spi.getFileSuffixes());
    }

    static byte[] transcode(byte[] in, String to, String quality) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(in));
        if (img == null) {
            throw new IOException("the content is not an image the server can read");
        }
        if (!TARGETS.contains(to)) {
            throw new IOException("the server cannot transcode to " + to);
        }
        if (img.getColorModel().hasAlpha() && !to.equals("image/png")) {
            BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(img, 0, 0, Color.WHITE, null);
            g.dispose();
            img = rgb;
        }
        ImageWriter w = ImageIO.getImageWritersByMIMEType(to).next();
        ImageWriteParam p = w.getDefaultWriteParam();
        if (quality != null && p.canWriteCompressed()) {
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            if (p.getCompressionType() == null) {
                p.setCompressionType(p.getCompressionTypes()[0]);
            }
            p.setCompressionQuality(Math.max(1, Math.min(100, Integer.parseInt(quality.trim()))) / 100f);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            w.setOutput(ios);
            w.write(null, new IIOImage(img, null, null), p);
        } finally {
            w.dispose();
        }
        return out.toByteArray();
    }
}
