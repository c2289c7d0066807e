/*
 * Creates XmlWriterNe instances by type name from a registry holding two generators: "default"
 * gives an XmlStringWriterNe and "docmaker" gives an XmlDocMakerNe. Each get call asks the chosen
 * generator for a fresh writer.
 */
package arc.mf.client.xml;

import arc.exception.ThrowableUtil;

import java.util.HashMap;
import java.util.Map;

public class XmlWriterNeFactory {

    public static final XmlWriterNeGenerator DEFAULT = new XmlWriterNeGenerator() {
        @Override
        public String type() {
            return "default";
        }

        @Override
        public XmlWriterNe get() {
            return new XmlStringWriterNe();
        }
    };

    public static final XmlWriterNeGenerator DOCMAKER = new XmlWriterNeGenerator() {
        @Override
        public String type() {
            return "docmaker";
        }

        @Override
        public XmlWriterNe get() {
            return new XmlDocMakerNe();
        }
    };

    /**
     * Built lazily by init(); its only caller is the synchronized get(String), so creation happens
     * under the class lock.
     */
    private static Map<String, XmlWriterNeGenerator> _reg;

    private static void init() {
        if (_reg == null) {
            _reg = new HashMap<String, XmlWriterNeGenerator>(2);
            _reg.put(DEFAULT.type(), DEFAULT);
            _reg.put(DOCMAKER.type(), DOCMAKER);
        }
    }

    public static XmlWriterNe get() {
        // Shorthand that selects the XmlStringWriterNe generator.
        return get("default");
    }

    public static synchronized XmlWriterNe get(String type) {
        init();
        XmlWriterNeGenerator f = _reg.get(type);
        if (f == null) {
            // An unknown type name is raised through ThrowableUtil.rethrowAsUnchecked, with the
            // requested name in the message.
            ThrowableUtil.rethrowAsUnchecked(new Throwable("No XML writer of type " + type));
        }
        return f.get();
    }

}
