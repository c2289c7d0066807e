// Stand-in for the data-management server (the real server can't be had): archives of assets.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer.Call;
import standin.StandInServer.Service;
import standin.Store.Asset;

/**
 * asset.archive.create (the assets a query matches) and asset.namespace.archive.create (the assets
 * of a collection and below) give one zip or tar archive as output: an entry a content, named by
 * the asset's path (collection path, less any :remove-path-prefix, then the asset's name).
 */
final class ArchiveServices {

    static void register(Map<String, Service> m) {
        m.put("asset.archive.create", c -> archive(c, QueryServices.match(c), null));
        m.put("asset.namespace.archive.create", c -> {
            String ns = c.store.ns(NamespaceServices.path(c)).path;
            List<Asset> as = new ArrayList<>();
            for (Asset a : c.store.assets.values()) {
                if (Store.isOrIsBelow(a.namespace, ns)) {
                    as.add(a);
                }
            }
            archive(c, as, c.arg("remove-path-prefix"));
        });
    }

    private static void archive(Call c, List<Asset> assets, String removePrefix) throws Exception {
        String format = c.arg("format") == null ? "zip" : c.arg("format");
        if (!format.equals("zip") && !format.equals("tar")) {
            throw new Store.Ex("server", c.service + ": the archive format '" + format
                    + "' is not supported by the server stand-in (zip or tar only)");
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        Set<String> names = new HashSet<>();
        int n = 0;
        try (OutputStream os = format.equals("zip") ? new ZipOutputStream(b) : b) {
            for (Asset a : assets) {
                if (a.content == null) {
                    continue;
                }
                String e = entryName(a, removePrefix);
                while (!names.add(e)) {
                    e = e + "_" + a.id;
                }
                if (format.equals("zip")) {
                    ZipEntry ze = new ZipEntry(e);
                    ze.setTime(a.mtime);
                    ((ZipOutputStream) os).putNextEntry(ze);
                    os.write(a.content);
                    ((ZipOutputStream) os).closeEntry();
                } else {
                    tarEntry(os, e, a.content, a.mtime);
                }
                n++;
            }
            if (format.equals("tar")) {
                os.write(new byte[1024]);
            }
        }
        c.output = b.toByteArray();
        c.outputType = format.equals("zip") ? "application/zip" : "application/x-tar";
        c.result.add("archive", n).attr("format", format).attr("size", c.output.length);
    }

    private static String entryName(Asset a, String removePrefix) {
        String ns = a.namespace;
        if (removePrefix != null && Store.isOrIsBelow(ns, removePrefix) && !removePrefix.equals("/")) {
            ns = ns.substring(removePrefix.length());
        }
        String p = (ns.endsWith("/") ? ns : ns + "/") + (a.name == null ? "__asset_id__" + a.id : a.name);
        return p.replaceAll("^/+", "");
    }

    /** A ustar header block (names up to 100 bytes, or split into prefix/name), the data, padding. */
    static void tarEntry(OutputStream os, String name, byte[] data, long mtime) throws IOException {
        byte[] h = new byte[512];
        byte[] nb = name.getBytes(StandardCharsets.UTF_8);
        String prefix = "";
        if (nb.length > 100) {
            int cut = name.indexOf('/', name.length() - 101 < 0 ? 0 : name.length() - 101);
            if (cut <= 0 || cut > 155) {
                throw new IOException("tar entry name too long: " + name);
            }
            prefix = name.substring(0, cut);
            name = name.substring(cut + 1);
        }
        put(h, 0, name);
        put(h, 100, "0000644");
        put(h, 108, "0000000");
        put(h, 116, "0000000");
        put(h, 124, String.format("%011o", data.length));
        put(h, 136, String.format("%011o", mtime / 1000));
        put(h, 148, "        ");
        h[156] = '0';
        put(h, 257, "ustar");
        put(h, 263, "00");
        put(h, 345, prefix);
        int sum = 0;
        for (byte x : h) {
            sum += x & 0xff;
        }
        put(h, 148, String.format("%06o", sum));
        h[154] = 0;
        os.write(h);
        os.write(data);
        os.write(new byte[(512 - data.length % 512) % 512]);
    }

    private static void put(byte[] h, int off, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, h, off, b.length);
    }
}
