/*
 * Loads business objects for a dev object, module or parent object and shapes them into trees, and
 * stores new business-object trees. Reads go through the DAO. BOUtils then builds the tree, and
 * fillBsnObjectTree walks it beside the matching dev-object tree, attaching each dev object and
 * its properties. Writes open a transaction, insert the root or the first-level pages, and then
 * recurse through addChildren, so each child takes its parent code from a parent already stored or
 * matched. addPagesTree also returns one Page per first-level node, together with paired INSERT
 * and delete scripts gathered in a DTOPages.
 */
package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.bo.shared.BOUtils;
import com.ellavel.sec.business.bo.shared.DevObjectCodeMatcher;
import com.ellavel.sec.business.dao.BsnObjectDAO;
import com.ellavel.sec.business.dto.serializer.DTOPages;
import com.ellavel.sec.business.dto.serializer.config.Page;
import com.ellavel.sec.business.dto.serializer.config.Pages;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.BsnObjectProperty;
import com.ellavel.sec.business.entity.DevObject;
import com.ellavel.sec.business.shared.ISecCoreConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * @see BaseBO.java
 */
public class BsnObjectBO extends BaseBO
{
    /**
     * Created eagerly when the class loads. With the private constructor, this is the only
     * instance that getInstance hands out.
     */
    private static final BsnObjectBO intsance = new BsnObjectBO();

    private BsnObjectBO() {
        // Passes the DAO class to BaseBO; getDAOObject below narrows the base DAO back to
        // BsnObjectDAO.
        super(BsnObjectDAO.class);
    }

    public static BsnObjectBO getInstance() {
        return intsance;
    }

    public <T extends BsnObject> BsnObject getByPK(Class<T> dtoType, Long objectCode) throws DAOException {
        BsnObjectDAO bsnObjectDAO = getDAOObject();
        return bsnObjectDAO.getByPK(dtoType, objectCode);

    }

    public <B extends BsnObject> List<B> getByDevObject(Class<B> bsnObjectDtoType, DevObject devObject) throws DAOException {

        BsnObjectDAO bsnObjectDAO = getDAOObject();
        List<B> bsnObjectsList = bsnObjectDAO.getByDevObject(bsnObjectDtoType, devObject.getCode());

        // For a page-type dev object the roots are not parentless: the first loaded row that
        // belongs to the page itself supplies the parent code the roots share, and that value
        // seeds buildEntitiesTree. For any other type it stays null. devObject and its type code
        // must be non-null, since both are dereferenced.
        Long parentdevObjectCode = null;
        if (devObject.getObjectTypeCode().equals(ISecCoreConstants.PAGE_TYPE_CODE))
            for (BsnObject bsnObject : bsnObjectsList)
                if (bsnObject.getDevObjectCode().equals(devObject.getCode())) {
                    parentdevObjectCode = bsnObject.getParentCode();
                    break;
                }

        List<B> bsnObjectsTrees = BOUtils.buildEntitiesTree(bsnObjectsList, parentdevObjectCode);

        // Each root is walked beside devObject itself; its children are matched to devObject's sub
        // dev objects by code inside fillBsnObjectTree.
        for (BsnObject bsnObject : bsnObjectsTrees)
            fillBsnObjectTree(bsnObject, devObject);

        return bsnObjectsTrees;
    }

    public <T extends BsnObject> List<T> getObjectsInModule(Class<T> dtoType, Long moduleCode) throws DAOException {
        BsnObjectDAO bsnObjectDAO = getDAOObject();
        return bsnObjectDAO.getObjectsInModule(dtoType, moduleCode);
    }

    public <T extends BsnObject> List<T> getSubObjectsInObject(Class<T> dtoType, Long objectCode) throws DAOException {
        BsnObjectDAO bsnObjectDAO = getDAOObject();
        return bsnObjectDAO.getSubObjectsInObject(dtoType, objectCode);
    }

    /**
     * Inserts the root and then its descendants as one unit. A DAOException or RuntimeException at
     * any depth rolls back every insert made so far and is thrown on.
     */
    public void addTree(BsnObject bsnObject) throws DAOException {

        try {
            openTransaction();

            BsnObjectDAO bsnObjectDAO = getDAOObject();
            bsnObjectDAO.add(bsnObject);
            addChildren(bsnObject);

            closeTransaction(true);

        } catch (DAOException e) {
            closeTransaction(false);
            throw e;
        } catch (RuntimeException e) {
            closeTransaction(false);
            throw e;
        }

    }

