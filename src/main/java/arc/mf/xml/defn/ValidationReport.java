package arc.mf.xml.defn;

/**
 * Problems found while validating a definition tree.
 */
public class ValidationReport extends arc.mf.dtype.ValidationReport {

}
