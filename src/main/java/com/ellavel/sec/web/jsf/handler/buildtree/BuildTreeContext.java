package com.ellavel.sec.web.jsf.handler.buildtree;

import com.ellavel.common.web.jsf.shared.JSFHelper;
import com.ellavel.sec.web.jsf.handler.JSFSecurityHandler;
import com.ellavel.sec.web.jsf.handler.config.JSFSecurityHandlerConfig;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 
 * This class is invoked during the tree construction phase to generate an XML
 * file containing the page's tree.<br>The tree file is utilized for developing
 * a tree regardless of whether the page is secured or not.
 * 
 * 
 */
public class BuildTreeContext implements Serializable {

	private static final long serialVersionUID = 1L;

	// The base folder path of where the tree files will be located
	private String baseFolderPath;

	// The mapping for the webPageTypeCode to avoid creating it many times
	private String webPageTypeCode;

	// The mapping for the facetTypeCode to avoid creating it many times
	private String facetTypeCode;

	// The mapping for the componentsTypeNamesMappingsMap to avoid creating it
	// many times
	private Map<String, Long> componentsTypeNamesMappingsMap;

	/**
	 * Creates the XML file corresponding to the current request's page.
	 */
	public BuildTreeContext() {

		// Initialize the instance properties from the security handler
		// configuration
		JSFSecurityHandlerConfig jsfSecurityHandlerConfig = JSFSecurityHandler
				.getInstance().getConfig();
		// Backslashes become forward slashes so the base path joins cleanly with the "/"-separated
		// pieces built in createFile. For example, C:\app\trees becomes C:/app/trees.
		baseFolderPath = JSFHelper.getRealPath(
				jsfSecurityHandlerConfig.getTreesFolder()).replaceAll("\\\\", "/");
		// String concatenation turns a null code into the text "null" instead of failing.
		webPageTypeCode = "" + jsfSecurityHandlerConfig
				.getWebPageTypeCode();
		facetTypeCode = "" + jsfSecurityHandlerConfig
				.getFacetTypeCode();
		componentsTypeNamesMappingsMap = jsfSecurityHandlerConfig
				.getComponentsTypeNamesMappingsMap();

		// Build the tree
		ComponentElement root = createRootElement();
		buildTree(root, JSFHelper.getView(), JSFHelper.getContext());

		// Generate the XML file
		writeDocument(root);
	}

	/*
	 * This method is a recursive method to iterate on all view components and
	 * construct the tree corresponding to them
	 */
	private void buildTree(ComponentElement parentElement,
			UIComponent component, FacesContext context) {
		// Facets are added to the parent before its children, so facet elements come before child
		// elements in the written tree.
		handleFacets(parentElement, component, context);
		handleComponents(parentElement, component, context);
	}

	/*
	 * This method is an auxiliary method for handling facets.
	 */
	private void handleFacets(ComponentElement parentElement,
			UIComponent component, FacesContext context) {
		Map<String, UIComponent> facets = component.getFacets();
		String cid = component.getClientId(context);
		for (Iterator<Map.Entry<String, UIComponent>> keyValuePairs = facets
				.entrySet().iterator(); keyValuePairs.hasNext();) {
			Map.Entry<String, UIComponent> entry = keyValuePairs.next();
			String key = entry.getKey().toString();

			// A facet gets a synthetic client id made of the owner's client id, ":" and the facet
			// name, e.g. form1:header.
			ComponentElement facetElement = createFacetElement(
					cid + ":" + key, key);

			UIComponent uIComponent = entry.getValue();
			ComponentElement element = createElement(uIComponent, context);
			buildTree(element, uIComponent, context);

			facetElement.addComponent(element);
			parentElement.addComponent(facetElement);
		}
	}

	/*
	 * This method is an auxiliary method for handling components.
	 */
	private void handleComponents(ComponentElement parentElement,
			UIComponent component, FacesContext context) {
		List<UIComponent> components = component.getChildren();
		for (UIComponent uIComponent : components) {
			ComponentElement element = createElement(uIComponent, context);
			parentElement.addComponent(element);

			buildTree(element, uIComponent, context);
		}
	}

	/*
	 * This method is an auxiliary method to create the root element
	 */
	private ComponentElement createRootElement() {
		ComponentElement root = new ComponentElement();
		String viewId = JSFHelper.getViewId();
		root.setCid(viewId);
		// The root id is the last path segment of the view id, e.g. /pages/emp/list.jsp gives
		// list.jsp.
		root.setId(viewId.substring(viewId.lastIndexOf("/") + 1,
				viewId.length()));
		root.setTypeName("WebPage");
		root.setTypeCode(webPageTypeCode);
		return root;
	}

	/*
	 * This method is an auxiliary method to create the component element which
	 * is used to represent a component in the view
	 */
	private ComponentElement createElement(UIComponent component,
			FacesContext context) {
		ComponentElement element = new ComponentElement();
		fillElement(element, component, context);
		return element;
	}

	/*
	 * This method is an auxiliary method to fill the component element which is
	 * used to represent a component in the view
	 */
	private void fillElement(ComponentElement element, UIComponent component,
			FacesContext context) {
		element.setCid(component.getClientId(context));
		element.setId(component.getId());
		String typeName = component.getClass().getName();
		element.setTypeName(typeName);
		// Component classes missing from the mapping are written with the type code "null",
		// because string concatenation turns a null into that text.
		element.setTypeCode("" + componentsTypeNamesMappingsMap
				.get(typeName));
	}

	/*
	 * This method is an auxiliary method to create the facet element which is
	 * used to represent a facet in the view
	 */
	private ComponentElement createFacetElement(String cid, String id) {
		ComponentElement element = new ComponentElement();
		element.setCid(cid);
		element.setId(id);
		element.setTypeName("Facet");
		element.setTypeCode(facetTypeCode);
		return element;
	}

	/*
	 * This method generates the XML tree file
	 */
	private void writeDocument(ComponentElement root) {
		Serializer serializer = new Persister();
		try {
			serializer.write(root, createFile(JSFHelper.getViewId()));
		} catch (Exception e) {
			// Write failures are only printed. The constructor still completes and no exception
			// reaches the caller.
			e.printStackTrace();
		}
	}

	/*
	 * This method is called to create the folders complex (if and where
	 * necessary) as well as the tree file
	 */
	private File createFile(String viewId) throws IOException {
		// The view id must contain a "/". For /pages/emp/list.jsp the folders pages and then
		// pages/emp are created one level at a time, since mkdir creates only the last directory
		// of a path.
		String folderPath = viewId.substring(0, viewId.lastIndexOf("/"));
		File folder = null;
		String subFolder = baseFolderPath;
		StringTokenizer st = new StringTokenizer(folderPath, "/");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			subFolder += "/" + token;
			folder = new File(subFolder);
			if (!folder.exists()) {
				folder.mkdir();
			}
		}

		// The view id is appended unchanged, so /pages/emp/list.jsp is written to the base folder
		// followed by /pages/emp/list.jsp.xml. The view id's leading "/" supplies the separator.
		String fileName = viewId + ".xml";
		File file = new File(baseFolderPath + fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}
}
