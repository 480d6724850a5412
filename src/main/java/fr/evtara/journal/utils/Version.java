package fr.evtara.journal.utils;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Represents a version identifier
 */
public class Version implements Serializable, Comparable<Version>
{
    /**
     * The stream layout is fixed by writeObject and readObject. Changing fields means keeping that
     * layout.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A regular expression pattern for parsing versions
     */
    private static final Pattern _versionParsePattern = Pattern.compile("\\.");

    /**
     * Major version number
     */
    private int _major;

    /**
     * Minor version number
     */
    private int _minor;

    /**
     * Revision number
     */
    private int _revision;

    /**
     * Default constructor creates a version representing 0.0.0
     */
    public Version()
    {
        this(0, 0, 0);
    }

    /**
     * Constructs a version with components major, minor
     *
     * @param major The major version number
     * @param minor The minor version number
     */
    public Version(int major, int minor)
    {
        this(major, minor, 0);
    }

    /**
     * Constructs a version with components major, minor, revision
     *
     * @param major The major version number
     * @param minor The minor version number
     * @param revision The revision version number
     */
    public Version(int major, int minor, int revision)
    {
        _major = major;
        _minor = minor;
        _revision = revision;
    }

    /**
     * Gets major version number
     * 
     * @return The major version number
     */
    public int getMajor()
    {
        return _major;
    }

    /**
     * Gets minor version number
     * 
     * @return The minor version number
     */
    public int getMinor()
    {
        return _minor;
    }

    /**
     * Gets revision version number
     * 
     * @return The revision version number
     */
    public int getRevision()
    {
        return _revision;
    }

    @Override
    public boolean equals(Object rhs)
    {
        boolean result = false;
        
        if(rhs instanceof Version)
        {
            Version rhsVersion = (Version)rhs;
            
            result = (rhsVersion == this) ||
                     (_major == rhsVersion._major &&
                      _minor == rhsVersion._minor &&
                      _revision == rhsVersion._revision);
        }
        
        return result;
    }
    
    @Override
    public int hashCode()
    {
        int result = 0;
        
        // For 1.2.3: 37 × (37 × 1 + 2) + 3 = 1446.
        result = (37 * result) + _major;
        result = (37 * result) + _minor;
        result = (37 * result) + _revision;
        
        return result;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString()
    {
        // Always three parts, e.g. "2.0.0". toCompactString drops trailing zeros: 2.0.0 gives "2",
        // 2.1.0 gives "2.1", 2.0.5 gives "2.0.5".
        return String.format("%d.%d.%d", _major, _minor, _revision);
    }
    
    public String toCompactString()
    {
        String result = String.valueOf(_major);
        
        if(_minor != 0 || _revision != 0)
        {
            result += "." + _minor;
            
            if(_revision != 0)
            {
                result += "." + _revision;
            }
        }
        
        return result;
    }

    /**
     * Builds a new version object by parsing the supplied string
     * 
     * @param version a string representation of the version
     * @return A version object
     */
    public static Version fromString(String version)
    {
        Version result = new Version();

        // Null input throws NullPointerException. "2" gives 2.0.0, and "1.2-beta" gives 1.0.0
        // because parsing stops at the first bad part.
        String[] components = _versionParsePattern.split(version);

        try
        {
            if(components.length > 0)
            {
                result._major = Integer.parseInt(components[0]);
            }

            if(components.length > 1)
            {
                result._minor = Integer.parseInt(components[1]);
            }

            if(components.length > 2)
            {
                result._revision = Integer.parseInt(components[2]);
            }
        }
        catch(NumberFormatException e)
        {
            // A component that can't be parsed, and any after it, stays 0
        }

        return result;

    }

    @Override
    public int compareTo(Version obj)
    {
        // Numeric, not lexical: 1.10.0 sorts after 1.9.5.
        return _major != obj._major ? (_major - obj._major) :
               _minor != obj._minor ? (_minor - obj._minor) :
                                      (_revision - obj._revision);
    }
    
    private void writeObject(ObjectOutputStream s) throws IOException {
        // The leading long is a format marker. readObject reads and discards it without checking.
        s.writeLong(1L);
        s.writeInt(_major);
        s.writeInt(_minor);
        s.writeInt(_revision);
    }
    
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException 
    {
        // Reads must mirror the writeObject order exactly.
        s.readLong();
        _major = s.readInt();
        _minor = s.readInt();
        _revision = s.readInt();
    }
}
