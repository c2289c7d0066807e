/*
 * Forwards responses to an optional wrapped handler, first running an immediate system event check
 * whenever the response is non-null.
 */
package arc.mf.object;

import arc.mf.event.SystemEventChannel;

public class ObjectUpdateResponse<T> implements ObjectMessageResponse<T> {

    private ObjectMessageResponse<T> _rh;

    public ObjectUpdateResponse() {
        this(null);
    }

    public ObjectUpdateResponse(ObjectMessageResponse<T> rh) {
        _rh = rh;
    }

    @Override
    public void responded(T r) throws Throwable {
        if (r != null) {
            SystemEventChannel.checkNow();
        }
        if (_rh != null) {
            _rh.responded(r);
        }
    }

}
