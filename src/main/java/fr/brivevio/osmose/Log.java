/*
 * Joins its arguments with a trailing tab after each, ends with a newline, and logs the result at
 * error level under OSMOSE.
 */
package fr.brivevio.osmose;

public class Log
{
    public static final String APP_DEBUG_TAG = "OSMOSE";

    public static void msg(Object... strings)
    {
        StringBuilder res = new StringBuilder();
        for (Object str: strings)
        {
            res.append(str);
            res.append("\t");
        }
        res.append("\n");
        android.util.Log.e(APP_DEBUG_TAG, res.toString());
    }

}
