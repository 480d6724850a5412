/*
 * Tracks which WindowLocations are still unconsumed, using one flag per enum ordinal, together
 * with a centre location. Callers typically seed it with setLocationsToInitialValues, or copy a
 * whole window or just its left or right side. The copy of a side also picks that side's centre. A
 * slice is then consumed or clipped: a vertical slice keeps IN_VIEW with up and down, while a
 * horizontal slice keeps IN_VIEW with left and right. The unconsume methods drop positions outside
 * the screen range min..max and return the covered display index range through minMaxIncude. The
 * consume and unconsume methods switch on the centre location, so it must be set first; a null
 * centre makes the switch throw NullPointerException.
 */
package fr.evtara.journal.folioview.controller;

public class WindowSize
{
    // Location within window
    private WindowLocation _centerLocation;

    // Remaining unconsumed locations
    private final boolean[] _locations = new boolean[WindowLocation.values().length];

    public WindowSize()
    {
        // A new window starts with no locations available and a null centre, so
        // containsEnabledWindowLocation returns false until the window is seeded.
        setLocationsToDisabled();
    }

    public void setCenterLocation(WindowLocation location)
    {
        _centerLocation = location;
    }

    public WindowLocation getCenterLocation()
    {
        return _centerLocation;
    }

    public void setLocationsToDisabled()
    {
        for (WindowLocation location : WindowLocation.values()) {
            _locations[location.ordinal()] = false;
        }
    }

    public void setLocationsToInitialValues()
    {
        for (WindowLocation location : WindowLocation.values()) {
            // Copies each constant's declared enabled flag. All of these are true, so every
            // location becomes available.
            _locations[location.ordinal()] = location.isEnabled();
        }
    }

    public boolean containsEnabledWindowLocation()
    {
        // Stops at the first available flag and returns false only when all nine are off.
        boolean enabledAtLeastOne = false;
        for (boolean enabled : _locations) {
            if (enabled) {
                enabledAtLeastOne = true;
                break;
            }
        }
        return enabledAtLeastOne;
    }

    public boolean containsEnabledRightSideWindowLocation()
    {
        return _locations[WindowLocation.NEAR_RIGHT.ordinal()] || _locations[WindowLocation.FAR_RIGHT.ordinal()];
    }
    
    public boolean containsEnabledLeftSideWindowLocation()
    {
        return _locations[WindowLocation.NEAR_LEFT.ordinal()] || _locations[WindowLocation.FAR_LEFT.ordinal()];
    }
    
    public void copyEnabledWindowLocations(WindowSize origin)
    {
        for (WindowLocation location : WindowLocation.values()) {
            // Copies only the flags. The centre location is left unchanged.
            _locations[location.ordinal()] = origin.get(location);
        }
    }
    
    public void copyEnabledRightWindowLocations(WindowSize origin)
    {
        // The centre is cleared first, so it stays null when neither right location is available
        // in origin.
        _centerLocation = null;
        
        for (WindowLocation location : WindowLocation.values()) {
            switch (location) {
                case NEAR_RIGHT:
                case FAR_RIGHT:
                {
                    boolean isEnabled = origin.get(location);
                    // Constants are visited in declaration order, so NEAR_RIGHT is tested before
                    // FAR_RIGHT. For example, if origin has both enabled, the centre becomes
                    // NEAR_RIGHT; if origin has only FAR_RIGHT, the centre becomes FAR_RIGHT.
                    if (isEnabled && _centerLocation == null)
                    {
                        _centerLocation = location;
                    }
                    _locations[location.ordinal()] = isEnabled;
                }
                break;

                default:
                {
                    // All non-right locations, IN_VIEW included, are cleared, so this window holds
                    // only the right column.
                    _locations[location.ordinal()] = false;
                }
                break;
            }
        }
    }
    
