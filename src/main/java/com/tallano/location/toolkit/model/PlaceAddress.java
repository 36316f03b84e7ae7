/*
 * Holds a structured address parsed from a JSON place object and writes part of it back as JSON.
 * The JSON constructor walks a list of typed components, matches each type by suffix and fills the
 * matching field. appendTo writes the name, the description and a context list built from the
 * country-to-house-number fields. Because appendTo writes the key "context" and the constructor
 * falls back to that key, the output reads back into the same names, though codes, floor, room,
 * building and the areas are not written.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import com.tallano.location.WzPlace;
import com.tallano.location.toolkit.json.JsonArray;
import com.tallano.location.toolkit.json.JsonObject;
import com.tallano.location.toolkit.json.JsonUtils;
import com.tallano.location.toolkit.utils.JsonArrayWriter;

import java.util.ArrayList;
import java.util.List;

public class PlaceAddress implements JsonWritable {

  public String name="";
  public String description="";
  public String country="";
  public String countryCode="";
  public String floor="";
  public String room="";
  public String province="";
  public String provinceCode="";
  public String city="";
  public String cityCode="";
  public String district="";
  public String districtCode="";
  public String township="";
  public String road="";
  public WzPlace building;

  public String houseNumber="";
  public String note="";
  public List<WzPlace> businessAreas;
  public WzPlace boundingArea;

  public PlaceAddress(){
  }

  // True when actual equals expected or ends with "." or "/" followed by expected.
  private boolean matchesTypeSuffix(String expected, String actual) {
    return !TextUtils.isEmpty(expected)
            && !TextUtils.isEmpty(actual)
            && (expected.equals(actual)
            || actual.endsWith("." + expected)
            || actual.endsWith("/" + expected));
  }

  public PlaceAddress(JsonObject jsonObject){
    if (jsonObject==null) return;
    name=jsonObject.getString("name");
    description=jsonObject.getString("description");
    JsonArray jsonArray=jsonObject.getArray("components");
    // Components come from "components" when that array has entries, and otherwise from "context".
    if (jsonArray==null || jsonArray.isEmpty() ) jsonArray=jsonObject.getArray("context");
    if (jsonArray==null || jsonArray.isEmpty()) return;
    PlaceAttribute attr;
    // Created only once components exist, so businessAreas stays null when the JSON has none.
    businessAreas = new ArrayList<>();
    for (int i=0;i<jsonArray.size();i++){
      // Each array element must be a JSON object for this cast to succeed.
      attr=new PlaceAttribute((JsonObject) jsonArray.get(i));
      // The chain stops at the first matching type, and a later component of the same type
      // overwrites the earlier name; a code replaces the stored one only when it is non-empty.
      if (matchesTypeSuffix("Province", attr.type) ) {
        province=attr.name;
        if (!TextUtils.isEmpty(attr.code)) provinceCode=attr.code;
      } else if (matchesTypeSuffix("City", attr.type)) {
        city=attr.name;
        if (!TextUtils.isEmpty(attr.code)) cityCode=attr.code;
      } else if (matchesTypeSuffix("District", attr.type)) {
        district=attr.name;
        if (!TextUtils.isEmpty(attr.code)) districtCode=attr.code;
      } else if (matchesTypeSuffix("Township", attr.type)) {
        township=attr.name;
      } else if ( matchesTypeSuffix("Road", attr.type)) {
        road=attr.name;
      } else if ( matchesTypeSuffix("HouseNumber", attr.type)) {
        houseNumber=attr.name;
      } else if ( matchesTypeSuffix("Country", attr.type)) {
        country=attr.name;
        if (!TextUtils.isEmpty(attr.code)) countryCode=attr.code;
      } else if (matchesTypeSuffix("BusinessArea", attr.type) ) {
        // Business areas build up in the list, while the bounding area and the building keep only
        // the last one seen; a component without a category gets category id 0 and an empty
        // category name.
        WzPlace area=new WzPlace(attr.id, attr.name, attr.category==null?0:attr.category.id, attr.category==null?"": attr.category.name,attr.type);
        businessAreas.add(area);
      } else if (matchesTypeSuffix("BoundingArea", attr.type)) {
        boundingArea=new WzPlace(attr.id, attr.name, attr.category==null?0:attr.category.id, attr.category==null?"": attr.category.name,attr.type);
      } else if (matchesTypeSuffix("Floor", attr.type)) {
        floor = attr.name;
      } else if (matchesTypeSuffix("Room", attr.type)) {
        room = attr.name;
      }else if (matchesTypeSuffix("Building", attr.type)) {
        building = new WzPlace(attr.id, attr.name, attr.category == null ? 0 : attr.category.id, attr.category == null ? "" : attr.category.name,attr.type);
      }
    }
  }

  /**
   * Lists the filled address levels from country down to house number, each as a bare
   * type-and-name attribute, so codes and ids are not carried into the output.
   */
  private List<PlaceAttribute> toContextList() {
    List<PlaceAttribute> contexts = new ArrayList<>();
    if (!TextUtils.isEmpty(country)) contexts.add(new PlaceAttribute("Country", country));
    if (!TextUtils.isEmpty(province)) contexts.add(new PlaceAttribute("Province", province));
    if (!TextUtils.isEmpty(city)) contexts.add(new PlaceAttribute("City", city));
    if (!TextUtils.isEmpty(district)) contexts.add(new PlaceAttribute("District", district));
    if (!TextUtils.isEmpty(township)) contexts.add(new PlaceAttribute("Township", township));
    if (!TextUtils.isEmpty(road)) contexts.add(new PlaceAttribute("Road", road));
    if (!TextUtils.isEmpty(houseNumber)) contexts.add(new PlaceAttribute("HouseNumber", houseNumber));
    return contexts;
  }

  @Override
  public StringBuilder appendTo(StringBuilder b) {
    b.append("{")
            .append("\"name\":\"").append(JsonUtils.escape(name)).append("\"");
    if (!TextUtils.isEmpty(description)) b.append(",\"description\":\"").append(JsonUtils.escape(description)).append("\"");

    List<PlaceAttribute> contexts = toContextList();
    // With no filled levels the context key is left out rather than written as an empty array.
    if (!contexts.isEmpty()) {
      b.append(",\"context\":[");
      JsonArrayWriter.appendItems(contexts, b);
      b.append(']');
    }
    b.append("}");
    return b;
  }
}
