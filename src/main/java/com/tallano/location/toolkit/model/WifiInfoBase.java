/*
 * Plain holder for an access point's MAC address, SSID, frequency and channel on top of
 * BaseRecord, defaulting to empty and zero.
 */
package com.tallano.location.toolkit.model;

public class WifiInfoBase extends BaseRecord{
  public String macAddress="";
  public String ssid="";
  public int frequency=0;
  public int channel=0;
}
