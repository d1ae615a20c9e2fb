/*
 * Holds a java.net.URL built either from a full string or from scheme, host and path; when the
 * input is malformed the exception is swallowed and the field stays null.
 */
package eu.ixnoria.lib.foundation;

import java.net.MalformedURLException;
import java.net.URL;

public class NSURL
{
    private URL url;

    private NSURL()
    {

    }

    public NSURL(String scheme,String host,String path)
    {
        try
        {
            url = new URL(scheme, host, path);
        }
        catch (MalformedURLException e)
        {

        }
    }

    public static NSURL URLWithString(String URLString)
    {
        NSURL url = new NSURL();
        try
        {
            url.url = new URL(URLString);
        }
        catch (MalformedURLException e)
        {

        }
        return (url);
    }
}
