/*
 * Exposes a map item's layer id, its own id and its optional parent data-type link.
 */
package com.obvavia.cventconnect.maps.model;

import com.obvavia.cventconnect.enums.DataType;

public interface ICTMapItem {
    int getLayerId();
    int getItemId();
    boolean isDataType();

    DataType getParentDataType();
    int getParentId();
}
