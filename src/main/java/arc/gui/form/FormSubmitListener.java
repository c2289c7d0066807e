package arc.gui.form;

/**
 * Implemented by parties wishing to be informed when their form is submitted.
 */
public interface FormSubmitListener {

    /**
     * Inform a party of a form submission. Throw exceptions if anything is not
     * cool.
     * 
     * @param f
     *            The form we are submitting.
     * @throws Throwable
     *             Basically for data-integrity issues or any other exception.
     */
    public void submit(Form f) throws Throwable;
}
