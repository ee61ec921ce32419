package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.input;

/**
 * Makes text safe to put into XML.
 */
public class StringCleanup
{
    /**
     * Escapes the characters XML reserves in text: &amp;, &lt; and &gt;, and with quotes set also
     * the double and single quote, as needed inside attribute values. Null gives an empty string.
     */
    public String Cleanup(String text, boolean quotes)
    {
        // Null and empty text both give an empty string, so callers cannot tell them apart.
        if(text == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        // Works on UTF-16 chars; neither half of a surrogate pair matches a case, so such
        // characters pass through unchanged.
        for(char c : text.toCharArray())
        {
            switch(c)
            {
                // Each input char is handled once, so the '&' of an added entity is never escaped
                // again.
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append(quotes ? "&quot;" : "\""); break;
                case '\'': sb.append(quotes ? "&apos;" : "'"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
