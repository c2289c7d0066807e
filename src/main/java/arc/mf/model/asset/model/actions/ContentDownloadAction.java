/*
 * Fixed entry-scoped action that offers an entry's content as a file download. It names no
 * service, so service returns null.
 */
package arc.mf.model.asset.model.actions;

import arc.mf.model.service.ServiceRef;

public class ContentDownloadAction implements ActionInLayout {

    @Override
    public Scope scope() {
        return Scope.ENTRY;
    }

    @Override
    public String instructions() {
        return "Download the content as a file";
    }

    @Override
    public String label() {
        return "Download";
    }

    @Override
    public ServiceRef service() {
        return null;
    }

}
