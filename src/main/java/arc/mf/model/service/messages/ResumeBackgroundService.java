/*
 * Builds the request that resumes one background service through service.background.resume,
 * sending its numeric id as the single id argument; the same id is the identifier that idToString
 * reports.
 */
package arc.mf.model.service.messages;

import arc.mf.model.service.BackgroundService;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class ResumeBackgroundService extends ObjectMessage<Void> {

    private long _id;

    public ResumeBackgroundService(BackgroundService bs) {

        this(bs.id());
    }

    public ResumeBackgroundService(long id) {

        _id = id;
    }


    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {

        w.add("id", _id);
    }

    @Override
    protected String messageServiceName() {

        return "service.background.resume";
    }

    @Override
    protected Void instantiate(XmlDoc.Element xe) throws Throwable {

        return null;
    }

    @Override
    protected String objectTypeName() {

        return "Background Service";
    }

    @Override
    protected String idToString() {

        return String.valueOf(_id);
    }
}
