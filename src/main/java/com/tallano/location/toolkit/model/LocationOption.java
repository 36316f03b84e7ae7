package com.tallano.location.toolkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallano.location.WzLocationMode;

/**
 * Location request options. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
public class LocationOption implements Parcelable {
  /**
   * 2 * 60000 = 120000 ms, which is two minutes.
   */
  public int cacheDuration = 2 * 60000;
  public String label="";
  public int distanceFilter =20;
  public int gpsInterval=5000;
  public int networkInterval =15000;
  public int timeoutMillis =10000;
  public boolean useGnss=true;
  public WzLocationMode mode=WzLocationMode.HIGHT_ACCURACY;
  public int accuracyMeters =50;
  public boolean useCache=false;
  public int maxWifi=16;
  public int maxBeacons=64;
  public boolean useWifi=true;
  public boolean useBluetooth=false;
  public boolean useCell=true;
  public boolean useSensors=false;
  public boolean useAltitude=false;
  public boolean requireNetwork=false;
  public boolean enableLog= false;
  public boolean enableTrace = false;
  public boolean useCompass=false;
  public boolean useMagnetic=false;
  public boolean useAccelerometer=false;

  public LocationOption(){
  }
  /**
   * The mode and maxBeacons fields are not parcelled, so an unparcelled copy keeps the defaults
   * HIGHT_ACCURACY and 64.
   */
  protected LocationOption(Parcel in) {
    cacheDuration = in.readInt();
    label = in.readString();
    distanceFilter = in.readInt();
    gpsInterval = in.readInt();
    networkInterval = in.readInt();
    timeoutMillis = in.readInt();
    // Each boolean takes one byte, and any nonzero value reads as true.
    useGnss = in.readByte() != 0;
    accuracyMeters = in.readInt();
    useCache = in.readByte() != 0;
    maxWifi = in.readInt();
    useWifi = in.readByte() != 0;
    useBluetooth = in.readByte() != 0;
    useCell = in.readByte() != 0;
    useSensors = in.readByte() != 0;
    useAltitude = in.readByte() != 0;
    requireNetwork = in.readByte() != 0;
    enableLog = in.readByte() != 0;
    enableTrace = in.readByte() != 0;
    useCompass = in.readByte() != 0;
    useMagnetic = in.readByte() != 0;
    useAccelerometer = in.readByte() != 0;
  }

  /**
   * Clamps value into [min, max]. For example, (70000, 1000, 60000) gives 60000 and (500, 1000,
   * 60000) gives 1000.
   */
  public static int getValidValue(int value,int min,int max){
    return value>max?max:(value<min?min:value);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * A new field must be written here and read at the same position in the Parcel constructor, or
   * every later field shifts.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(cacheDuration);
    parcel.writeString(label);
    parcel.writeInt(distanceFilter);
    parcel.writeInt(gpsInterval);
    parcel.writeInt(networkInterval);
    parcel.writeInt(timeoutMillis);
    parcel.writeByte((byte) (useGnss ? 1 : 0));
    parcel.writeInt(accuracyMeters);
    parcel.writeByte((byte) (useCache ? 1 : 0));
    parcel.writeInt(maxWifi);
    parcel.writeByte((byte) (useWifi ? 1 : 0));
    parcel.writeByte((byte) (useBluetooth ? 1 : 0));
    parcel.writeByte((byte) (useCell ? 1 : 0));
    parcel.writeByte((byte) (useSensors ? 1 : 0));
    parcel.writeByte((byte) (useAltitude ? 1 : 0));
    parcel.writeByte((byte) (requireNetwork ? 1 : 0));
    parcel.writeByte((byte) (enableLog ? 1 : 0));
    parcel.writeByte((byte) (enableTrace ? 1 : 0));
    parcel.writeByte((byte) (useCompass ? 1 : 0));
    parcel.writeByte((byte) (useMagnetic ? 1 : 0));
    parcel.writeByte((byte) (useAccelerometer ? 1 : 0));

  }


  public static final Creator<LocationOption> CREATOR = new Creator<LocationOption>() {
    @Override
    public LocationOption createFromParcel(Parcel in) {
      return new LocationOption(in);
    }

    @Override
    public LocationOption[] newArray(int size) {
      return new LocationOption[size];
    }
  };

}
