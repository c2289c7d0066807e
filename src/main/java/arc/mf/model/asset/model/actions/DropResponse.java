/*
 * Decides whether assets may be dropped onto another asset, and performs the drop, through two
 * DropServices: a pre-check and the drop itself. With no pre-check, canDrop allows every drop.
 * Otherwise it keeps one InProgress per source asset id, which starts an asynchronous check the
 * first time a target is asked about and answers CHECKING (a MAYBE verdict) until the result
 * arrives. Later calls for the same pair return the stored answer, and changing the target
 * discards it. drop wraps the drop service's arguments in an args document and calls it.
 */
package arc.mf.model.asset.model.actions;

import arc.gui.jfx.dnd.DropCheck;
import arc.mf.client.ServerClient;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;
import arc.mf.client.util.Fuzzy;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.model.DropService;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;
import arc.xml.XmlWriter;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DropResponse {

    private static final DropCheck CHECKING = new DropCheck(Fuzzy.MAYBE, "Checking ...");

    private DropService _service;
    private DropService _pre;

    /**
     * Per-source state: the current target, the answer for it, and whether a request is already
     * out, so repeated calls for one target send a single request.
     */
    private class InProgress {
        long _to;
        long _from;
        DropCheck _can;
        boolean _resolving;

        public InProgress(long from) {
            _from = from;
        }

        /**
         * A new target clears the answer and the pending flag. The same target keeps both, so
         * asking again does not re-query.
         */
        public void setTo(long to) {
            if (to == _to) {
                return;
            }
            _to = to;
            _can = null;
            _resolving = false;
        }

        public DropCheck can() throws Throwable {
            if (_can == null) {
                if (_resolving) {
                    return CHECKING;
                } else {
                    // The target is captured so that a result arriving after the target changed is
                    // discarded. For example, a check for target 7 starts, the target moves to 9,
                    // the result for 7 is ignored, and the next call for 9 starts its own request.
                    final long to = _to;
                    dropCheck(_from, to).then(new FutureResult<DropCheck>() {

                        @Override
                        public void result(DropCheck r) throws Throwable {
                            if (to == _to) {
                                _can = r;
                            }
                        }
                    });
                    // If the callback ran at once, _can is already set, yet this call still
                    // answers CHECKING; the next call returns the stored answer.
                    _resolving = true;
                    return CHECKING;
                }
            } else {
                return _can;
            }

        }
    }

    private Map<Long, InProgress> _checks = new HashMap<Long, InProgress>();

    public DropResponse(DropService pre, DropService service) {
        _service = service;
        _pre = pre;
    }

    public DropCheck canDrop(AssetRef from, AssetRef to) throws Throwable {
        if (_pre == null) {
            return DropCheck.CAN;
        }
        return doCanDrop(from, to);
    }

    public DropCheck doCanDrop(AssetRef from, AssetRef to) throws Throwable {
        long fid = from.id();
        long tid = to.id();
        InProgress ip = _checks.get(fid);
        if (ip == null) {
            ip = new InProgress(fid);
            _checks.put(fid, ip);
        }
        ip.setTo(tid);
        return ip.can();
    }

    /**
     * Requires _pre to be set; canDrop reaches this only when a pre-check exists. Reads the
     * reply's can boolean and the reason attribute on can.
     */
    public Future<DropCheck> dropCheck(long from, long to) throws Throwable {
        XmlStringWriter w = new XmlStringWriter();
        w.push("args");
        _pre.addArgs(w, from, to);
        w.pop();
        return _pre.call(w.document(), new ServiceTransform<DropCheck>() {

            @Override
            public DropCheck transform(XmlDoc.Element se, List<ServerClient.Output> outputs) throws Throwable {
                boolean can = se.booleanValue("can");
                String reason = se.stringValue("can/@reason");
                return new DropCheck(can, reason);
            }
        });
    }

    public Future<Void> drop(Collection<AssetRef> from, AssetRef to) throws Throwable {
        // Null or empty sources, or a null target, skip the service and return a future that is
        // already complete.
        if (from == null || from.size() == 0 || to == null) {
            return new CompletedFuture<Void>();
        }
        XmlStringWriter w = new XmlStringWriter();
        w.push("args");
        _service.addArgs(w, from, to);
        w.pop();
        return _service.call(w.document());
    }

    public ServiceRef dropService() {
        return _service;
    }

    public Collection<String> idArgs() {
        return _service.idArgs();
    }

    public void addArgs(XmlWriter w, List<AssetRef> from, AssetRef to) throws Throwable {
        _service.addArgs(w, from, to);
    }

}
