package com.tallano.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tallano.location.toolkit.model.LocationResponse;
import com.tallano.location.toolkit.model.Place;
import com.tallano.location.toolkit.model.PlaceAddress;

import java.util.List;

/**
 * Location with provider "WZ" that also carries confidence, address, tags, id and scenario. Only
 * the plain Location state survives parceling and cloning.
 */
public final class WzLocation extends Location implements Parcelable,Cloneable {
    private float confidence = 0;
    private PlaceAddress addressInfo = new PlaceAddress();
    private List<WzTag> tags;
    private String placeId = "";
    private Place scenario;

    public WzLocation() {
        super("WZ");
    }

    public WzLocation(String placeId) {
        super("WZ");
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
        super(location);
    }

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
        return (addressInfo!= null&&addressInfo.building!=null) ? addressInfo.building.getId() : "";
    }

    public String getBuildingName() {
        return (addressInfo!= null&&addressInfo.building!=null) ? addressInfo.building.getName() : "";
    }

    public List<WzPlace> getBusinessAreas() {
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
        return addressInfo!= null ? addressInfo.note : "";
    }

    /**
     * Builds a new WzPlace on every call. A missing category gives category id 0 and an empty
     * category name.
     */
    public WzPlace getScenario() {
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
     * Only the Location part is written. After a parcel round trip, CREATOR rebuilds through
     * WzLocation(Location), so the address, tags, confidence, id and scenario are gone.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
    }

    public  static final Parcelable.Creator<WzLocation> CREATOR = new Creator<WzLocation>() {
        @Override
        public WzLocation createFromParcel(Parcel source) {
            return new WzLocation(Location.CREATOR.createFromParcel(source));
        }

        @Override
        public WzLocation[] newArray(int size) {
            return new WzLocation[size];
        }
    };

    /**
     * The copy goes through WzLocation(Location), so the clone carries only the Location fields.
     */
    @Override
    public WzLocation clone(){
        Location loc = null;
        try {
            loc = (Location) super.clone();
        }catch (Throwable e){
        }
        return new WzLocation(loc);
    }
}
