/*
 * Static helpers that convert between string, Android and Java URI forms, resolve relative
 * references against a base, map file URIs to File objects, and classify or validate URIs. Parsing
 * for the conversion, resolution and validation helpers goes through stringToAndroidUri().
 */
package fr.evtara.journal.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.google.common.base.Strings;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public final class UriUtils 
{
    public static final Uri stringToAndroidUri(String uri)
    {
       return Uri.parse(uri);
    }
    
    public static final URI stringToJavaUri(String uri) throws URISyntaxException
    {
        // Rebuilds from Android's decoded components with the multi-argument java.net.URI
        // constructors, which quote illegal characters again. Opaque URIs such as "mailto:a@b"
        // keep only scheme, scheme-specific part and fragment.
        Uri androidUri = stringToAndroidUri(uri);
        String scheme = androidUri.getScheme();
        String fragment = androidUri.getFragment();
        URI javaUri;
        if(androidUri.isOpaque())
        {
            javaUri = new URI(scheme,androidUri.getSchemeSpecificPart(), fragment);
        }
        else
        {
            javaUri = new URI(scheme, androidUri.getAuthority(), androidUri.getPath(), androidUri.getQuery(), fragment);
        }
        return javaUri;
    }
	
    public static final Uri resolveUri(Uri baseUri, String uri)
    {
        Uri absoluteUri = stringToAndroidUri(uri);
        if(!absoluteUri.isAbsolute())
        {
            Uri.Builder builder = baseUri.buildUpon();
            String query = absoluteUri.getEncodedQuery();
            String fragment = absoluteUri.getEncodedFragment();

            builder.appendEncodedPath(absoluteUri.getEncodedPath());

            // For file URIs the relative string is appended as is, unless it points at a PDF page fragment
            if (baseUri.getScheme().equalsIgnoreCase("file") && (fragment == null || !uri.matches("^.*.[pP][dD][fF]#[0-9]+$"))) {
                absoluteUri = Uri.withAppendedPath(baseUri, uri);
            } else {
                if(fragment!=null){
                    builder.encodedFragment(fragment);
                }
                if(query != null){
                    builder.encodedQuery(query);
                }
                absoluteUri = builder.build();
            }
        }
        return absoluteUri;
    }

    /**
     * Null throws NullPointerException, and a relative or non-file URI throws
     * IllegalArgumentException. Otherwise the decoded path becomes the File, with no existence
     * check.
     */
    public static File fileFromUri(Uri uri)
    {
    	File result = null;
    	
    	if(uri == null)
    	{
    	    throw new NullPointerException("URI must not be null.");
    	}
    	else if(uri.isRelative() || !isFileUri(uri))
    	{
    	    throw new IllegalArgumentException("The URI must be an absolute file URI.");    
    	}
    	else
    	{    	
    		result = new File(uri.getPath());
    	}
    	
    	return result;    	
    }
    
    public static boolean isFileUri(Uri uri)
    {
    	return "file".equalsIgnoreCase(uri.getScheme());
    }
    
    public static boolean isHttpUri(Uri uri)
    {
    	return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }
    
    /**
     * File URIs resolve when the file exists, http and https URIs when the network is online, and
     * any other scheme always counts as resolvable.
     */
    public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils)
    {
    	return (isFileUri(uri) && fileFromUri(uri).exists()) ||
    		   (!isFileUri(uri) && (!isHttpUri(uri) || networkUtils.isOnline()));
    }
    
    public static boolean isUriValid(String uri)
    {
    	boolean result = false;
        if(!Strings.isNullOrEmpty(uri)) 
        {
        	Uri androidUri = stringToAndroidUri(uri);

        	result = androidUri != null && androidUri.getScheme() != null;
        }
        
        return result;
   }
    
    /**
     * Any exception from parsing or from fileFromUri() yields false, so only non-empty absolute
     * file: URIs pass.
     */
    public static boolean isFileUriValid(String uri)
    {
    	boolean result = false;
    	
        if(!Strings.isNullOrEmpty(uri)) 
        {
        	try
        	{
        		result = UriUtils.fileFromUri(UriUtils.stringToAndroidUri(uri)) != null;
        	}
        	catch(Exception e)
        	{
        		// not a valid file URI
        	}
        }
        
        return result;    	
    }

    /**
     * Both parts must be non-null. Joins with one slash at the seam: "a"+"b" gives "a/b", "a/"+"b"
     * gives "a/b", and "a/"+"/b" gives "a/b" by dropping one leading slash.
     */
    public static String combinePathParts(String left, String right)
    {
        String combined;

        if((left.endsWith("/") && !right.startsWith("/")) || (!left.endsWith("/") && right.startsWith("/")))
        {
            combined = left + right;
        }
        else if(left.endsWith("/") && right.startsWith("/"))
        {
            combined = left + right.substring(1);
        }
        else
        {
            combined = left + "/" + right;
        }

        return combined;
    }
    
    public static String getMimeType(Uri uri)
    {
    	String result = null;    	
    	// The extension is taken from the whole URI string; the result is null when MimeTypeMap
    	// has no type for it.
    	String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
    	
    	if(extension != null)
    	{
    		result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    	}
    	
    	return result;
    }

}
