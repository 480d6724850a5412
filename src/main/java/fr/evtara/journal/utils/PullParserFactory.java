/*
 * Lazily created process-wide singleton that hands out XML pull parsers. It prefers the platform
 * parser from android.util.Xml and falls back to the standard XmlPullParserFactory when that call
 * throws an AssertionError.
 */
package fr.evtara.journal.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullParserFactory
{
	private static PullParserFactory _instance = null;  
	private XmlPullParserFactory _factory = null;
	
	private PullParserFactory()
	{
		try
		{
			_factory = XmlPullParserFactory.newInstance();
		}
		catch (XmlPullParserException e)
		{
			// A failure here propagates out of getInstance and leaves the singleton unset, so a
			// later call tries again.
			throw new RuntimeException(e);
		}
	}
	
	public static synchronized PullParserFactory getInstance()
	{
		if(_instance == null)
		{  
			_instance = new PullParserFactory();  
		}  
		return _instance;  
	}
	
	public XmlPullParser buildParser()
	{
		XmlPullParser xmlPullParser = null;
		
		try
		{
			try
            {
                xmlPullParser = Xml.newPullParser();
            }
            catch(AssertionError e)
            {
				// fall back to the factory parser below
            }
			
			if(xmlPullParser == null)
			{
				xmlPullParser = _factory.newPullParser();
			}
		}
		catch (XmlPullParserException e)
		{
			throw new RuntimeException(e);
		}
		
		return xmlPullParser;
	}
}
