package arc.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UrlEncode
{
    /**
     * Encodes s (UTF-8) for use in a URL: spaces become %20.
     */
    public static String encode(String s)
    {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
