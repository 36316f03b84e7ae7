/*
 * Reads a place from JSON and writes it back out. The type falls back from "type" to "@type". The
 * category comes from "category", then from the first entry of "categories", and is dropped when
 * neither gives a non-zero id.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import com.tallano.location.toolkit.json.JsonArray;
import com.tallano.location.toolkit.json.JsonObject;
import com.tallano.location.toolkit.json.JsonUtils;

public class Place implements JsonWritable {
    public String type;
    public String id;
    public String name;
    public String code;
    public PlaceCategory category;

    public Place(final JsonObject jsonObject) {
        if (null != jsonObject) {
            this.type = jsonObject.getString("type");
            if (TextUtils.isEmpty(this.type)) {
                this.type = jsonObject.getString("@type");
            }

            this.category = new PlaceCategory(jsonObject.getObject("category"));
            // An id of 0 is taken as no category, so the "categories" array is tried next.
            if (this.category.id == 0) {
                JsonArray array = jsonObject.getArray("categories");
                if (null != array && array.size() > 0) {
                    // The first array element is cast to JsonObject, so a non-object entry throws
                    // out of the constructor.
                    this.category = new PlaceCategory((JsonObject) array.get(0));
                }
            }
            if (this.category.id == 0) {
                this.category = null;
            }

            this.name = jsonObject.getString("name");
            this.code = jsonObject.getString("code");
            this.id = jsonObject.getString("id");
        }
    }

    @Override
    public StringBuilder appendTo(StringBuilder sb) {
        sb.append("{");
        // "type" is always written, even when empty; id, name, category and code are written only
        // when present.
        sb.append("\"type\":\"").append(JsonUtils.escape(type)).append("\"");
        if (!TextUtils.isEmpty(this.id)) {
            sb.append(",\"id\":\"").append(JsonUtils.escape(this.id)).append("\"");
        }
        if (!TextUtils.isEmpty(this.name)) {
            sb.append(",\"name\":\"").append(JsonUtils.escape(this.name)).append("\"");
        }
        if (null != this.category) {
            sb.append(",\"category\":");
            this.category.appendTo(sb);
        }
        if (!TextUtils.isEmpty(this.code)) {
            sb.append(",\"code\":\"").append(JsonUtils.escape(this.code)).append("\"");
        }
        sb.append("}");
        return sb;
    }
}
