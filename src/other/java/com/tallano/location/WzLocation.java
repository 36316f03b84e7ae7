/*
 * Extends the platform Location with a confidence, an id, an address record, a scenario place and
 * three lists: business areas, tags and nearby places. Objects come from four sources: empty with
 * provider "WZ", a copy of a plain Location, the service's result Bundle read through
 * WzLocationClient.Constants keys, or a LocationResult2 model such as the cached result. Address
 * getters read through addressInfo, while the place getters wrap PlaceInfo data in a new WzPlace
 * on each call. writeToParcel and CREATOR define one private wire layout that must stay in
 * lockstep. The Bundle and LocationResult2 constructors swallow any failure, keeping whatever was
 * set before it.
 */
package com.tallano.location;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tallano.location.toolkit.json.BundleReader;
import com.tallano.location.toolkit.json.JsonUtils;
import com.tallano.location.toolkit.model.AddressInfo;
import com.tallano.location.toolkit.model.CategoryInfo;
import com.tallano.location.toolkit.model.LocationResult2;
import com.tallano.location.toolkit.model.NearbyItem;
import com.tallano.location.toolkit.model.PlaceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位结果，继承Location类。
 *
 * <p>使用 {@link WzLocationClient#getLastKnownLocation()}、{@link WzLocationListener#onLocationReceived(WzLocation)}
 * 获取对象。
 *
 * <p>该类的定位结果方法包括
 *
 * <li>{@link WzLocation#getLongitude()}、{@link WzLocation#getLatitude()}、
 * {@link WzLocation#getAltitude()}</li>
 *
 * <p>以及地址地理描述信息方法
 * <li>{@link WzLocation#getCountry()}、{@link WzLocation#getCountryCode()}、{@link WzLocation#getProvince()}、
 * {@link WzLocation#getProvinceCode()}、{@link WzLocation#getCity()}、{@link WzLocation#getCityCode()}、
 * {@link WzLocation#getDistrict()}、{@link WzLocation#getDistrictCode()}、
 * {@link WzLocation#getTownship()}、{@link WzLocation#getStreet()}、</li><br>
 *
 * 以及所在建筑相关信息方法
 * <li>{@link WzLocation#getRoom()}、{@link WzLocation#getFloor()}、{@link WzLocation#getBuildingId()}、
 * {@link WzLocation#getBuildingName()}</li><br>
 *
 * 以及所在商圈信息方法
 * <li>{@link WzLocation#getBusinessAreas()}</li><br>
 *
 * 以及Tag信息方法
 *
 * <li>{@link WzLocation#getTags()}</li><br>
 *
 * 以及地址描述方法
 *
 * <li>{@link WzLocation#getAddress()}、{@link WzLocation#getAddressDescription()}</li><br>
 *
 * 以及所在场景信息
 *
 * <li>{@link WzLocation#getPlace()}</li><br>
 *
 * 以及临近地点信息
 * <li>{@link WzLocation#getNearbyPlaces()}</li><br>
 *
 */
public final class WzLocation extends Location implements Parcelable, Cloneable {


    /**
     * These overrides return the base Location values unchanged. Coordinates are put there by the
     * setters in the Bundle and LocationResult2 constructors, or by copying a Location.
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


    /**
     * Stays 0.0 unless this object was built from a LocationResult2 with a nonzero confidence. No
     * other constructor sets it; parceling and clone carry it.
     */
    public float getConfidence() {
        return confidence;
    }

    /**
     * Comes from the Bundle's accuracy double narrowed to float, or from a nonzero LocationResult2
     * accuracy. Otherwise it keeps the base Location value.
     */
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

    /**
     * The value is "WZ" for the no-arg, id, Bundle and LocationResult2 constructors. The
     * Location-copy constructor keeps the source's provider.
     */
    @Override
    public String getProvider() {
        return super.getProvider();
    }

    private float confidence = 0.0f;

    /**
     * Empty by default, but the Bundle constructor can set it to null when the key is absent;
     * getId maps both null and "" to "".
     */
    private String id = "";

    /**
     * Starts as a fresh AddressInfo and is only ever replaced by a non-null record. The
     * LocationResult2 constructor assigns the result's own object, so the two share it. Fields
     * inside can still be null, and the getters then return that null.
     */
    private AddressInfo addressInfo = new AddressInfo();

    /**
     * These stay null unless the Bundle or LocationResult2 constructor fills them (parceling and
     * clone carry them). The list getters can therefore return null rather than an empty list.
     */
    private PlaceInfo scenario;

    private List<WzPlace> nearbyPlaces;

    private List<WzTag> tags;

    private List<WzPlace> businessAreas;



    /**
     * <p> 获取地址描述方法。
     * @return address    地址描述。
     */
    public String getAddress() {
        // The guard returns "" only when the whole record is missing. A null field inside it comes
        // back as null, for example after a Bundle with no BUNDLE_LOCATION_ADDRESS key, because
        // Bundle.getString returns null for an absent key.
        return addressInfo != null ? addressInfo.address : "";
    }

    /**
     * 获取地址详细描述。
     * @return addressDescription    地址详细描述。
     */
    public String getAddressDescription() {
        return addressInfo!=null?addressInfo.addressDescription:"";
    }

    /**
     * <p>获取国家信息。
     * </p>
     * 例：中国。
     *
     * @return countryName    国家的名称
     */

    public String getCountry() {
        return addressInfo!=null?addressInfo.country:"";
    }

    /**
     * <p>获取ISO国家代码。
     * </p>
     * <p>例：CN</p>
     * @return 国家代码
     */

    public String getCountryCode() {
        return addressInfo!=null?addressInfo.countryCode:"";
    }

    /**
     * <p>获取省份ISO国家代码。
     * </p>
     * <p>例：110000</p>
     * @return 省ISO代码
     */
    public String getProvinceCode() {
        return addressInfo!=null?addressInfo.provinceCode:"";
    }

    /**
     * <p>获取省份信息。此处的省份也包含地级市
     * </p>
     *
     * <p>例：安徽
     * </p>
     *
     * @return 省份信息
     */
    public String getProvince() {
        return addressInfo!=null?addressInfo.province:"";
    }

    /**
     * 获取城市信息。
     * @return 城市信息
     */
    public String getCity() {
        return addressInfo!=null?addressInfo.city:"";
    }

    /**
     *
     * 获取城市的国家统一代码。
     *
     * <p>例：0551
     * </p>
     *
     * @return 城市代码
     */
    public String getCityCode() {
        return addressInfo!=null?addressInfo.cityCode:"";
    }

    /**
     * 获取区县信息。
     *
     * @return 地区信息
     */
    public String getDistrict() {
        return addressInfo!=null?addressInfo.district:"";
    }


    /**
     * 获取县区的国家统一代码。
     *
     * @return 区县代码
     */

    public String getDistrictCode() {
        return addressInfo!=null?addressInfo.districtCode:"";
    }

    /**
     * 获取乡镇信息
     *
     * @return 乡镇信息
     */

    public String getTownship() {
        return addressInfo!=null?addressInfo.township:"";
    }

    /**
     * <p>获取街道信息。
     *
     * @return 街道信息
     */
    public String getStreet() {
        return addressInfo!=null?addressInfo.street:"";
    }

    /**
     * <p>获取门牌号信息。
     *
     * <p>例：225号
     *
     * @return 门牌号信息
     */
    public String getHouseNumber() {
        return addressInfo!=null?addressInfo.houseNumber:"";
    }


    /**
     * 所处的边界区域
     *
     * @return WzPlace
     */
    public WzPlace getBoundingArea() {
        // Builds a new WzPlace from addressInfo.boundingArea on each call. When the area has no
        // category, the category id is 0 and its name is "". Any exception, including one from a
        // null addressInfo, yields null instead of propagating.
        try {
            if (addressInfo.boundingArea == null)
                return null;
            return new WzPlace(addressInfo.boundingArea.id, addressInfo.boundingArea.name,
                    addressInfo.boundingArea.category != null ? addressInfo.boundingArea.category.id : 0
                    , addressInfo.boundingArea.category != null ? addressInfo.boundingArea.category.name : ""
                    , addressInfo.boundingArea.type);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * <p>获取房间信息。
     * <p>例：607
     *
     * @return 房间信息
     */
    public String getRoom() {
        return addressInfo!=null?addressInfo.room:"";
    }

    /**
     * <p>获取楼层信息。
     *
     * <p>例：1
     *
     * @return 楼层信息
     */
    public String getFloor() {
        return addressInfo!=null?addressInfo.floor:"";
    }

    /**
     * <p>获取建筑ID。
     *
     * <p>例：1232
     *
     * @return 建筑ID。
     */
    public String getBuildingId() {
        // The Bundle constructor always creates a building, so for service results this returns
        // the Bundle's id, which may be null. "" appears only when building itself is null.
        return addressInfo!=null&&addressInfo.building!=null?addressInfo.building.id:"";
    }

    /**
     *
     * <p>获取建筑名称。
     *
     * @return 建筑名称。
     */
    public String getBuildingName() {
        return addressInfo!=null&&addressInfo.building!=null?addressInfo.building.name:"";
    }

    /**
     * <p>获取用户所在商圈（多个）信息。
     * </p></p>
     *
     * @return 用户所在的商圈
     */
    public List<WzPlace>  getBusinessAreas() {
        // The list is returned directly, so a caller's changes alter this location and any clone
        // sharing it. It is null when the source had no entries: the Bundle parsers return null
        // for a missing or empty string list.
        return businessAreas;
    }

    /**
     * <p>获取Location对应的tags列表
     * </p>
     *
     * @return 用户Location对应的Tag
     */
    public List<WzTag>getTags() {
        return tags;
    }

    /**
     * <p>获取用户可达地点列表
     * </p>
     *
     * @return 用户可达的地点列表
     */
    public List<WzPlace> getNearbyPlaces() {
        // Filled either from the Bundle's JSON strings or from LocationResult2 nearbyItems. On the
        // LocationResult2 path each WzPlace gets an empty id and only its first category.
        return nearbyPlaces;
    }


    /**
     * <p>获取用户点位的id
     * </p>
     *
     * @return 用户点位id
     */
    public String getId() {
        return TextUtils.isEmpty(id) ? "" : id;
    }

    /**
     * <p>获取用户的邮编信息
     * </p>
     *
     * @return 用户的邮编信息
     */
    public String getPostCode() {
        // No Bundle key fills postCode, so for service results it keeps the value a new
        // AddressInfo holds. Parceling and a LocationResult2 record can carry one.
        return addressInfo!=null?addressInfo.postCode:"";
    }


    /**
     * <p>获取场景信息。
     * </p>
     *
     * @return 场景
     *
     * @deprecated 请使用{@link #getPlace()}
     *
     */
    @Deprecated
    public WzPlace getScenario() {
        // Uses the same mapping as getPlace and builds a fresh WzPlace on every call. The result
        // is null when scenario is unset or the mapping throws.
        try {
            return scenario != null ? new WzPlace(scenario.id, scenario.name
                    , scenario.category == null ? 0 : scenario.category.id
                    , scenario.category == null ? "" : scenario.category.name
                    , scenario.type) : null;
        } catch (Throwable t) {
            return null;
        }
    }
    /**
     * <p>获取场景信息。
     * </p>
     *
     * @return 场景
     *
     */
    public WzPlace getPlace() {
        // Category falls back to id 0 and name "" when scenario.category is null. The Bundle
        // constructor always creates a category, so there the id is the Bundle int, which is 0
        // when the key is absent.
        try {
            return scenario != null ? new WzPlace(scenario.id, scenario.name
                    , scenario.category == null ? 0 : scenario.category.id
                    , scenario.category == null ? "" : scenario.category.name
                    , scenario.type) : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Only the provider is set. Every added field keeps its initializer: confidence 0, id "", an
     * empty AddressInfo, and null scenario and lists.
     */
    public WzLocation() {
        super(modeTag);
    }

    public WzLocation(String id) {
        super(modeTag);
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The base Location fields, then confidence, id, address, scenario and the lists, in the order
     * CREATOR reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(confidence);
        dest.writeString(id);
        // Sixteen address strings in a fixed order, which createFromParcel reads back by index
        // 0–15. Adding a field means changing both lists at the same position. addressInfo must be
        // non-null here, and null elements are allowed in the array.
        dest.writeStringArray(new String[]{addressInfo.address, addressInfo.addressDescription,
                addressInfo.country, addressInfo.countryCode, addressInfo.province, addressInfo.provinceCode,
                addressInfo.city, addressInfo.cityCode, addressInfo.district, addressInfo.districtCode,
                addressInfo.township, addressInfo.street, addressInfo.houseNumber, addressInfo.room,
                addressInfo.floor, addressInfo.postCode});
        writePlaceInfo(dest, addressInfo.building);
        writePlaceInfo(dest, addressInfo.boundingArea);
        writePlaceInfo(dest, scenario);
        writePlaces(dest, businessAreas);
        writePlaces(dest, nearbyPlaces);
        // Tags use the same size convention as writePlaces (-1 for null), then id and name pairs.
        // For example, two tags write 2, id0, name0, id1, name1.
        dest.writeInt(tags == null ? -1 : tags.size());
        for (int i = 0; tags != null && i < tags.size(); i++) {
            dest.writeString(tags.get(i).getId());
            dest.writeString(tags.get(i).getName());
        }
    }

    public static final Creator<WzLocation> CREATOR = new Creator<WzLocation>() {

        @Override
        public WzLocation createFromParcel(Parcel source) {
            // Reads the plain Location, then the fields writeToParcel adds, in the same order.
            WzLocation location = new WzLocation(Location.CREATOR.createFromParcel(source));
            // Each read must mirror writeToParcel's order exactly. One read out of step shifts
            // every later value into the wrong field.
            location.confidence = source.readFloat();
            location.id = source.readString();
            // Positions match the array built in writeToParcel: 0 is address and 15 is postCode.
            String[] address = source.createStringArray();
            location.addressInfo.address = address[0];
            location.addressInfo.addressDescription = address[1];
            location.addressInfo.country = address[2];
            location.addressInfo.countryCode = address[3];
            location.addressInfo.province = address[4];
            location.addressInfo.provinceCode = address[5];
            location.addressInfo.city = address[6];
            location.addressInfo.cityCode = address[7];
            location.addressInfo.district = address[8];
            location.addressInfo.districtCode = address[9];
            location.addressInfo.township = address[10];
            location.addressInfo.street = address[11];
            location.addressInfo.houseNumber = address[12];
            location.addressInfo.room = address[13];
            location.addressInfo.floor = address[14];
            location.addressInfo.postCode = address[15];
            // Building, bounding area and scenario come back as null when their presence flag was
            // 0.
            location.addressInfo.building = readPlaceInfo(source);
            location.addressInfo.boundingArea = readPlaceInfo(source);
            location.scenario = readPlaceInfo(source);
            location.businessAreas = readPlaces(source);
            location.nearbyPlaces = readPlaces(source);
            int tagCount = source.readInt();
            // A size of -1 leaves tags null, and 0 gives an empty list, so the difference between
            // null and empty survives the round trip.
            if (tagCount >= 0) {
                location.tags = new ArrayList<WzTag>();
                for (int i = 0; i < tagCount; i++) {
                    // Java evaluates arguments left to right, so the first string read becomes the
                    // id and the second the name, matching the write order.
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
     * Copies only base Location state, so the added fields keep their initializers. CREATOR and
     * clone use this constructor to wrap a plain Location.
     */
    public WzLocation(Location location) {
        super(location);
    }

    /**
     * Reads the result Bundle that the service sends with MSG_LOCATION_RECEIVED. Everything sits
     * in one try, so a failure part-way leaves all later fields at their defaults and the location
     * is still returned.
     */
    public WzLocation(Bundle bundle) {
        super(modeTag);
        try {
            id = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_ID);
            // Missing numeric keys read as 0, so an absent position becomes latitude 0 and
            // longitude 0 rather than staying unset.
            setLatitude(bundle.getDouble(WzLocationClient.Constants.BUNDLE_LOCATION_LAT, 0));
            setLongitude(bundle.getDouble(WzLocationClient.Constants.BUNDLE_LOCATION_LON, 0));
            setAltitude(bundle.getDouble(WzLocationClient.Constants.BUNDLE_LOCATION_ALT, 0));
            // Bearing and accuracy arrive as doubles and are narrowed to float for the Location
            // setters.
            setBearing((float) bundle.getDouble(WzLocationClient.Constants.BUNDLE_LOCATION_BEARING, 0));
            setAccuracy((float) bundle.getDouble(WzLocationClient.Constants.BUNDLE_LOCATION_ACCURACY, 0));

            //set address
            addressInfo.address = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_ADDRESS);
            addressInfo.addressDescription = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_ADDRESS_DESCRIPTION);
            addressInfo.country = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_COUNTRY);
            addressInfo.countryCode = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_COUNTRY_CODE);
            addressInfo.province = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_PROVINCE);
            addressInfo.provinceCode = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_PROVINCE_CODE);
            addressInfo.city = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_CITY);
            addressInfo.cityCode = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_CITY_CODE);
            addressInfo.district = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_DISTRICT);
            addressInfo.districtCode = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_DISTRICT_CODE);
            addressInfo.township = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_TOWNSHIP);
            addressInfo.street = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_STREET);
            addressInfo.houseNumber = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_HOUSE_NUMBER);
            addressInfo.room = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_ROOM);
            addressInfo.floor = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_FLOOR);

            // A building record is created even when both building keys are missing. In that case
            // getBuildingId and getBuildingName return null rather than "".
            addressInfo.building = new PlaceInfo();
            addressInfo.building.id = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_BUILDING_ID);
            addressInfo.building.name = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_BUILDING_NAME);
            addressInfo.floor = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_FLOOR);

            //get scenario
            scenario = new PlaceInfo();
            // Once this block completes, scenario is non-null, so getPlace returns a WzPlace even
            // when the Bundle carried no scenario keys.
            scenario.id = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_SCENARIO_ID);
            scenario.name = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_SCENARIO_NAME);
            scenario.category = new CategoryInfo();
            // getInt returns 0 for a missing category id.
            scenario.category.id = bundle.getInt(WzLocationClient.Constants.BUNDLE_LOCATION_SCENARIO_CATEGORY_ID);
            scenario.category.name = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_SCENARIO_CATEGORY_NAME);
            scenario.type = bundle.getString(WzLocationClient.Constants.BUNDLE_LOCATION_SCENARIO_TYPE);

            // get business areas
            businessAreas = parseBusinessAreas(bundle.getStringArrayList(WzLocationClient.Constants.BUNDLE_LOCATION_BUSINESS_AREAS));

            //get tags
            tags = parseTags(bundle.getStringArrayList(WzLocationClient.Constants.BUNDLE_LOCATION_LIST_Tags));
            //get nearby places
            nearbyPlaces = parseNearbyPlaces(bundle.getStringArrayList(WzLocationClient.Constants.BUNDLE_LOCATION_NEARBY));


        } catch (Throwable t) {
        }
    }

    /**
     * This is the provider name passed to super by every constructor here except the Location
     * copy.
     */
    private static final String modeTag = "WZ";

    /**
     * A field-by-field copy: base Location state, confidence, id, address, scenario and lists. The
     * address, scenario and list objects are shared with this location, not copied.
     */
    @Override
    public WzLocation clone() {
        Location location = null;
        try {
            // The cloned object is copied field by field from this one, so no constructor runs and
            // no initializer resets the added fields.
            location = (Location) super.clone();
        } catch (Throwable t) {
        }
        // When super.clone gives a WzLocation it is used as is. Otherwise the result wraps base
        // Location state only, and confidence, id, address and lists fall back to their
        // initializers.
        return location instanceof WzLocation ? (WzLocation) location : new WzLocation(location);
    }

    /**
     * Each value is taken only when it is present and non-null, nonzero or non-empty. Absent
     * values keep the defaults: confidence 0, provider "WZ", an empty AddressInfo, and null
     * scenario and lists.
     */
    public WzLocation(LocationResult2 result) {
        super(modeTag);

        try {

            // A null result or null data gives a location equal to the no-arg one.
            if (result == null)
                return;
            if (result.data == null)
                return;


            // The result's AddressInfo and scenario objects are taken by reference. Later changes
            // to the LocationResult2 therefore show through this location, and through clones of
            // it.
            if(result.data.addressInfo!=null)
                addressInfo = result.data.addressInfo;


            if(result.data.scenario!=null)
                scenario = result.data.scenario;

            if (result.data.location != null) {
                // Zero counts as not provided. A confidence or accuracy of exactly 0 leaves the
                // default; for example, accuracy 0 keeps the base Location's accuracy.
                if(result.data.location.confidence!=0)
                    confidence = (float) result.data.location.confidence;

                if(result.data.location.accuracy!=0)
                    setAccuracy((float) result.data.location.accuracy);

                // All three coordinates come from point together. Without a point the base
                // Location keeps its defaults.
                if(result.data.location.point!=null) {
                    setLongitude(result.data.location.point.longitude);
                    setLatitude(result.data.location.point.latitude);
                    setAltitude(result.data.location.point.altitude);
                }
            }

            if(!TextUtils.isEmpty(result.id))
                id = result.id;

            // A missing or empty nearbyItems list leaves nearbyPlaces null, the same as the Bundle
            // path.
            if(result.data.nearbyItems!=null&&result.data.nearbyItems.size()>0){

                nearbyPlaces = new ArrayList<WzPlace>();

                for(int i=0;i<result.data.nearbyItems.size();i++){
                    NearbyItem item = result.data.nearbyItems.get(i);
                    // Only the first category is kept, and the id is always "". For example, an
                    // item with categories [A, B] gets A's id and name, and an item with none gets
                    // 0 and "".
                    WzPlace wzPlace = new WzPlace("", item.name,
                            item.categories!=null&&item.categories.size()>0?item.categories.get(0).id:0,
                             item.categories!=null&&item.categories.size()>0?item.categories.get(0).name:"",
                            item.type);
                    nearbyPlaces.add(wzPlace);
                }
            }

        } catch (Throwable t) {
        }


    }


    /**
     * A place as a presence flag, then id, name, category (presence flag, id, name) and type.
     */
    private static void writePlaceInfo(Parcel dest, PlaceInfo place) {
        dest.writeInt(place == null ? 0 : 1);
        if (place != null) {
            dest.writeString(place.id);
            dest.writeString(place.name);
            dest.writeInt(place.category == null ? 0 : 1);
            if (place.category != null) {
                dest.writeInt(place.category.id);
                dest.writeString(place.category.name);
            }
            dest.writeString(place.type);
        }
    }

    /**
     * Mirrors writePlaceInfo. A flag of 0 means null; otherwise it reads id, name, an optional
     * category guarded by its own flag, then type.
     */
    private static PlaceInfo readPlaceInfo(Parcel source) {
        if (source.readInt() == 0) {
            return null;
        }
        PlaceInfo place = new PlaceInfo();
        place.id = source.readString();
        place.name = source.readString();
        if (source.readInt() != 0) {
            place.category = new CategoryInfo();
            place.category.id = source.readInt();
            place.category.name = source.readString();
        }
        place.type = source.readString();
        return place;
    }

    /**
     * A list as its size (-1 for null), then each place's id, name, category id, category name
     * and type.
     */
    private static void writePlaces(Parcel dest, List<WzPlace> places) {
        dest.writeInt(places == null ? -1 : places.size());
        for (int i = 0; places != null && i < places.size(); i++) {
            WzPlace place = places.get(i);
            dest.writeString(place.getId());
            dest.writeString(place.getName());
            dest.writeInt(place.getCategoryId());
            dest.writeString(place.getCategoryName());
            dest.writeString(place.getType());
        }
    }

    /**
     * A count of -1 gives null and 0 gives an empty list. The five reads per place run in argument
     * order, which matches writePlaces: id, name, category id, category name, type.
     */
    private static List<WzPlace> readPlaces(Parcel source) {
        int count = source.readInt();
        if (count < 0) {
            return null;
        }
        List<WzPlace> places = new ArrayList<WzPlace>();
        for (int i = 0; i < count; i++) {
            places.add(new WzPlace(source.readString(), source.readString(), source.readInt(),
                    source.readString(), source.readString()));
        }
        return places;
    }


    /**
     * Each string is parsed as JSON, cast to BundleReader and turned into a WzPlace. The whole
     * loop shares one try, so the first bad entry ends parsing and the places built so far are
     * returned. Null or empty input returns null.
     */
    private static ArrayList<WzPlace>  parseBusinessAreas (List<String> businessAreas) {
        ArrayList<WzPlace> businessAreaList = null;
        try {
            if (businessAreas != null && businessAreas.size() > 0) {
                businessAreaList = new ArrayList<WzPlace>();
                for (String str : businessAreas) {
                    BundleReader json = (BundleReader) (JsonUtils.parse(str));
                    WzPlace place = new WzPlace(json);
                    businessAreaList.add(place);
                }
            }
        }catch (Throwable t){

        }
        return businessAreaList;

    }


    /**
     * Follows the same rules as parseBusinessAreas, building WzTag objects: null for null or empty
     * input, and a partial list if one entry fails.
     */
    private static ArrayList<WzTag> parseTags (List<String> tags) {
        ArrayList<WzTag> tagList  = null;
        try {
            if (tags != null && tags.size() > 0) {
                tagList = new ArrayList<WzTag>();
                for (String str : tags) {
                    BundleReader json = (BundleReader) (JsonUtils.parse(str));
                    WzTag tag = new WzTag(json);
                    tagList.add(tag);
                }
            }
        }catch (Throwable t){

        }
        return tagList;

    }


    /**
     * Follows the same rules as parseBusinessAreas: null for null or empty input, and the entries
     * parsed so far if one string fails to parse or cast.
     */
    private static ArrayList<WzPlace> parseNearbyPlaces(List<String>  nearbyPlaces) {
        ArrayList<WzPlace> nearbyPlaceList = null;
        try {
            if (nearbyPlaces != null && nearbyPlaces.size() > 0) {
                nearbyPlaceList = new ArrayList<WzPlace>();
                for (String str : nearbyPlaces) {
                    BundleReader nearbyItem = (BundleReader) (JsonUtils.parse(str));
                    WzPlace place = new WzPlace(nearbyItem);
                    nearbyPlaceList.add(place);
                }
            }

        }catch (Throwable t){

        }
        return nearbyPlaceList;
    }




}
