/*
 * Plain text field that counts as having a value whenever its text is non-empty.
 */
package arc.mf.desktop.ui.field;

import arc.utils.StringUtil;

public class TextField extends Field {

    @Override
    public boolean hasValue() {

        if (StringUtil.isEmptyOrNull(getText())) {
            return false;
        }
        return true;
    }

}
