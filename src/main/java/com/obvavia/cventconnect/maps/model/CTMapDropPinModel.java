/*
 * Models a drop pin, a named latitude and longitude tied to a map domain id, and saves or deletes
 * it through the app's content provider. generateDropPins loads every pin for a domain and links
 * each to a CTMapModel. save updates an existing row or inserts a new one, and delete removes it;
 * both keep the linked map's pin list, active list and id lookup in step with the database.
 */
package com.obvavia.cventconnect.maps.model;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.IPredicateSearchable;
import com.obvavia.cventconnect.factories.ContentFactory;
import com.obvavia.cventconnect.factories.contentfactory.CTMaps.CTMapDropPinContent;
import com.obvavia.cventconnect.factories.contentfactory.Content;

import java.util.ArrayList;

public class CTMapDropPinModel implements IPredicateSearchable {

    public int _id;
    public String name;
    public String CTMapDomainId;
    public double lat;
    public double lng;
    /**
     * Optional; when null, save and delete change only the database.
     */
    private CTMapModel mMap;

    /**
     * Every pin gets the same map reference, so later save and delete calls update that map's
     * collections.
     */
    public static ArrayList<CTMapDropPinModel> generateDropPins(Activity activity, final String domainId, CTMapModel map) {
        ArrayList<CTMapDropPinModel> dropPins = new ArrayList<CTMapDropPinModel>();

        Content dropPinsContent = ContentFactory.getContent(activity, CTMapDropPinContent.class, null, new CTMapDropPinContent.CTMapDropPinInterface() {

            @Override
            public String getDomainId() {
                return domainId;
            }

        });

        for (int i = 0; i < dropPinsContent.getSize(); i++) {
            dropPins.add(new CTMapDropPinModel(dropPinsContent.getRow(i), map));
        }

        return dropPins;
    }

    public CTMapDropPinModel(Content layerContent, CTMapModel map) {
        this._id = layerContent.getValue(0, "_id").asInteger();
        this.name = layerContent.getValue(0, "Name").asString();
        this.CTMapDomainId = layerContent.getValue(0, "CTMapDomainId").asString();
        this.lat = layerContent.getValue(0, "Lat").asDouble();
        this.lng = layerContent.getValue(0, "Lng").asDouble();
        this.mMap = map;
    }

    /**
     * _id is 0, so the first save skips the update and inserts a new row.
     */
    public CTMapDropPinModel(String ctmapDomainId, String pinName, double latitude, double longitude, CTMapModel map) {
        this._id = 0;
        this.name = pinName;
        this.CTMapDomainId = ctmapDomainId;
        this.lat = latitude;
        this.lng = longitude;
        this.mMap = map;
    }

    /**
     * Returns 1 after an insert, 0 after an update that changed rows, and -1 when the update count
     * is negative. For example, _id 0 inserts and returns 1; _id 5 with one updated row returns 0;
     * _id 5 with no updated row falls through to an insert.
     */
    public int save(Activity activity) {
        ContentValues cv = new ContentValues();
        cv.put("Name", this.name);
        cv.put("CTMapDomainId", this.CTMapDomainId);
        cv.put("Lat", this.lat);
        cv.put("Lng", this.lng);

        // The URI string resource is formatted with the package name and the current id.
        Uri uri = Uri.parse(String.format(activity.getResources().getString(R.string.ctmap_drop_pins_uri), activity.getPackageName(), this._id));

        int rowCount = 0;
        int saveResult = 0;

        if (this._id > 0) {
            rowCount = activity.getContentResolver().update(uri, cv, null, null);
        }

        if (rowCount == 0) {
            saveResult = 1;
            Uri insertedLayerUri = activity.getContentResolver().insert(uri, cv);
            // the new id is the fourth path segment of the returned uri
            this._id = Integer.valueOf(insertedLayerUri.getPathSegments().get(3));

            System.out.println("Drop Pin inserted with id = " + this._id);

            // A newly inserted pin is added to the map's list and to the id lookup under its new
            // id.
            if (mMap != null) {
                mMap.getDropPins().add(this);
                mMap.dropPinsMap.append(this._id, this);

                // This is a reference comparison: when the active list is the same object as the
                // full list, the pin was already added above and is not added twice.
                if (mMap.getDropPins() != mMap.activeDropPins) {
                    mMap.activeDropPins.add(this);
                }
            }
        } else if (rowCount > 0) {
            saveResult = 0; // zero indicates successful update
            System.out.println("Drop Pin updated");
        } else {
            saveResult = -1; // negative number indicates failure
        }

        return saveResult;
    }

    public boolean delete(Activity activity) {
        boolean deleted = false;

        // The id is used both in the URI and in the selection clause.
        Uri uri = Uri.parse(String.format(activity.getResources().getString(R.string.ctmap_drop_pins_uri), activity.getPackageName(), this._id));
        String selection = "_id = " + this._id;

        // The map's collections are changed only when the provider reports at least one deleted
        // row.
        if (activity.getContentResolver().delete(uri, selection, null) > 0) {
            deleted = true;
            if (mMap != null) {
                mMap.getDropPins().remove(this);
                mMap.activeDropPins.remove(this);
                mMap.dropPinsMap.remove(this._id);
            }
        }

        return deleted;
    }

    @Override
    public String getSearchString() {
        return this.name;
    }

}