    /**
     * Depth first: a node's code is settled, by insert or by lookup, before its own children are
     * visited. Nodes whose dev object is old are inserted only when they have children and no
     * stored match.
     */
    private void addChildren(BsnObject bsnObject)
            throws DAOException {
        BsnObjectDAO bsnObjectDAO = getDAOObject();

        List<BsnObject> subBsnObjects = bsnObject.getSubObjects();
        BsnObject DTO = null;

        if (subBsnObjects != null) {
            for (BsnObject subBsnObject : subBsnObjects) {

                if (subBsnObject != null) {
                    // A node whose dev object is not old is always inserted, with the code its
                    // parent object holds at this point as its parent code.
                    if (subBsnObject.getDevObject() != null && !subBsnObject.getDevObject().isOld()) {
                        subBsnObject.setParentCode(subBsnObject.getParentObject().getCode());
                        bsnObjectDAO.add(subBsnObject);
                    } else {
                        if (subBsnObject.getSubObjects() != null) {
                            // The lookup uses the node's runtime class as the DTO type and matches
                            // on dev object code plus business name; a match only copies the
                            // stored code onto the node.
                            DTO = bsnObjectDAO.getByDevObjectAndBsnName(subBsnObject.getClass(),
                                    subBsnObject.getDevObjectCode(), subBsnObject.getName());
                            if (DTO != null && DTO.getCode() != null) {
                                subBsnObject.setCode(DTO.getCode());
                            } else {
                                subBsnObject.setParentCode(subBsnObject.getParentObject().getCode());
                                bsnObjectDAO.add(subBsnObject);
                            }
                        }
                    }
                    addChildren(subBsnObject);
                }
            }
        }
    }

    /**
     * Same walk as the one-argument addChildren, but each insert also records scripts in pageList.
     * A node with a new dev object gets module-object and business-object insert and undo scripts.
     * A node with an old dev object and no stored match gets only the business-object ones. A node
     * matched to a stored row produces no scripts.
     */
    private void addChildren(BsnObject bsnObject, DTOPages pageList) throws DAOException {
        BsnObjectDAO bsnObjectDAO = getDAOObject();
        List<BsnObject> subBsnObjects = bsnObject.getSubObjects();
        BsnObject DTO = null;

        if (subBsnObjects != null) {
            for (BsnObject subBsnObject : subBsnObjects) {
                if (subBsnObject != null) {
                    if (subBsnObject.getDevObject() != null && !subBsnObject.getDevObject().isOld()) {
                        subBsnObject.setParentCode(subBsnObject.getParentObject().getCode());
                        bsnObjectDAO.add(subBsnObject);
                        generateInsertScript(pageList, subBsnObject);
                        generateUndoScript(pageList, subBsnObject);
                    } else {
                        if (subBsnObject.getSubObjects() != null) {
                            DTO = bsnObjectDAO.getByDevObjectAndBsnName(subBsnObject.getClass(),
                                    subBsnObject.getDevObject().getCode(), subBsnObject.getName());
                            if (DTO != null && DTO.getCode() != null) {
                                subBsnObject.setCode(DTO.getCode());
                            } else {
                                subBsnObject.setParentCode(subBsnObject.getParentObject().getCode());
                                bsnObjectDAO.add(subBsnObject);
                                generateBsnObjScripts(pageList, subBsnObject);
                            }
                        }
                    }
                    addChildren(subBsnObject, pageList);
                }
            }
        }
    }

    public <B extends BsnObject> List<B> getParentObjectsInDevObject(Class<B> bsnObjectDtoType, Long devObjectCode)
            throws DAOException {
        BsnObjectDAO bsnObjectDAO = getDAOObject();
        return bsnObjectDAO.getParentObjectsInDevObject(bsnObjectDtoType, devObjectCode);
    }

    /**
     * Loads every object under objectCode and lets BOUtils.getEntityTree assemble the tree rooted
     * at that code; the result is cast back to BsnObject.
     */
    public <B extends BsnObject> BsnObject getObjectsTreeInParentObject(Class<B> bsnObjectDtoType, Long objectCode)
            throws DAOException {

        BsnObjectDAO bsnObjectDAO = getDAOObject();
        List<B> bsnObjects = bsnObjectDAO.getSubObjectsInObject(bsnObjectDtoType, objectCode);
        return (BsnObject) BOUtils.getEntityTree(bsnObjects, objectCode);
    }

