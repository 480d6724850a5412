package com.adobe.reader;

/**
 * Stand-in for the document view manager of a native PDF renderer that is not available. It
 * holds nothing; it only names the type that cache trimming takes.
 */
public class ARDocViewManager
{
}