    public void copyEnabledLeftWindowLocations(WindowSize origin)
    {
        _centerLocation = null;
        
        for (WindowLocation location : WindowLocation.values()) {
            switch (location) {
                case NEAR_LEFT:
                case FAR_LEFT:
                {
                    boolean isEnabled = origin.get(location);
                    if (isEnabled && _centerLocation == null)
                    {
                        // As on the right side, NEAR_LEFT comes before FAR_LEFT in ordinal order
                        // and wins the centre when both are enabled.
                        _centerLocation = location;
                    }
                    _locations[location.ordinal()] = isEnabled;
                }
                break;

                default:
                    _locations[location.ordinal()] = false;
                    break;
            }
        }
    }
    
    /**
     * Update the remaining details to consume the area consumed by the vertical
     * slice starting from _centerLocation
     */
    public void consumeVerticalSlice()
    {
        // With a side centre, every other flag is cleared and the centre keeps its current value.
        // With IN_VIEW, the vertical column is set to true even where it was false. Any other
        // centre, such as NEAR_DOWN, throws.
        switch (_centerLocation) {
            case NEAR_RIGHT:
            case FAR_RIGHT:
            case NEAR_LEFT:
            case FAR_LEFT:
            {
                int centerLocationOrdinal = _centerLocation.ordinal();
                for (int i=0; i<_locations.length ;++i) {
                    if (i != centerLocationOrdinal) {
                        _locations[i] = false;
                    }
                }
            }
            break;
            
            case IN_VIEW:
            {
                for (int i=0; i<_locations.length ;++i) {
                    WindowLocation details = WindowLocation.values()[i];
                    switch (details) {
                        case IN_VIEW:
                        case NEAR_DOWN:
                        case NEAR_UP:
                        case FAR_DOWN:
                        case FAR_UP:
                        {
                            _locations[i] = true;
                        }
                        break;
                        
                        default:
                            _locations[i] = false;
                            break;
                    }
                }
            }
            break;
            
            default:
                throw new IllegalStateException("Unsupported location for vertical slice " + _centerLocation);
        }
    }
    

    /**
     * Update the remaining details to update the area around the vertical
     * slice starting from centerLocation
     * @param min Minimum value matching the screen limit
     * @param max Maximum value matching the screen limit
     */
    public void unconsumeAroundVerticalSlice(int[] minMaxIncude, int centerLocation, int min, int max)
    {
        
        // Writes the resulting inclusive range into minMaxIncude[0] and minMaxIncude[1]. The array
        // must hold at least two elements.
        switch (_centerLocation) {
            case NEAR_RIGHT:
            case FAR_RIGHT:
            case NEAR_LEFT:
            case FAR_LEFT:
            {
                int centerLocationOrdinal = _centerLocation.ordinal();
                for (int i=0; i<_locations.length ;++i) {
                    if (i != centerLocationOrdinal) {
                        _locations[i] = false;
                    } else {
                        if (_locations[i]) {
                            // In the side branch the range is only the centre index, or -1 to -1
                            // when the centre flag is off. min and max are not checked here.
                            minMaxIncude[0] = centerLocation;
                            minMaxIncude[1] = centerLocation;
                        } else {
                            minMaxIncude[0] = -1;
                            minMaxIncude[1] = -1;
                        }
                    }
                }
            }
            break;
            
            case IN_VIEW:
            {
                // The range is seeded with the centre index. It therefore always contains the
                // centre, and each kept position can only widen it on one end, which is why
                // else-if is enough.
                minMaxIncude[0] = centerLocation; //it's always shown... 
                minMaxIncude[1] = centerLocation; //it's always shown... 
                for (int i=0; i< _locations.length ;++i) {
                    if (_locations[i])
                    {
                        WindowLocation details = WindowLocation.values()[i];
                        switch (details) {
                            case IN_VIEW:
                            case NEAR_DOWN:
                            case NEAR_UP:
                            case FAR_DOWN:
                            case FAR_UP:
                            {
                                // Example: centreLocation 5, min 0, max 6. NEAR_DOWN gives 6 and
                                // is kept. FAR_DOWN gives 7 and is dropped. NEAR_UP gives 4 and
                                // FAR_UP gives 3. The result is a range of 3 to 6.
                                int displayLocation = centerLocation + details.getDistanceFromInView();
                                _locations[i] = _locations[i] && (displayLocation >= min) && (displayLocation <= max);
                                if (_locations[i])
                                {
                                    if (displayLocation < minMaxIncude[0]) minMaxIncude[0] = displayLocation;
                                    else if (displayLocation > minMaxIncude[1]) minMaxIncude[1] = displayLocation;
                                }
                            }
                            break;
                            
                            default:
                                // Flags that are on for right or left positions are switched off,
                                // so only the vertical column can survive.
                                _locations[i] = false;
                                break;
                        }
                    }
                }
            }
            break;
            
            default:
                throw new IllegalStateException("Unsupported location for vertical slice " + _centerLocation);
        }
    }
    
