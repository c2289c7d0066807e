package arc.gui.form;

/**
 * Whether a form shows each field's summary help, and where.
 */
public enum FormSummaryHelpMode {
    NO_HELP, SUMMARY_HELP_UNDERNEATH
}
