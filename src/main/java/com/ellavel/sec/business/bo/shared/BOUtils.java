package com.ellavel.sec.business.bo.shared;

import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.entity.shared.TreeNodeEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

/**
 * Collection of static methods that can be used to manipulate data in business
 * object classes.
 * 
 */
public final class BOUtils {
	
	/**
	 * Private constructor to prevent instantiation.
	 */
	private BOUtils () {
	}
	
	/**
	 * Returns a TreeNodeEntity object whose Code field is <code>entityCode</code>.
	 * Other entity objects sub hierarchy is also initialised.
	 * @param entitiesList: list of TreeNodeEntity objects.
	 * @param entityCode: Code of required TreeNodeEntity
	 * @return a TreeNodeEntity object whose Code field is <code>entityCode</code> or
	 * <code>null</code> if not found.
	 */
	public static <T extends TreeNodeEntity> TreeNodeEntity getEntityTree(
			List<T> entitiesList, Long entityCode) {
		// Only the first node whose code matches is used. It is removed from the caller's list,
		// and so are all its descendants, so the list is changed even though a node is returned.
		for (int i = 0;i < entitiesList.size();i++) {
			TreeNodeEntity node = entitiesList.get(i);
			if (SharedUtils.equalsObjects(node.getCode(), entityCode)) {
				entitiesList.remove(i);
				buildEntitySubTree(node, entitiesList);
				return node;
			}
		}
		return null;
	}
	
	/**
	 * Build whole system modules tree. All modules with parent module code excluded 
	 * from list are initialised with their sub hierarchy.
	 * @param nodesList: tree nodes list
	 * @param parentNodeCode: root parent code
	 * @return system modules hierarchy
	 */
	public static <T extends TreeNodeEntity> List<T> buildEntitiesTree(List<T> nodesList, Long parentNodeCode) {
		List<T> nodesTree = new ArrayList<T>();
		// The index goes back to 0 after each match because the recursive call removes entries at
		// any position. Earlier indexes shift, and the scan must start over.
		for (int i = 0;i < nodesList.size();) {
			T node = nodesList.get(i);
			if (SharedUtils.equalsObjects(node.getParentCode(), parentNodeCode)) {
				nodesList.remove(i);
				buildEntitySubTree(node, nodesList);
				// Roots are added in the order they are found, not in their original list order.
				nodesTree.add(node);
				i = 0;
			} else {
				i++;
			}
		}
		return nodesTree;
	}
	
	/**
	 * Returns a TreeNodeEntity object whose Code field is <code>entityCode</code>.
	 * Other entity objects parents hierarchy is also initialised.
	 * @param entitiesList: list of TreeNodeEntity objects.
	 * @param entityCode: Code of required TreeNodeEntity
	 * @return a TreeNodeEntity object whose Code field is <code>entityCode</code> or
	 * <code>null</code> if not found.
	 */
	public static <T extends TreeNodeEntity> TreeNodeEntity getEntityParentsTree(
			List<T> entitiesList, Long entityCode) {
		for (int i = 0;i < entitiesList.size();i++) {
			TreeNodeEntity node = entitiesList.get(i);
			if (SharedUtils.equalsObjects(node.getCode(), entityCode)) {
				entitiesList.remove(i);
				buildEntityParentsSubTree(node, entitiesList);
				return node;
			}
		}
		return null;
	}
	
	/**
	 * Initialises sub hierarchy nodes of parent's node from nodes list. Removes sub
	 * hierarchy nodes.
	 * @param parentNode: Parent node to initiate sub hierarchy.
	 * @param nodesList: TreeNodeEntity objects list. Sub hierarchy nodes are 
	 * removed from list.
	 */
	private static <T extends TreeNodeEntity> void buildEntitySubTree(
			TreeNodeEntity parentNode, List<T> nodesList) {
		// The scan restarts from 0 after each child because the recursion removes grandchildren
		// from anywhere in the list. The sub node list is created lazily, so leaves keep a null
		// sub node list.
		for (int i = 0;i < nodesList.size();) {
			T node = nodesList.get(i);
			if (SharedUtils.equalsObjects(node.getParentCode(), parentNode.getCode())) {
				if (parentNode.getSubNodes() == null) {
					parentNode.setSubNodes(new ArrayList<TreeNodeEntity>());
				}
				node.setParentNode(parentNode);
				parentNode.getSubNodes().add(node);
				nodesList.remove(i);
				buildEntitySubTree(node, nodesList);
				i = 0;
			} else {
				i++;
			}
		}
	}
	
