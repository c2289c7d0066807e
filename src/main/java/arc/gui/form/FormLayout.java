package arc.gui.form;

/**
 * How a form's sections are laid out: all on one page, one page each, or as wizard steps.
 */
public enum FormLayout {
    SINGLE_PAGE, MULTI_PAGE, WIZARD
}