    /**
     * Updates one row in its own transaction; a DAOException rolls it back and is thrown on.
     */
    public void update(BsnObject bsnObject) throws DAOException {
        try {
            openTransaction();

            BsnObjectDAO bsnObjectDAO = getDAOObject();
            bsnObjectDAO.update(bsnObject);

            closeTransaction(true);
        } catch (DAOException e) {
            closeTransaction(false);
            throw e;
        }
    }

    /**
     * Inserts a single row only, without its sub objects; use addTree to store a whole tree.
     */
    public void add(BsnObject bsnObject) throws DAOException {
        try {
            openTransaction();

            BsnObjectDAO bsnObjectDAO = getDAOObject();
            bsnObjectDAO.add(bsnObject);
            closeTransaction(true);
        } catch (DAOException e) {
            closeTransaction(false);
            throw e;
        }
    }

    /**
     * Narrows the base DAO to BsnObjectDAO, the class passed to the constructor.
     */
    @Override
    protected BsnObjectDAO getDAOObject() {
        return (BsnObjectDAO) super.getDAOObject();
    }

    private void fillBsnObjectTree(BsnObject bsnObject, DevObject devObject) throws DAOException {
        BsnObjectPropertyBO bsnObjectPropertyBO = BsnObjectPropertyBO.getInstance();

        // The dev object has to be set before properties load, because getByBsnObject finds each
        // property's definition through bsnObject.getDevObject().getObjectType().
        bsnObject.setDevObject(devObject);

        List<BsnObjectProperty> properties = bsnObjectPropertyBO.getByBsnObject(BsnObjectProperty.class, bsnObject);

        // An empty result leaves whatever properties the node already had.
        if (properties.size() > 0)
            bsnObject.setProperties(properties);

        List<BsnObject> subBsnObjects = bsnObject.getSubObjects();
        List<DevObject> subDevObjects = devObject.getSubObjects();
        // With no sub objects on either side there is nothing to pair, so the walk stops at this
        // node.
        if (subBsnObjects == null || subDevObjects == null)
            return;

        // One matcher serves every child; its code is reset for each child before SharedUtils.find
        // searches the sub dev objects.
        DevObjectCodeMatcher<DevObject> devObjectCodeMatcher = new DevObjectCodeMatcher<DevObject>();
        for (BsnObject subBsnObject : subBsnObjects) {
            if (subBsnObject == null)
                continue;

            devObjectCodeMatcher.setCode(subBsnObject.getDevObjectCode());

            DevObject subDevObject = SharedUtils.find(subDevObjects, devObjectCodeMatcher);
            // A child whose dev object code matches no sub dev object is not filled, and its
            // subtree is not walked.
            if (subDevObject != null)
                fillBsnObjectTree(subBsnObject, subDevObject);
        }
    }

    /**
     * Adds the first-level children of bsnObject as root pages and returns the pages and SQL
     * scripts it collected. On any exception the transaction is rolled back and the exception is
     * thrown on.
     */
    public DTOPages addPagesTree(BsnObject bsnObject) throws DAOException {
        Pages pagesObj = new Pages();
        DTOPages DTO = new DTOPages();
        List<Page> pageList = new ArrayList<Page>();

        try {
            openTransaction();

            // The page list is attached to the result before the walk, because
            // addfirstLevelChildren appends to it through getResultPages().getPages().
            pagesObj.setPages(pageList);
            DTO.setResultPages(pagesObj);

            addfirstLevelChildren(DTO, bsnObject);

            closeTransaction(true);

        } catch (DAOException e) {
            closeTransaction(false);
            throw e;
        } catch (Exception e) {
            closeTransaction(false);
            throw e;
        }
        return DTO;
    }

