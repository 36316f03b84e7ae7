/*
 * Extends Android's Location with the service's extra data: confidence, a PlaceAddress whose
 * fields back the address getters, tags, an id and a scenario Place. An instance is built from a
 * LocationResponse, copying only its non-null or non-zero parts, from a plain Location, or empty.
 * Parceling appends these fields after Location's own data in writeToParcel, and CREATOR reads
 * them back in exactly that order. writePlaces and readPlaces encode place lists with a count of
 * -1 for null. Any field added to one side must be added at the same position on the other.
 */
package com.tallano.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tallano.location.toolkit.model.LocationResponse;
import com.tallano.location.toolkit.model.Place;
import com.tallano.location.toolkit.model.PlaceAddress;
import com.tallano.location.toolkit.model.PlaceCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Location with provider "WZ" that also carries confidence, address, tags, id and scenario. All of
 * them survive parceling and cloning.
 */
public final class WzLocation extends Location implements Parcelable,Cloneable {
    private float confidence = 0;
    /**
     * Starts non-null, and neither the constructors nor CREATOR set it to null, which
     * writeToParcel relies on when it dereferences it without a check.
     */
    private PlaceAddress addressInfo = new PlaceAddress();
    /**
     * Null means no tags; the response constructor never stores an empty list.
     */
    private List<WzTag> tags;
    private String placeId = "";
    /**
     * Null when the response had no place; getScenario then returns null and the parcel carries a
     * -1 count for it.
     */
    private Place scenario;

    public WzLocation() {
        super("WZ");
    }

    public WzLocation(String placeId) {
        super("WZ");
        // A null id is kept as given; getId turns it into "".
        this.placeId = placeId;
    }

    /**
     * A null response or null response.location leaves the defaults: zero coordinates, empty
     * PlaceAddress, null tags and empty id. Fields that are null or zero in the response are
     * skipped, not copied.
     */
    public WzLocation(LocationResponse response){
        super("WZ");

        if (response == null) {
            return;
        }

        if (response.location == null) {
            return;
        }

        if (response.location.address != null) {
            // The response's address object is shared, not copied, so later changes to either are
            // seen by both.
            addressInfo = response.location.address;
        }

        if (response.location.place != null) {
            scenario = response.location.place;
        }

        if (response.location.position != null) {
            // A confidence of 0.0 is treated as missing, so confidence stays 0. Likewise, accuracy
            // 0.0 never reaches setAccuracy.
            if (response.location.position.confidence != 0.0) {
                this.confidence = (float) response.location.position.confidence;
            }
            if (response.location.position.accuracy != 0.0) {
                this.setAccuracy((float) response.location.position.accuracy);
            }
            if (response.location.position.point != null) {
                // Coordinates and altitude are copied even when zero, unlike confidence and
                // accuracy, so a point at 0, 0 still sets them.
                this.setLongitude(response.location.position.point.longitude);
                this.setLatitude(response.location.position.point.latitude);
                this.setAltitude(response.location.position.point.altitude);
            }
        }

        // An empty tag list is ignored, so getTags returns null rather than an empty list.
        if (response.tags != null && response.tags.size() > 0) {
            tags = response.tags;
        }

        // The id exposed by getId comes from the response requestId.
        if (!TextUtils.isEmpty(response.requestId)) {
            placeId = response.requestId;
        }
    }

    /**
     * Copies only Location fields. Confidence, address, tags, id and scenario keep their defaults.
     */
    public WzLocation(Location location) {
        // Android's copy constructor brings over the provider along with the other Location
        // fields, so the provider is the source's, not "WZ".
        super(location);
    }

    /**
     * These overrides only delegate to Location.
     */
    @Override
    public double getLatitude() {
        return super.getLatitude();
    }

    @Override
    public double getLongitude() {
        return super.getLongitude();
    }

    @Override
    public double getAltitude() {
        return super.getAltitude();
    }

    public float getConfidence() {
        return confidence;
    }

    @Override
    public float getAccuracy() {
        return super.getAccuracy();
    }

    @Override
    public float getBearing() {
        return super.getBearing();
    }

    @Override
    public float getSpeed() {
        return super.getSpeed();
    }

    @Override
    public String getProvider() {
        return super.getProvider();
    }

    public String getAddress() {
        // The fallback "" applies only when addressInfo is null; a field that is itself null is
        // returned as null.
        return addressInfo!= null ? addressInfo.name : "";
    }

