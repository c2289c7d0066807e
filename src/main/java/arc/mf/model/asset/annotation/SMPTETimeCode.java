/*
 * Holds an hours:minutes:seconds:frames timecode and turns it into seconds for a given frame rate;
 * parse builds one from a colon-separated string.
 */
package arc.mf.model.asset.annotation;

import arc.strings.StringTokenizer;

import java.util.List;

public class SMPTETimeCode {

    private int _hours;
    private int _mins;
    private int _secs;
    private int _frames;

    public SMPTETimeCode(int hours, int mins, int secs, int frames) {
        _hours = hours;
        _mins = mins;
        _secs = secs;
        _frames = frames;
    }

    public double convertToSeconds(double frameRate) {
        // The frame count becomes a fraction of a second: at 29.97, "01:02:03:15" gives 3723 +
        // 15/29.97 ≈ 3723.5005 seconds.
        double ss = ((double) _frames) / frameRate;
        return ((double) (_hours * 60 * 60)) + ((double) (_mins * 60)) + ((double) _secs) + ss;
    }

    public static SMPTETimeCode parse(String value) {
        if (value == null) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(value, ":");
        List<String> toks = st.tokens();
        // Anything but exactly four tokens gives null, as does any token that fails to parse as an
        // integer.
        if (toks != null && toks.size() == 4) {
            try {
                int hours = Integer.parseInt(toks.get(0));
                int mins = Integer.parseInt(toks.get(1));
                int secs = Integer.parseInt(toks.get(2));
                int frames = Integer.parseInt(toks.get(3));
                return new SMPTETimeCode(hours, mins, secs, frames);
            } catch (Throwable t) {
                return null;
            }
        } else {
            return null;
        }

    }
}
