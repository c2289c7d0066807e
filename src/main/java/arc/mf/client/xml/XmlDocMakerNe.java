package arc.mf.client.xml;

/**
 * The "docmaker" writer of XmlWriterNeFactory. Its only output is the written XML text, which is
 * what XmlStringWriterNe gives by the same rules, so it is one.
 */
public class XmlDocMakerNe extends XmlStringWriterNe {
}
