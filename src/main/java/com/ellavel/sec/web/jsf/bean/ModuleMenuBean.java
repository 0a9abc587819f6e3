/*
 * Backs a module menu tree. The root node of the menu items granted to the logged-in user's group
 * in the engine's current module is built lazily and cached in this bean. When a tree component is
 * bound, its root path is expanded as soon as the root is built. isEnabled shows the menu only
 * when the configured flag is set and a user is logged in.
 */
package com.ellavel.sec.web.jsf.bean;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.web.jsf.shared.JSFHelper;
import com.ellavel.sec.engine.SecurityEngine;
import com.ellavel.sec.engine.SecurityUtils;
import com.ellavel.sec.engine.dto.UserGroupDTO;
import com.ellavel.sec.web.jsf.client.UserRevokedFunctionClient;
import com.ellavel.sec.web.jsf.dto.ModuleMenuItemDTO;

import org.apache.myfaces.custom.tree2.HtmlTree;

public class ModuleMenuBean extends SecBean {

	private static final long serialVersionUID = 1L;

	private static final String BEAN_NAME = "ModuleMenu";

	private static final SecurityEngine securityEngine = SecurityUtils
			.getEngine();

	private boolean enabled;

	private String target;

	/**
	 * Transient, so the component binding is not serialized with the bean. After deserialization
	 * it is null until the page binds it again.
	 */
	private transient HtmlTree tree;

	private ModuleMenuItemDTO rootNode;

	public static ModuleMenuBean getInstance() {
		return (ModuleMenuBean) JSFHelper.getValue(BEAN_NAME);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		// Both must hold. An enabled menu still reports false while no one is logged in.
		return enabled && securityEngine.isLoggedIn();
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTarget() {
		return target;
	}

	public void setTree(HtmlTree tree) {
		this.tree = tree;
	}

	public HtmlTree getTree() {
		return tree;
	}

	public void setRootNode(ModuleMenuItemDTO rootNode) {
		this.rootNode = rootNode;
	}

	public ModuleMenuItemDTO getRootNode() {
		// Built once per bean. It stays null, and is retried on the next read, when there is no
		// user group, no module code, or a DAOException.
		if (rootNode == null) {
			UserGroupDTO userGroup = LoginBean.getInstance().getUserGroup();
			if (userGroup != null) {
			    Long moduleCode = SecurityUtils.getEngine()
                                               .getModuleCode();
			    if(moduleCode!=null){
				try {
					// The group code and user code come from the Login bean's user group. The
					// module code is read again from the engine rather than reusing the checked
					// local variable.
					rootNode = UserRevokedFunctionClient.getInstance()
                                                            .getGrantedMainMenuItemsTree(
                                                                                         userGroup
                                                                                                  .getGroupCode(),
                                                                                         userGroup
                                                                                                  .getUserCode(),
							                                                             SecurityUtils
							                                                                          .getEngine()
							                                                                          .getModuleCode());
				   if(tree!=null){
				      // Opens the root node in the bound tree, using the identifier of the node
				      // that was just loaded.
				      tree.expandPath(new String[]{rootNode.getIdentifier()});
				   }
				} catch (DAOException e) {
					// The failure is only printed, and the method goes on to return null.
					e.printStackTrace();
				}
			 }
			}
		}

		return rootNode;

	}

	
}
