/*
 * Settings for a location session, holding defaults for timing, scanning, syncing and which extra
 * results to request, and able to pass between components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, because a Parcel carries
 * values by position only.
 */
package com.tallano.location.toolkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallano.location.WzLocationMode;

public class LocationOption implements Parcelable {
  /**
   * 2 * 60000 gives a default of 120000.
   */
  public int maxDuration = 2 * 60000;
  public String assetId="";
  public int sensorFrequency =20;
  public int interval=5000;
  public int httpTimeout =15000;
  public int timeoutMillis =10000;
  public boolean useGnss=true;
  public WzLocationMode mode=WzLocationMode.HIGHT_ACCURACY;
  public int wifiListMaxCount =50;
  public boolean onceLocation=false;
  public int countPerSync=16;
  public int maxRecordsPerUpload=64;
  public boolean autoSync=true;
  public boolean autoSyncOnlyUnderWifi=false;
  public boolean allowRunBackground=true;
  public boolean needScenario=false;
  public boolean needAddress=false;
  public boolean needPosition=false;
  public boolean needTag= false;
  public boolean needLocationId = false;
  public boolean scanBluetooth=false;
  public boolean wifiRequired=false;
  public boolean fastLocation=false;

  public LocationOption(){
  }
  /**
   * The mode and maxRecordsPerUpload fields are not parcelled, so an unparcelled copy keeps the
   * defaults HIGHT_ACCURACY and 64.
   */
  protected LocationOption(Parcel in) {
    maxDuration = in.readInt();
    assetId = in.readString();
    sensorFrequency = in.readInt();
    interval = in.readInt();
    httpTimeout = in.readInt();
    timeoutMillis = in.readInt();
    // Each boolean travels as one byte: writeToParcel writes 1 or 0, and any non-zero byte reads
    // back as true.
    useGnss = in.readByte() != 0;
    wifiListMaxCount = in.readInt();
    onceLocation = in.readByte() != 0;
    countPerSync = in.readInt();
    autoSync = in.readByte() != 0;
    autoSyncOnlyUnderWifi = in.readByte() != 0;
    allowRunBackground = in.readByte() != 0;
    needScenario = in.readByte() != 0;
    needAddress = in.readByte() != 0;
    needPosition = in.readByte() != 0;
    needTag = in.readByte() != 0;
    needLocationId = in.readByte() != 0;
    scanBluetooth = in.readByte() != 0;
    wifiRequired = in.readByte() != 0;
    fastLocation = in.readByte() != 0;
  }

  /**
   * Clamps value into the range min to max: with min 10 and max 60, 70 gives 60, 5 gives 10 and 30
   * stays 30. The max test runs first, so if min exceeds max, a value above max comes back as max.
   */
  public static int getValidValue(int value,int min,int max){
    return value>max?max:(value<min?min:value);
  }

  @Override
  public int describeContents() {
    // Zero reports that the parcelled data holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Any field added here needs a matching read at the same position in the Parcel constructor,
    // or every later value is read into the wrong field.
    parcel.writeInt(maxDuration);
    parcel.writeString(assetId);
    parcel.writeInt(sensorFrequency);
    parcel.writeInt(interval);
    parcel.writeInt(httpTimeout);
    parcel.writeInt(timeoutMillis);
    parcel.writeByte((byte) (useGnss ? 1 : 0));
    parcel.writeInt(wifiListMaxCount);
    parcel.writeByte((byte) (onceLocation ? 1 : 0));
    parcel.writeInt(countPerSync);
    parcel.writeByte((byte) (autoSync ? 1 : 0));
    parcel.writeByte((byte) (autoSyncOnlyUnderWifi ? 1 : 0));
    parcel.writeByte((byte) (allowRunBackground ? 1 : 0));
    parcel.writeByte((byte) (needScenario ? 1 : 0));
    parcel.writeByte((byte) (needAddress ? 1 : 0));
    parcel.writeByte((byte) (needPosition ? 1 : 0));
    parcel.writeByte((byte) (needTag ? 1 : 0));
    parcel.writeByte((byte) (needLocationId ? 1 : 0));
    parcel.writeByte((byte) (scanBluetooth ? 1 : 0));
    parcel.writeByte((byte) (wifiRequired ? 1 : 0));
    parcel.writeByte((byte) (fastLocation ? 1 : 0));

  }


  /**
   * The Parcelable framework looks up this static CREATOR to rebuild single instances and arrays
   * from a Parcel.
   */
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