    /**
     * Update the remaining details to update the area around the horizontal
     * slice received in input
     * @param minMaxIncude The returned values for the intervall including all remaining items
     * @param centerLocation The position for the given center location
     * @param min Minimum value matching the screen limit
     * @param max Maximum value matching the screen limit
     */
    public void unconsumeAroundHorizontalSlice(int[] minMaxIncude, int centerLocation, int min, int max)
    {
        
        // Every supported centre takes the same path. Up and down centres throw.
        switch (_centerLocation) {
        case NEAR_RIGHT:
        case FAR_RIGHT:
        case NEAR_LEFT:
        case FAR_LEFT:
        case IN_VIEW:
        {
            minMaxIncude[0] = centerLocation; //it's always shown... 
            minMaxIncude[1] = centerLocation; //it's always shown... 
            for (int i=0; i< _locations.length ;++i) {
                if (_locations[i])
                {
                    WindowLocation details = WindowLocation.values()[i];
                    switch (details) {
                    case NEAR_RIGHT:
                    case FAR_RIGHT:
                    case NEAR_LEFT:
                    case FAR_LEFT:
                    case IN_VIEW:
                    {
                        // Position relative to the center location of this slice
                        int displayLocation = centerLocation + details.getDistanceFromInView() - _centerLocation.getDistanceFromInView();
                        // Subtracting the centre's own distance measures positions from this
                        // slice's centre. Example: with a NEAR_LEFT centre (-1) at index 10,
                        // FAR_LEFT maps to 10 + (-2) + 1 = 9 and IN_VIEW maps to 11. With min 10,
                        // FAR_LEFT is dropped.
                        _locations[i] = _locations[i] && (displayLocation >= min) && (displayLocation <= max);
                        if (_locations[i])
                        {
                            if (displayLocation < minMaxIncude[0]) minMaxIncude[0] = displayLocation;
                            else if (displayLocation > minMaxIncude[1]) minMaxIncude[1] = displayLocation;
                        }
                    }
                    break;
                    
                    default:
                    // Up and down flags are cleared, so a horizontal slice keeps only the row
                    // through IN_VIEW.
                    _locations[i] = false;
                    break;
                    }
                }
            }
        }
        break;
        
        default:
            throw new IllegalStateException("Unsupported location for horizontal slice " + _centerLocation);
        }
    }

    public void disableFrom(WindowSize origin)
    {
        // Removes from this window every location that origin still holds. Locations origin lacks
        // are left as they are, and the centre is not touched.
        for (WindowLocation location : WindowLocation.values()) {
            if (origin.get(location))
            {
                _locations[location.ordinal()] = false;
            }
        }
    }

    public boolean get(WindowLocation windowLocation)
    {
        // Indexes by ordinal, matching how the array was sized from values().
        return _locations[windowLocation.ordinal()];
    }
}