    public String getAddressDescription() {
        return addressInfo!= null ? addressInfo.description : "";
    }

    public String getCountry() {
        return addressInfo!= null ? addressInfo.country : "";
    }

    public String getCountryCode() {
        return addressInfo!= null ? addressInfo.countryCode : "";
    }

    public String getProvinceCode() {
        return addressInfo!= null ? addressInfo.provinceCode : "";
    }

    public String getProvince() {
        return addressInfo!= null ? addressInfo.province : "";
    }

    public String getCity() {
        return addressInfo!= null ? addressInfo.city : "";
    }

    public String getCityCode() {
        return addressInfo!= null ? addressInfo.cityCode : "";
    }

    public String getDistrict() {
        return addressInfo!= null ? addressInfo.district : "";
    }

    public String getDistrictCode() {
        return addressInfo!= null ? addressInfo.districtCode : "";
    }

    public String getTownship() {
        return addressInfo!= null ? addressInfo.township : "";
    }

    public String getStreet() {
        // The street comes from the road field.
        return addressInfo!= null ? addressInfo.road : "";
    }

    public String getHouseNumber() {
        return addressInfo!= null ? addressInfo.houseNumber : "";
    }

    public WzPlace getBoundingArea() {
        return addressInfo!= null ? addressInfo.boundingArea : null;
    }

    public String getRoom() {
        return addressInfo!= null ? addressInfo.room : "";
    }

    public String getFloor() {
        return addressInfo!= null ? addressInfo.floor : "";
    }

    public String getBuildingId() {
        // Needs both the address and its building; otherwise "".
        return (addressInfo!= null&&addressInfo.building!=null) ? addressInfo.building.getId() : "";
    }

    public String getBuildingName() {
        return (addressInfo!= null&&addressInfo.building!=null) ? addressInfo.building.getName() : "";
    }

    public List<WzPlace> getBusinessAreas() {
        // Returns the stored list itself; it may be null.
        return addressInfo!= null ? addressInfo.businessAreas : null;
    }

    public List<WzTag> getTags() {
        return tags;
    }

    /**
     * Never returns null. A null or empty placeId gives "".
     */
    public String getId() {
        return TextUtils.isEmpty(placeId) ? "" : placeId;
    }

    public String getPostCode(){
        // The post code is read from the note field.
        return addressInfo!= null ? addressInfo.note : "";
    }

    /**
     * Builds a new WzPlace on every call. A missing category gives category id 0 and an empty
     * category name.
     */
    public WzPlace getScenario() {
        // The scenario's code is not part of WzPlace; writeToParcel sends it separately. Example:
        // a scenario with no category yields WzPlace(id, name, 0, "", type).
        return scenario != null ? new WzPlace(scenario.id,
                scenario.name,
                scenario.category==null?0:scenario.category.id,
                scenario.category==null?"":scenario.category.name,
                scenario.type) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Location part, then confidence, id, address, scenario and tags, in the order CREATOR
     * reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeFloat(confidence);
        dest.writeString(placeId);
        // Sixteen strings in a fixed order; CREATOR assigns them by index, so floor must stay
        // fifth (index 4) and note last (index 15).
        dest.writeStringArray(new String[]{addressInfo.name, addressInfo.description, addressInfo.country,
                addressInfo.countryCode, addressInfo.floor, addressInfo.room, addressInfo.province,
                addressInfo.provinceCode, addressInfo.city, addressInfo.cityCode, addressInfo.district,
                addressInfo.districtCode, addressInfo.township, addressInfo.road, addressInfo.houseNumber,
                addressInfo.note});
        // A single building is wrapped as a one-element list so writePlaces can encode it; null
        // becomes a count of -1.
        writePlaces(dest, addressInfo.building == null ? null : Collections.singletonList(addressInfo.building));
        writePlaces(dest, addressInfo.businessAreas);
        writePlaces(dest, addressInfo.boundingArea == null ? null : Collections.singletonList(addressInfo.boundingArea));
        // getScenario turns a missing category into id 0 and name "" before it is written.
        writePlaces(dest, scenario == null ? null : Collections.singletonList(getScenario()));
        // Written after the places because WzPlace carries no code; CREATOR reads it whether or
        // not a scenario preceded it.
        dest.writeString(scenario == null ? null : scenario.code);
        // -1 marks null tags so the reader restores null; 0 marks an empty list.
        dest.writeInt(tags == null ? -1 : tags.size());
        for (int i = 0; tags != null && i < tags.size(); i++) {
            dest.writeString(tags.get(i).getId());
            dest.writeString(tags.get(i).getName());
        }
    }

