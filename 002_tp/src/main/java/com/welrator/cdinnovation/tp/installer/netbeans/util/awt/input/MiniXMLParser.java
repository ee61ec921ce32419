/*
 * Extracts an element's text from an XML-like string by case-insensitive search. It keeps a cursor
 * so that repeated parseNextTag calls step through successive elements, while parseTag restarts
 * from the beginning. It tries an empty element first, then a plain or attributed start tag with
 * its closing tag, and finally an attribute written tag="value"; a miss returns "".
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.input;

public class MiniXMLParser {

    private int miMode = 0;
    /**
     * Search position for parseNextTag; any call without a complete match leaves it at 0, so the
     * next call starts over.
     */
    private int miStart = 0;

    public MiniXMLParser() {
    }

    public String parseNextTag( String XML, String tag ) {
        return parseNextTag( XML, tag, false );
    }

    public String parseNextTag( String XML, String tag, boolean includeTags ) {

        String sParseTag = "";
        String sLowerCaseXML;
        sLowerCaseXML = XML.toLowerCase();

        if ( miStart < 0 || miStart > sLowerCaseXML.length() ) {
            miStart = 0;
        }

        if ( sLowerCaseXML.length() == 0 ) {
            return "";
        }

        // The cursor is cleared before searching, so only a successful match moves it forward.
        int iFromIndex = miStart;
        miStart = 0;
        tag = tag.toLowerCase();
        // An empty element after the cursor is returned as "" only when no full element of the
        // same tag comes before it.
        int iEmpty = sLowerCaseXML.indexOf( "<" + tag + "/>", iFromIndex);
        int iFull = sLowerCaseXML.indexOf( "<" + tag + ">", iFromIndex);
        int iOpen = sLowerCaseXML.indexOf( "<" + tag + " ", iFromIndex);
        if ( iEmpty != -1 && ( iFull == -1 || iEmpty < iFull ) && ( iOpen == -1 || iEmpty < iOpen ) ) {
            // Skips past "<tag/>", whose length is the tag plus 3; for item that is 7 characters.
            miStart = iEmpty + tag.length() + 3;
            if ( includeTags ) {
                return "<" + tag + "/>";
            } else {
                return "";
            }
        }
        int iStart = sLowerCaseXML.indexOf( "<" + tag + ">", iFromIndex);
        if ( iStart == -1) {
            iStart = sLowerCaseXML.indexOf("<" + tag + " ", iFromIndex );
            if ( iStart != -1) {
                int iEnd = sLowerCaseXML.indexOf(">", iStart + 1 );
                if ( iEnd != -1 ) {
                    // An attributed start tag ending in "/>" is self-closing, so it has no content
                    // to return.
                    if ( sLowerCaseXML.charAt( iEnd - 1) == '/') {
                        miStart = iEnd + 1;
                        try {
                            if ( ! includeTags ) {
                                return "";
                            }
                            return XML.substring( iStart, iEnd + 1 );
                        } catch ( StringIndexOutOfBoundsException e ) {
                            return "";
                        }
                    }
                    if ( ! includeTags ) {
                        iStart = iEnd + 1;
                    }
                }
            }
        } else {
            if ( ! includeTags ) {
                // Skips "<tag>"; e.g. in "<display>Red</display>" the start moves from 0 to 9, and
                // the text up to the closing tag at 12 is Red.
                iStart = iStart + tag.length() + 2;
            }
        }
        if ( iStart != -1 ) {
            String sEndTag = "</" + tag + ">";
            int iEnd = sLowerCaseXML.indexOf( sEndTag, iFromIndex);
            if ( iEnd != -1 ) {
                try {
                    if ( includeTags ) {
                        sParseTag = XML.substring( iStart, iEnd + sEndTag.length() );
                    } else {
                        // Text is cut from the original string at positions found in the
                        // lowercased copy, so its case is kept.
                        sParseTag = XML.substring( iStart, iEnd );
                    }
                } catch ( StringIndexOutOfBoundsException e ) {
                    sParseTag = "";
                }
                // The cursor lands inside the closing tag, where none of the start patterns can
                // match.
                miStart = iEnd + 1;
            } else {
                try {
                    if ( includeTags ) {
                        sParseTag = XML.substring( iStart, XML.indexOf( "/>", iStart + 1) + 2);
                    } else {
                        sParseTag = "";
                    }
                } catch ( StringIndexOutOfBoundsException e ) {
                    sParseTag = "";
                }
            }
        } else {
            // Fallback for attribute values: whatever character follows "=" is taken as the
            // delimiter, so name='abc' yields abc.
            iStart = sLowerCaseXML.indexOf(tag + "=", iFromIndex);
            if ( iStart != -1 ) {
                iStart += tag.length() + 1;
                String sSurroundingChar = sLowerCaseXML.substring( iStart, iStart + 1 );
                int iEnd = sLowerCaseXML.indexOf(sSurroundingChar, iStart + 1 );
                if ( iEnd != -1) {
                    iStart++;
                    try {
                        sParseTag = XML.substring( iStart, iEnd );
                    } catch ( StringIndexOutOfBoundsException e ) {
                        sParseTag = "";
                    }
                    miStart = iEnd + 1;
                }
            }
        }
        return sParseTag;
    }

    public String parseTag( String XML, String tag ) {
        miStart = 0;
        return parseNextTag( XML, tag, false );
    }

    public String parseTag( String XML, String tag, boolean includeTags ) {
        miStart = 0;
        return parseNextTag( XML, tag, includeTags );
    }

}
