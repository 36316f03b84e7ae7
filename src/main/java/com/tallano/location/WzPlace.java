package com.tallano.location;

import com.tallano.location.toolkit.json.JsonObject;

/**
 * 位置类. 用于表示一个位置所在地点
 */
public final class WzPlace {

    private String id = "";
    private String name = "";
    private int categoryId = 0;
    private String categoryName = "";
    private String type = "";
    
    /**
     * 构造方法
     */
    public WzPlace() {
        
    }
    
    public WzPlace(JsonObject json){
        
        try {
            this.id = json.getString("id");
            this.name = json.getString("name");
            this.categoryName = json.getString("categoryName");
            this.type = json.getString("type");
            
            this.categoryId = json.getInt("categoryId", 0);
        } catch (Throwable e) {
        }
        
    }
    
    /**
     * 构造方法，用于实例化一个 WzPlace，设置相关属性
     * @param id                    地点 id
     * @param name                  地点名称
     * @param categoryId         地点 categoryId
     * @param categoryName       地点 categoryName
     * @param type                  地点 type
     */
    public WzPlace( String id, String name ,int categoryId, String categoryName, String type) {
        this.id = id;
        this.name = name;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.type = type;
    }
    
    /**
     * 获取地点 id
     * @return 地点 id
     */
    public String getId() {
        return this.id;
    }
    
    /**
     * 获取地点名称
     * @return 地点名称
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * 获取地点 categoryId
     * @return 地点 categoryId
     */
    public int getCategoryId() {
        return this.categoryId;
    }
    
    /**
     * 获取地点 categoryName
     * @return 地点 categoryName
     */
    public String getCategoryName() {
        return this.categoryName;
    }
    
    /**
     * 获取 place 的 type
     * @return 地点 type
     */
    public String getType() {
        return this.type;
    }
    
}
