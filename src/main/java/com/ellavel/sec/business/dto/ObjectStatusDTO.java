/*
 * Tree node for one item, holding its code, name, type and whether it is granted. Nodes nest
 * through the children list, which can hold further ObjectStatusDTO instances to any depth.
 */
package com.ellavel.sec.business.dto;

import java.io.Serializable;
import java.util.List;

public class ObjectStatusDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long code;
    private String name;
    private boolean granted;
    private Long objType;
    /**
     * Neither constructor sets this field, so it stays null until setChildren stores the caller's
     * list.
     */
    private List<ObjectStatusDTO> children;
    
    /**
     * Leaves granted false and every other field null until the setters are called.
     */
    public ObjectStatusDTO() {
	
    }
    
    public ObjectStatusDTO(Long code, String name, boolean granted, Long objType) {
	this.code = code;
	this.name = name;
	this.granted = granted;
	this.objType = objType;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public Long getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setObjType(Long objType) {
        this.objType = objType;
    }

    public Long getObjType() {
        return objType;
    }

    public void setChildren(List<ObjectStatusDTO> children) {
        this.children = children;
    }

    public List<ObjectStatusDTO> getChildren() {
        return children;
    }
}