    public  static final Parcelable.Creator<WzLocation> CREATOR = new Creator<WzLocation>() {
        @Override
        public WzLocation createFromParcel(Parcel source) {
            // The Location part, then the fields writeToParcel adds, in the same order.
            WzLocation location = new WzLocation(Location.CREATOR.createFromParcel(source));
            // From here the reads mirror writeToParcel one for one; a change of order on either
            // side shifts every later value.
            location.confidence = source.readFloat();
            location.placeId = source.readString();
            String[] fields = source.createStringArray();
            // The new location's default PlaceAddress is filled in place.
            PlaceAddress address = location.addressInfo;
            address.name = fields[0]; address.description = fields[1]; address.country = fields[2];
            address.countryCode = fields[3]; address.floor = fields[4]; address.room = fields[5];
            address.province = fields[6]; address.provinceCode = fields[7]; address.city = fields[8];
            address.cityCode = fields[9]; address.district = fields[10]; address.districtCode = fields[11];
            address.township = fields[12]; address.road = fields[13]; address.houseNumber = fields[14];
            address.note = fields[15];
            List<WzPlace> building = readPlaces(source);
            // writeToParcel writes the building as a list of exactly one, so index 0 is the
            // building.
            address.building = building == null ? null : building.get(0);
            address.businessAreas = readPlaces(source);
            List<WzPlace> boundingArea = readPlaces(source);
            address.boundingArea = boundingArea == null ? null : boundingArea.get(0);
            List<WzPlace> scenario = readPlaces(source);
            String code = source.readString();
            if (scenario != null) {
                WzPlace place = scenario.get(0);
                location.scenario = new Place(null);
                location.scenario.id = place.getId();
                location.scenario.name = place.getName();
                location.scenario.type = place.getType();
                location.scenario.code = code;
                // A category id of 0 is read as no category, so a scenario whose category had id 0
                // comes back without one.
                if (place.getCategoryId() != 0) {
                    location.scenario.category = new PlaceCategory();
                    location.scenario.category.id = place.getCategoryId();
                    location.scenario.category.name = place.getCategoryName();
                }
            }
            int tagCount = source.readInt();
            // A count of -1 leaves tags null; 0 gives an empty list.
            if (tagCount >= 0) {
                location.tags = new ArrayList<WzTag>();
                for (int i = 0; i < tagCount; i++) {
                    // Java evaluates arguments left to right, so the id is read before the name,
                    // matching the write order.
                    location.tags.add(new WzTag(source.readString(), source.readString()));
                }
            }
            return location;
        }

        @Override
        public WzLocation[] newArray(int size) {
            return new WzLocation[size];
        }
    };

    /**
     * A field-by-field copy: the Location fields, confidence, id, address, scenario and tags. The
     * address, scenario and tag objects are shared with this location, not copied.
     */
    @Override
    public WzLocation clone(){
        // On success super.clone returns an object of the runtime class: a WzLocation whose fields
        // refer to the same objects as this one, so the first branch of the return applies.
        Location loc = null;
        try {
            loc = (Location) super.clone();
        }catch (Throwable e){
        }
        return loc instanceof WzLocation ? (WzLocation) loc : new WzLocation(loc);
    }

    /**
     * A list as its size (-1 for null), then each place's id, name, category id, category name and
     * type.
     */
    private static void writePlaces(Parcel dest, List<WzPlace> places) {
        // The -1 lets readPlaces return null instead of an empty list.
        dest.writeInt(places == null ? -1 : places.size());
        for (int i = 0; places != null && i < places.size(); i++) {
            WzPlace place = places.get(i);
            dest.writeString(place.getId());
            dest.writeString(place.getName());
            // The category id goes between the strings as an int; readPlaces reads it at the same
            // position.
            dest.writeInt(place.getCategoryId());
            dest.writeString(place.getCategoryName());
            dest.writeString(place.getType());
        }
    }

    private static List<WzPlace> readPlaces(Parcel source) {
        int count = source.readInt();
        if (count < 0) {
            return null;
        }
        List<WzPlace> places = new ArrayList<WzPlace>();
        for (int i = 0; i < count; i++) {
            // Arguments are evaluated left to right, so the five values are read in the order
            // writePlaces wrote them.
            places.add(new WzPlace(source.readString(), source.readString(), source.readInt(),
                    source.readString(), source.readString()));
        }
        return places;
    }
}
