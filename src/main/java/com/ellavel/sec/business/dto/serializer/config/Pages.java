package com.ellavel.sec.business.dto.serializer.config;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Model class for a list of pages, each a Dev Object and its related business Object.
 */
@Root
public class Pages {

    @ElementList(inline = true, required = false)
    private List<Page> pages = new ArrayList<Page>();

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public List<Page> getPages() {
        return pages;
    }
}
