/*
 * Describes one installed app and writes it as JSON, including only the text fields that are
 * non-empty and the numbers that are non-zero.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import com.tallano.location.toolkit.json.JsonUtils;

public class AppInfo  implements JsonWritable {
    public String name="";
    public String packageName="";
    public String version;
    public long flag=0;
    public long installTime=0;
    public long updateTime=0;

    public AppInfo(){
    }

  @Override
  public StringBuilder appendTo(StringBuilder b) {
    b.append("{");
    // Marks where the keys begin so the leading comma can be found below; with packageName empty
    // and version "1.2" the keys start as ,"version":"1.2" until that comma goes, and with every
    // field empty the result is {}.
    int start = b.length();
    if (!TextUtils.isEmpty(packageName)) b.append("\"packageName\":\"").append(JsonUtils.escape(packageName)).append("\"");
    if(!TextUtils.isEmpty(version)) b.append(",\"version\":\"").append(JsonUtils.escape(version)).append("\"");
    if(!TextUtils.isEmpty(name)) b.append(",\"name\":\"").append(JsonUtils.escape(name)).append("\"");
    if(flag!=0) b.append(",\"flag\":").append(flag);
    if(installTime!=0) b.append(",\"installTime\":").append(installTime);
    if (updateTime!=0) b.append(",\"updateTime\":").append(updateTime);
    // Without a packageName the first key written carries a comma that nothing precedes.
    if (b.length() > start && b.charAt(start) == ',') b.deleteCharAt(start);
    b.append("}");
    return b;
  }
}