    /**
     * Unlike addChildren, every child that has a dev object is stored as a root with a null parent
     * code, leaves included. A child without a dev object is skipped together with its subtree. A
     * matched stored row also replaces the node's name with the stored one.
     */
    private void addfirstLevelChildren(DTOPages DTOResult, BsnObject bsnObject)
            throws DAOException {
        BsnObjectDAO bsnObjectDAO = getDAOObject();
        List<BsnObject> subBsnObjects = bsnObject.getSubObjects();
        BsnObject DTO = null;

        if (subBsnObjects != null) {
            for (BsnObject subBsnObject : subBsnObjects) {

                if (subBsnObject != null && subBsnObject.getDevObject() != null) {
                    if (subBsnObject.getDevObject().isOld()) {
                        DTO = bsnObjectDAO.getByDevObjectAndBsnName(subBsnObject.getClass(),
                                subBsnObject.getDevObjectCode(), subBsnObject.getName());
                        if (DTO != null && DTO.getCode() != null) {
                            subBsnObject.setCode(DTO.getCode());
                            subBsnObject.setName(DTO.getName());
                        } else {
                            subBsnObject.setParentCode(null);
                            bsnObjectDAO.add(subBsnObject);
                            generateBsnObjScripts(DTOResult, subBsnObject);

                        }
                    } else {
                        subBsnObject.setParentCode(null);
                        bsnObjectDAO.add(subBsnObject);
                        generateInsertScript(DTOResult, subBsnObject);
                        generateUndoScript(DTOResult, subBsnObject);
                    }

                    // Each first-level node yields one Page, whether it was inserted or matched,
                    // before its descendants are walked.
                    DTOResult.getResultPages().getPages().add(createPage(subBsnObject));

                    addChildren(subBsnObject, DTOResult);

                }
            }
        }

    }

    /**
     * All three values are turned to text and must be non-null, so the node's code must already be
     * settled by the insert or the lookup.
     */
    private Page createPage(BsnObject subBsnObject) {
        return new Page(subBsnObject.getDevObjName().toString(), subBsnObject.getDevObjectCode().toString(),
                subBsnObject.getCode().toString());
    }

