/*
 * Fixed list-scoped action that offers the list's content as a CSV download. It names no service,
 * so service returns null.
 */
package arc.mf.model.asset.model.actions;

import arc.mf.model.service.ServiceRef;

public class CSVDownloadAction implements ActionInLayout {

    @Override
    public Scope scope() {
        return Scope.LIST;
    }

    @Override
    public String instructions() {
        return "Download the content of this list as a CSV file";
    }

    @Override
    public String label() {
        return "Download as CSV";
    }

    @Override
    public ServiceRef service() {
        return null;
    }

}
