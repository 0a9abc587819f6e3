/*
 * Adapts a module menu item to the MyFaces tree2 TreeNode contract and works out the link each
 * item targets. The URL decides the target. A value starting with the NoTarget prefix marks an
 * item with no navigable view. A leading slash is a view id that gets converted to a URL. A
 * leading "#{" is evaluated as an expression. When there is no URL, the id of the linked business
 * object's dev object is used.
 */
package com.ellavel.sec.web.jsf.dto;

import com.ellavel.common.web.jsf.shared.JSFHelper;
import com.ellavel.sec.business.bo.shared.BOUtils;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.ModuleMenuItem;

import java.util.List;

import org.apache.myfaces.custom.tree2.TreeNode;

public class ModuleMenuItemDTO extends ModuleMenuItem implements TreeNode

{

    private static final long serialVersionUID = 1L;
    
    private String NOTARGET = "NoTarget,";

	/**
	 * An item is a leaf only when its sub-item list is null; an empty list is a branch with zero
	 * children.
	 */
	public boolean isLeaf()
	{
		return super.getSubModuleMenuItems() == null;
	}

	public List getChildren()
	{
		return super.getSubModuleMenuItems();
	}

	public String getType()
	{
		return "TreeNode";
	}

	public String getDescription()
	{
		return super.getName();
	}

	public String getIdentifier()
	{
		return BOUtils.generateNodeIdentifier(this);
	}

	public int getChildCount()
	{

		List subModuleMenuItems = super.getSubModuleMenuItems();

		return subModuleMenuItems == null ? 0 : subModuleMenuItems.size();
	}

	public boolean isHasViewId()
	{

        String url = this.getUrl();

        if(url != null)
        {
            return !url.startsWith(this.NOTARGET);
        }

        // With no URL, the item has a view only if it points at a business object.
        return (this.getBsnObject() != null);
	}

	public String getViewId()
	{
        String url = this.getUrl();
        if(url == null)
        {
            BsnObject bsnObject = this.getBsnObject();
            if(bsnObject == null)
            {
                url = "";
            }
            else
            {
                // For example, a dev object id of "pages/a.jsp" becomes "/pages/a.jsp" and then
                // goes through viewIdToUrl.
                url = bsnObject.getDevObject().getId();
                if(!url.startsWith("/"))
                {
                    url = "/" + url;
                }
            }
        }

        if(url.startsWith("/"))
        {
            return JSFHelper.viewIdToUrl(url);
        }
        else if(url.startsWith("#{"))
        {
            try {
                return (String) JSFHelper.getValueByExp(url);
            } catch(Throwable t) {
                t.printStackTrace();
            }

            return "";
        }

        return url;
	}

    public boolean isHasNoTarget()
    {
        String url = this.getUrl();

        if(url == null)
        {
            return false;
        }

        return url.startsWith(this.NOTARGET);
    }

    public String getNoTargetUrl()
    {
        String url = this.getUrl();

        if(url == null)
        {
            return "";
        }

        // Drops as many leading characters as the prefix has, so "NoTarget,/a.jsp" becomes
        // "/a.jsp" before the same conversion that getViewId uses.
        url = url.substring(this.NOTARGET.length());

        if(url.startsWith("/"))
        {
            return JSFHelper.viewIdToUrl(url);
        }
        else if(url.startsWith("#{"))
        {
            try {
                return (String) JSFHelper.getValueByExp(url);
            } catch(Throwable t) {
                t.printStackTrace();
            }

            return "";
        }

        return url;
    }

	/**
	 * The tree state is computed from the item itself, so values passed to these setters are
	 * ignored.
	 */
	public void setLeaf(boolean b)
	{
	}

	public void setType(String string)
	{
	}

	public void setDescription(String string)
	{
	}

	public void setIdentifier(String string)
	{
	}
}
