/*
 * Plain holder for cell tower identifiers, signal level and radio type on top of BaseRecord, all
 * defaulting to zero or empty.
 */
package com.tallano.location.toolkit.model;

public class CellInfoBase extends BaseRecord {
  public long mobileCountryCode =0;
  public long mobileNetworkCode =0;
  public long locationAreaCode=0;
  public long cellId=0;
  public int signalDbm=0;
  public String radioType="";
}
