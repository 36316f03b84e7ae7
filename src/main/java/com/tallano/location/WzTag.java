package com.tallano.location;

import com.tallano.location.toolkit.json.JsonObject;

/**
 * WzTag类
 */
public final class WzTag {

    private String id;
    private String name;
    
    public WzTag() {
        
    }
    
    public WzTag(JsonObject json) {
        id = json.getString("id");
        name = json.getString("name");
    }
    
    public WzTag( String id, String name) {
        this.id = id;
        this.name = name;
    }
    
    /**
     * get 方法
     * @return id
     */
    public String getId() {
        return this.id;
    }
    
    /**
     * get 方法
     * @return name
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * 共有方法, 实现 toString
     * @return 包含 id 与 name 的字符串
     */
    @Override
    public String toString() {
        return "id=" + id + "; name=" + name;
    }
    
}
