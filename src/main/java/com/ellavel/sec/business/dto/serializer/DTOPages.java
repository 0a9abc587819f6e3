/*
 * Gathers, in one mutable holder, the sets of page mappings and the script lists produced while
 * comparing and serializing pages. The four Pages fields and the four script lists start as fresh
 * empty objects, so a new instance can be filled through its getters without a null check.
 * resultPages alone starts null. Every setter swaps in the caller's object by reference, so later
 * changes by either side are seen by both.
 */
package com.ellavel.sec.business.dto.serializer;

import com.ellavel.sec.business.dto.serializer.config.Pages;

import java.util.ArrayList;
import java.util.List;

/** Holder for the old, new, deleted and result Pages
 * and the generated scripts lists.
 */
@SuppressWarnings("rawtypes")
public class DTOPages {
    
    /** old pages */
    private Pages oldPages = new Pages();
    /** pages that have items to add */ 
    private Pages pagesHasItemsToAdd = new Pages();
    /** new pages */
    private Pages newPages = new Pages();
    /** deleted pages */
    private Pages deletedObjects = new Pages();
    /** generated scripts for dev objects */
    private List devObjScriptGenerated = new ArrayList();
    /** generated scripts for business objects */
    private List bsnObjScriptGenerated = new ArrayList();
    /** generated undo scripts for dev objects */
    private List undoDevObjScriptGenerated = new ArrayList();
    /** generated undo scripts for business objects */
    private List undoBsnObjScriptGenerated = new ArrayList();
    
    /**
     * Has no initializer, unlike the other Pages fields, so getResultPages returns null until
     * setResultPages is called.
     */
    private Pages resultPages;

    /**
     * Stores the argument as oldPages, replacing the empty default. Passing null here leaves
     * getOldPages returning null.
     */
    public void setOldPages(Pages pagesToUpdate) {
        this.oldPages = pagesToUpdate;
    }

    public Pages getOldPages() {
        return oldPages;
    }

    public void setPagesHasItemsToAdd(Pages pagesHasItemsToAdd) {
        this.pagesHasItemsToAdd = pagesHasItemsToAdd;
    }

    public Pages getPagesHasItemsToAdd() {
        return pagesHasItemsToAdd;
    }

    public void setNewPages(Pages newPages) {
        this.newPages = newPages;
    }

    public Pages getNewPages() {
        return newPages;
    }

    public void setDeletedObjects(Pages deletedObjects) {
        this.deletedObjects = deletedObjects;
    }

    public Pages getDeletedObjects() {
        return deletedObjects;
    }

    /**
     * The script lists are raw Lists, so any element type is accepted and nothing is checked when
     * elements are read back. Each setter replaces the list object itself rather than copying its
     * contents.
     */
    public void setDevObjScriptGenerated(List scriptGenerated) {
        this.devObjScriptGenerated = scriptGenerated;
    }

    public List getDevObjScriptGenerated() {
        return devObjScriptGenerated;
    }

    public void setBsnObjScriptGenerated(List bsnObjScriptGenerated) {
        this.bsnObjScriptGenerated = bsnObjScriptGenerated;
    }

    public List getBsnObjScriptGenerated() {
        return bsnObjScriptGenerated;
    }

    public void setUndoDevObjScriptGenerated(List undoDevObjScriptGenerated) {
        this.undoDevObjScriptGenerated = undoDevObjScriptGenerated;
    }

    public List getUndoDevObjScriptGenerated() {
        return undoDevObjScriptGenerated;
    }

    public void setUndoBsnObjScriptGenerated(List undoBsnObjScriptGenerated) {
        this.undoBsnObjScriptGenerated = undoBsnObjScriptGenerated;
    }

    public List getUndoBsnObjScriptGenerated() {
        return undoBsnObjScriptGenerated;
    }

    public void setResultPages(Pages resultPages) {
        this.resultPages = resultPages;
    }

    public Pages getResultPages() {
        return resultPages;
    }
}