    /**
     * Writes one INSERT for the module-object row into the dev script list and one for the
     * business-object row into the business script list of outDTo.
     */
    private void generateInsertScript(DTOPages outDTo, BsnObject subBsnObject) {

        StringBuilder sBuilder = new StringBuilder("");

// MODOBJECT_CODE, MODOBJECT_NAME, MODOBJECT_PROMPT, DATABASE_OBJECT,
// MODOBJECT_PAGE, LEAF_FLAG, TREE_LEVEL,
// FIRST_PARENT, U_DEV, MODOBJTYPE_CODE,
// APPMODULE_CODE, PARENT_MODOBJECT
        sBuilder.append(" INSERT INTO ");
        sBuilder.append(" GN_SEC_MODULE_OBJECTS ");
        sBuilder.append(" (");
        sBuilder.append(
                " MODOBJECT_CODE, MODOBJECT_NAME, MODOBJECT_PROMPT, DATABASE_OBJECT, ");
        sBuilder.append(
                " MODOBJECT_PAGE, LEAF_FLAG, TREE_LEVEL, ");
        sBuilder.append(
                " FIRST_PARENT, U_DEV, MODOBJTYPE_CODE, ");
        sBuilder.append(
                " APPMODULE_CODE, PARENT_MODOBJECT");
        sBuilder.append(" )");
        sBuilder.append(" VALUES ");
        // Numeric values are appended as they stand, so a null one becomes the SQL keyword null.
        // Text columns go through escapeSqlLiteral or sqlText.
        sBuilder.append("(" + subBsnObject.getDevObject().getCode());
        // MODOBJECT_NAME takes the dev object's id and MODOBJECT_PROMPT its default business name.
        // A null here is written as the quoted text 'null', unlike the columns that use sqlText.
        sBuilder.append(",'" + escapeSqlLiteral(subBsnObject.getDevObject().getId()) + "'");
        sBuilder.append(",'" + escapeSqlLiteral(subBsnObject.getDevObject().getDefaultBsnName()) + "'");
        sBuilder.append("," + sqlText(subBsnObject.getDevObject().getDbObjectCode()));//DATABASE_OBJECT,
        sBuilder.append("," + sqlText(subBsnObject.getDevObject().getPage()));
        sBuilder.append("," + subBsnObject.getDevObject().getLeaf());
        sBuilder.append("," + subBsnObject.getDevObject().getTreeLevel());//TREE_LEVEL,
        sBuilder.append("," + subBsnObject.getDevObject().getFirstParentCode());
        sBuilder.append("," + subBsnObject.getDevObject().getUnderDevelopment());//U_DEV
        sBuilder.append("," + subBsnObject.getDevObject().getObjectTypeCode());//MODOBJTYPE_CODE
        sBuilder.append("," + subBsnObject.getDevObject().getModuleCode());
        sBuilder.append("," + subBsnObject.getDevObject().getParentCode());

        sBuilder.append(");");
        outDTo.getDevObjScriptGenerated().add(sBuilder.toString());

        sBuilder = new StringBuilder("");
        sBuilder.append(" INSERT INTO");
        sBuilder.append(" GN_SEC_BSN_OBJECTS");
        sBuilder.append(" (");
        sBuilder.append(" BSNOBJECT_CODE,BSNOBJECT_NAME, MODOBJECT_CODE, PARENT_BSNOBJECT");
        sBuilder.append(" )");
        sBuilder.append(" VALUES");
        sBuilder.append("(" + subBsnObject.getCode());
        sBuilder.append(",'" + escapeSqlLiteral(subBsnObject.getName()) + "'");//BSNOBJECT_NAME,
        sBuilder.append("," + subBsnObject.getDevObject().getCode());
        // PARENT_BSNOBJECT is the parent code set before the insert, which is null for first-level
        // pages.
        sBuilder.append("," + subBsnObject.getParentCode());

        sBuilder.append(");");
        outDTo.getBsnObjScriptGenerated().add(sBuilder.toString());
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSqlLiteral(Object value) {
        // Example: it's becomes it''s, and a null value becomes the text null.
        return String.valueOf(value).replace("'", "''");
    }

    // quotes a text value, or writes SQL null when there is none
    private static String sqlText(Object value) {
        // Example: null gives the bare keyword null, and it's gives 'it''s'.
        return value == null ? "null" : "'" + escapeSqlLiteral(value) + "'";
    }

    // records only the business object insert and undo scripts, for a node whose dev object already exists
    private void generateBsnObjScripts(DTOPages outDTo, BsnObject subBsnObject) {
        // generateInsertScript and generateUndoScript always write to both tables' lists, so they
        // run against a scratch DTOPages. Only its business-object lists are copied, and the
        // module-object scripts are dropped.
        DTOPages scratch = new DTOPages();
        generateInsertScript(scratch, subBsnObject);
        generateUndoScript(scratch, subBsnObject);
        outDTo.getBsnObjScriptGenerated().addAll(scratch.getBsnObjScriptGenerated());
        outDTo.getUndoBsnObjScriptGenerated().addAll(scratch.getUndoBsnObjScriptGenerated());
    }

    /**
     * Each undo script deletes by key the row its matching insert adds: the module-object row by
     * dev object code and the business-object row by business code. The lists grow in visit order,
     * with parents before children.
     */
    private void generateUndoScript(DTOPages outDTo, BsnObject subBsnObject) {

        StringBuilder sBuilder = new StringBuilder("");

        sBuilder.append(" delete from ");
        sBuilder.append(" GN_SEC_MODULE_OBJECTS ");
        sBuilder.append(" where MODOBJECT_CODE = ");
        sBuilder.append(subBsnObject.getDevObject().getCode());
        sBuilder.append(";");
        outDTo.getUndoDevObjScriptGenerated().add(sBuilder.toString());

        sBuilder = new StringBuilder("");
        sBuilder.append(" delete from ");
        sBuilder.append(" GN_SEC_BSN_OBJECTS");
        sBuilder.append(" where BSNOBJECT_CODE = ");
        sBuilder.append(subBsnObject.getCode());
        sBuilder.append(";");

        outDTo.getUndoBsnObjScriptGenerated().add(sBuilder.toString());
    }

    /**
     * Builds and fills the tree exactly as getByDevObject does, but the rows come from the DAO's
     * getByDevObjectCodesOnly query.
     */
    public <B extends BsnObject> List<B> getByDevObjectCodesOnly(Class<B> bsnObjectDtoType, DevObject devObject) throws DAOException {

        BsnObjectDAO bsnObjectDAO = getDAOObject();
        List<B> bsnObjectsList = bsnObjectDAO.getByDevObjectCodesOnly(bsnObjectDtoType, devObject.getCode());

        Long parentdevObjectCode = null;
        if (devObject.getObjectTypeCode().equals(ISecCoreConstants.PAGE_TYPE_CODE))
            for (BsnObject bsnObject : bsnObjectsList)
                if (bsnObject.getDevObjectCode().equals(devObject.getCode())) {
                    parentdevObjectCode = bsnObject.getParentCode();
                    break;
                }

        List<B> bsnObjectsTrees = BOUtils.buildEntitiesTree(bsnObjectsList, parentdevObjectCode);

        for (BsnObject bsnObject : bsnObjectsTrees)
            fillBsnObjectTree(bsnObject, devObject);

        return bsnObjectsTrees;
    }
}