	private static <T extends TreeNodeEntity> void buildEntityParentsSubTree(
			TreeNodeEntity leafNode, List<T> nodesList) {
		// This climbs from the leaf to the root and links each node only to its parent. Ancestors
		// get no sub node lists. After a match, i is not incremented because the removal shifts
		// the next entry into slot i.
		for (int i = 0;i < nodesList.size();) {
			T node = nodesList.get(i);
			if (SharedUtils.equalsObjects(node.getCode(), leafNode.getParentCode())) {
				leafNode.setParentNode(node);
				nodesList.remove(i);
				buildEntityParentsSubTree(node, nodesList);
			} else {
				i++;
			}
		}
	}
	
	/**
	 * This parses a dotted path of positive codes, so "3.17.42" gives [3, 17, 42]. A null or blank
	 * input returns null. StringTokenizer skips empty tokens, so "3..17" gives [3, 17].
	 */
	public static Long[] validateTreePath(String treePathString, String invalidTreePathMsg) {
		treePathString = StringUtils.trimToNull(treePathString);
		if (treePathString == null) {
			return null;
		}
		
		List<Long> treePath = new ArrayList<Long>();
		
		StringTokenizer st = new StringTokenizer(treePathString, ".");
		while (st.hasMoreTokens()) {
			Long treeCode = null;
			try {
				treeCode = Long.parseLong(st.nextToken());
				treePath.add(treeCode);
			} catch (NumberFormatException e) {
				// invalidTreePathMsg is used as a format string, and the whole trimmed path is
				// passed as its argument.
				throw new ConfigException(String.format(invalidTreePathMsg, treePathString));
			}
			
			// Zero and negative codes are rejected with the same message as text that is not a
			// number.
			if (treeCode <= 0) {
				throw new ConfigException(String.format(invalidTreePathMsg, treePathString));
			}
		}
		return treePath.toArray(new Long[0]);
	}
	
	/**
	 * Get the selected node using the treePath
	 * @param <T>
	 * @param nodes
	 * @param treePath
	 * @return returns the selected node in the last path element, or null if not found
	 */
	public static <T extends TreeNodeEntity> T getTreeNodeForPath(List<T> nodes, Long[] treePath) {
		T node = null;
		// Each path element is looked up among the sub nodes of the previous match. For [3, 17],
		// node 17 is found under root 3. An empty path returns null.
		for (int i = 0; i < treePath.length; i++) {
			if (nodes == null) {
				return null; // tree path includes fictive nodes
			}
			
			Long treeCode = treePath[i];
			node = null;
			for (T nd : nodes) {
				if (SharedUtils.equalsObjects(nd.getCode(), treeCode)) {
					node = nd;
					break;
				}
			}
			if (node == null) {
				return null;
			}
			
			nodes = (List<T>) node.getSubNodes();
		}
		return node;
	}
	
	/**
	 * Sort tree nodes list using the given comparator
	 * @param treeList
	 * @param comparator
	 */
	public static void sortTree(List<TreeNodeEntity> treeList, Comparator<TreeNodeEntity> comparator) {
		// Children are sorted before their own list. Each level is sorted separately, so nodes
		// only move among their siblings.
		for (TreeNodeEntity node : treeList) {
			List<TreeNodeEntity> sub = node.getSubNodes();
			if (sub != null && sub.size() != 0) {
				sortTree(sub, comparator);
			}
		}
		
		Collections.sort(treeList, comparator);
	}
	
	/**
	 * Generate unique tree node identifier.
	 * @param node tree entity node object
	 * @return unique identifier of tree entity node object
	 */
	public static String generateNodeIdentifier(TreeNodeEntity node) {
		// Every root gets "0", and a child adds its index in its parent's sub nodes. The third
		// child of a root's second child is "0:1:2". Identifiers are therefore unique only within
		// one root's tree.
		TreeNodeEntity parent = node.getParentNode();
		if (parent == null) {
			// root node
			return "0";
		}
		String parentId = generateNodeIdentifier(parent);
		return String.format("%s:%s",  parentId, getNodeIndex(parent.getSubNodes(), node));
	}
	
	/**
	 * 
	 * @param nodes list of nodes
	 * @param node TreeNodeEntity object
	 * @return index of TreeNodeEntity object in nodes list
	 */
	private static int getNodeIndex(List<TreeNodeEntity> nodes, TreeNodeEntity node) {
		for (int i = 0; i != nodes.size(); i++) {
			// This compares by identity, so an equal copy of a node is not found and gives -1.
			if (nodes.get(i) == node) {
				return i;
			}
		}
		return -1;
	}
	
}
