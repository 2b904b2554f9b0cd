/*
 * Maps each kind of app data to a fixed integer code and back, and builds the name prefix used to
 * form per-type setting keys. A lookup map from code to constant is filled once all constants
 * exist, so fromInt returns null for any code not listed. toString yields the code rather than the
 * name, so getSettingsPrefix uses name() to build its text.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

public enum DataType implements ISeedEnum {

    None(0),
    Event(2),
    Item(3),
    SubItem(4),
    Location(5),
    Vendor(6),
    VendorItem(7),
    Sponsor(20),
    List(80),
    FeaturedContent(124),
    Feeds(256),
    ScavengerHunt(1002),
    Beacon(1011),
    Timeline(10000);

    /**
     * Filled once by the static block below. Keys are the numeric codes, which are all distinct,
     * so no entry overwrites another.
     */
    private static final Map<Integer, DataType> sIntToTypeMap = new HashMap<Integer, DataType>();
    private int mOrdinal;

    static {
        for (DataType type : DataType.values()) {
            sIntToTypeMap.put(type.toInt(), type);
        }
    }

    private DataType(int ordinal) {
        mOrdinal = ordinal;
    }

    @Override
    public int toInt() {
        return mOrdinal;
    }

    public static DataType fromInt(int ordinal) {
        return sIntToTypeMap.get(ordinal);
    }

    /**
     * Returns "" for null, for types with no prefix case, and for List with an index below 1; the
     * last two cases also print a stack trace. For example, (List, 2) gives "List2" and (Event, 5)
     * gives "Event", because the index is read only for List.
     */
    public static String getSettingsPrefix(DataType dataType, int dataTypeIndex) {
        String result = "";
        if (dataType != null) {
            switch (dataType) {
                case Event:
                case Item:
                case SubItem:
                case Vendor:
                case VendorItem:
                case Sponsor:
                case Feeds:
                case Timeline:
                    result = dataType.name();
                    break;
                case List:
                    if (dataTypeIndex >= 1) {
                        result = dataType.name() + dataTypeIndex;
                    } else {
                        // Print a stack trace because we shouldn't ever get here
                        Exception e = new Exception(
                                "A datatype index is required to build the setting prefix for "
                                        + dataType.name()
                                        + ".  Passed in index was "
                                        + dataTypeIndex);
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Print a stack trace because we shouldn't ever get here
                    Exception e = new Exception("There is no setting prefix for type " + dataType.name());
                    e.printStackTrace();
                    break;

            }
        }

        return result;
    }

    @Override
    public String toString() {
        return String.valueOf(toInt());
    }
}
