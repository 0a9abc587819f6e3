/*
 * Maps one view id to a dev object name and a business object name. It is read and written through
 * Simple XML, which binds each field to an XML attribute of the same name.
 */
package com.ellavel.sec.business.dto.serializer.config;

import org.simpleframework.xml.Attribute;

/**
 * Model class for a Dev Object and its related business Object.
 */
public class Page {
    
    /**
     * Each field is annotated directly, so the XML binding goes through the field and not through
     * the setters.
     */
    @Attribute
    private String viewId;
    @Attribute
    private String devObject;
    @Attribute
    private String bsnObject;
    
    /**
     * The empty constructor lets an instance be built first and have its fields filled afterwards,
     * either by the XML binding or by the setters.
     */
    public Page() {
        super();
    }
    
    public Page(String viewId, String devObject, String bsnObject) {
        this.viewId = viewId;
        this.devObject = devObject;
        this.bsnObject = bsnObject;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getViewId() {
        return viewId;
    }

    public void setDevObject(String devObject) {
        this.devObject = devObject;
    }

    public String getDevObject() {
        return devObject;
    }

    public void setBsnObject(String bsnObject) {
        this.bsnObject = bsnObject;
    }

    public String getBsnObject() {
        return bsnObject;
    }
}
