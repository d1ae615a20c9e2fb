/*
 * Splits a URL string into public, editable fields with java.net.URL and reassembles them into a
 * string with url(). componentsWithString returns null for a malformed string; otherwise it fills
 * each field from the parsed URL, splitting the user info at its first colon into user and
 * password. url() writes scheme, optional credentials, host, a port other than 80 or -1, path, and
 * query and fragment only when non-empty.
 */
package eu.ixnoria.lib.foundation;

import java.net.MalformedURLException;
import java.net.URL;

public class NSURLComponents
{
    public String           scheme      = "";
    public String           user        = "";
    public String           password    = "";
    public String           host        = "";
    /**
     * Starts at 80, which url() omits; componentsWithString overwrites it with getPort.
     */
    public int              port        = 80;
    public String           path        = "";
    public String           query       = "";
    public String           fragment    = "";

    public static NSURLComponents componentsWithString(String string)
    {
        NSURLComponents components  = null;
        URL             url         = null;

        try
        {
            url = new URL(string);
        }
        catch (MalformedURLException e)
        {
            return (components);
        }
        components  = new NSURLComponents();
        components.scheme   = url.getProtocol();
        String  userInfo    = url.getUserInfo();
        if (userInfo != null)
        {
            NSRange range = NSString.rangeOfString(userInfo,":");
            if (range.location == Integer.MAX_VALUE)
            {
                components.user  = userInfo;
            }
            else
            {
                components.user     = NSString.substringToIndex(userInfo,range.location);
                components.password = NSString.substringFromIndex(userInfo,range.location + 1);
            }
        }
        components.host     = url.getHost();
        components.port     = url.getPort();
        components.path     = url.getPath();
        // getQuery and getRef return null when absent, so query and fragment can be null after
        // parsing, which url() checks; user and password keep their empty defaults when there is
        // no user info.
        components.query    = url.getQuery();
        components.fragment = url.getRef();
        return (components);
    }

    public String url()
    {
        String url = "";

        url +=  scheme + "://";
        if (!user.isEmpty())
        {
            url +=  user;
            if (!password.isEmpty())
            {
                url +=  ":" + password;
            }
            url +=  "@";
        }
        url +=  host;
        // -1 means no port was given
        if (port != 80 && port != -1)
        {
            url +=  ":" + port;
        }
        url +=  path;
        if (query != null && !query.isEmpty())
        {
            url +=  "?" + query;
        }
        if (fragment != null && !fragment.isEmpty())
        {
            url += "#" + fragment;
        }
        return (url);
    }
}
