// Stand-in for the data-management server (the real server can't be had): asset models.
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import standin.StandInServer.Call;
import standin.StandInServer.Service;

/**
 * Asset models, read from models.xml of the data folder (<code>model/@name</code> with
 * <code>entity/@type</code> children). asset.model.describe :name M gives the model; :name M:type
 * gives that entity; the metadata of an entity gets its document type's definition.
 */
final class ModelServices {

    static void register(Map<String, Service> m) {
        m.put("asset.model.describe", ModelServices::describe);
    }

    private static void describe(Call c) throws Exception {
        String name = c.need("name");
        Path p = c.store.data == null ? null : c.store.data.resolve("models.xml");
        X models = p == null || !Files.exists(p) ? new X("models") : X.parse(Files.readAllBytes(p));
        for (X model : models.all("model")) {
            String mn = model.attrs.get("name");
            if (name.equals(mn)) {
                c.result.add(withDefinitions(c.store, model.copy()));
                return;
            }
            for (X e : model.all("entity")) {
                if (name.equals(mn + ":" + e.attrs.get("type"))) {
                    c.result.add(withDefinitions(c.store, e.copy()));
                    return;
                }
            }
        }
        throw new Store.Ex("server", "asset model '" + name + "' does not exist");
    }

    /** Gives the metadata of the model's entities (or of the entity) their type's definition. */
    private static X withDefinitions(Store s, X x) {
        java.util.List<X> ms = new java.util.ArrayList<>(x.all("metadata"));
        for (X e : x.all("entity")) {
            ms.addAll(e.all("metadata"));
        }
        for (X m : ms) {
            X dt = s.docTypes.get(m.attrs.get("type"));
            if (m.child("definition") == null && dt != null && dt.child("definition") != null) {
                m.add(dt.child("definition").copy());
            }
        }
        return x;
    }
}
