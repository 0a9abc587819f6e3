/*
 * Reads and changes the properties attached to business objects through one shared instance and
 * its DAO. getByBsnObject links each loaded property back to its business object and to the
 * matching property definition of that object's dev object type. add and update check their input
 * first and throw before any transaction is opened. add, update and delete each commit on success,
 * and on a DAOException they roll back and rethrow.
 */
package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.bo.shared.DevObjectTypePropertyCodeMatcher;
import com.ellavel.sec.business.dao.BsnObjectPropertyDAO;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.BsnObjectProperty;
import com.ellavel.sec.business.entity.BsnObjectPropertyPK;
import com.ellavel.sec.business.entity.DevObjectTypeProperty;
import com.ellavel.sec.business.exceptions.RequiredGrantedOrRevokedValueException;
import com.ellavel.sec.business.exceptions.RequiredPropertyException;

import java.util.List;

/**
 * @see BaseBO.java
 */
public class BsnObjectPropertyBO extends BaseBO
{
    /**
     * Created eagerly at class load and returned by getInstance; the private constructor allows no
     * other instance.
     */
    private static final BsnObjectPropertyBO intsance = new BsnObjectPropertyBO();

    private BsnObjectPropertyBO() {
        super(BsnObjectPropertyDAO.class);
    }

    public static BsnObjectPropertyBO getInstance() {
        return intsance;
    }

    public <T extends BsnObjectProperty> List<T> getByBsnObject(Class<T> dtoType, BsnObject bsnObject)
            throws DAOException {

        BsnObjectPropertyDAO bsnObjectPropertyDAO = getDAOObject();

        List<T> bsnObjectPropertiesList = bsnObjectPropertyDAO.getByBsnObject(dtoType, bsnObject);

        // An empty result is returned without touching bsnObject. Otherwise the object's dev
        // object and its object type must be set, because each definition is looked up in that
        // type's property list; fillBsnObjectTree sets the dev object before calling here.
        if (bsnObjectPropertiesList.size() > 0) {
            // One matcher serves every property; its code is reset to each property's code before
            // SharedUtils.find searches the type's definitions.
            DevObjectTypePropertyCodeMatcher<DevObjectTypeProperty> devObjectTypePropertyCodeMatcher =
                    new DevObjectTypePropertyCodeMatcher<DevObjectTypeProperty>();

            for (BsnObjectProperty bsnObjectProperty : bsnObjectPropertiesList) {
                bsnObjectProperty.setObject(bsnObject);

                devObjectTypePropertyCodeMatcher.setCode(bsnObjectProperty.getPropertyCode());

                List<DevObjectTypeProperty> devObjectTypePropertiesList = bsnObject.getDevObject().getObjectType()
                        .getProperties();

                bsnObjectProperty.setProperty(
                        SharedUtils.find(devObjectTypePropertiesList, devObjectTypePropertyCodeMatcher));
            }
        }

        return bsnObjectPropertiesList;
    }

    /**
     * Returns property definitions for the given business object code instead of BsnObjectProperty
     * rows.
     */
    public <T extends DevObjectTypeProperty> List<T> getByBsnObjectCode(Class<T> dtoType, Long bsnObjectCode)
            throws DAOException {
        BsnObjectPropertyDAO bsnObjectPropertyDAO = getDAOObject();
        return bsnObjectPropertyDAO.getByBsnObjectCode(dtoType, bsnObjectCode);
    }

    public <T extends DevObjectTypeProperty> List<T> getNotLinkedProperties(Class<T> dtoType, BsnObject bsnObject)
            throws DAOException {

        BsnObjectPropertyDAO bsnObjectPropertyDAO = getDAOObject();
        return bsnObjectPropertyDAO.getNotLinkedProperties(dtoType, bsnObject);
    }

    public <T extends BsnObjectProperty> BsnObjectProperty getByPK(Class<T> dtoType, BsnObjectPropertyPK bsnObjectPropertyPK)
            throws DAOException {
        BsnObjectPropertyDAO bsnObjectPropertyDAO = getDAOObject();
        return bsnObjectPropertyDAO.getByPK(dtoType, bsnObjectPropertyPK);
    }

    public void add(BsnObjectProperty bsnObjectProperty) throws DAOException, RequiredPropertyException,
            RequiredGrantedOrRevokedValueException {

        // A null property code is rejected before any transaction opens, so nothing is written.
        if (bsnObjectProperty.getPropertyCode() == null)
            throw new RequiredPropertyException("U Should select property.");

        // Only both values being empty is rejected; for example, a granted value of "" with a
        // revoked value of "Y" passes. Both values must be non-null, because equals is called on
        // each.
        if (bsnObjectProperty.getGrantedValue().equals("") && bsnObjectProperty.getRevokedValue().equals(""))
            throw new RequiredGrantedOrRevokedValueException("U Should specify Value for Granted, Revoked Or Both.");

        BsnObjectPropertyDAO bsnObjectPropertyDAO = getDAOObject();
        try {
            openTransaction();

            bsnObjectPropertyDAO.add(bsnObjectProperty);
            closeTransaction(true);

        } catch (DAOException e) {
            closeTransaction(false);
            throw e;
        } 
    }

    public void update(BsnObjectProperty bsnObjectProperty) throws DAOException,
            RequiredGrantedOrRevokedValueException {
        // Applies the same value rule as add, but the property code is not checked here.
        if (bsnObjectProperty.getGrantedValue().equals("") && bsnObjectProperty.getRevokedValue().equals(""))
            throw new RequiredGrantedOrRevokedValueException("U Should specify Value for Granted, Revoked Or Both.");

        BsnObjectPropertyDAO bsnObjectPropertyDAO = getDAOObject();
        try {
            openTransaction();

            bsnObjectPropertyDAO.update(bsnObjectProperty);

            closeTransaction(true);
        } catch (DAOException e) {
            closeTransaction(false);
            throw e;
        } 
    }

    /**
     * Removes the one link identified by the business object code and dev object type property
     * code pair.
     */
    public void delete(Long bsnObjectCode, Long devObjectTypePropertyCode) throws DAOException {

        BsnObjectPropertyDAO bsnObjectPropertyDAO = getDAOObject();
        try {
            openTransaction();

            bsnObjectPropertyDAO.delete(bsnObjectCode, devObjectTypePropertyCode);

            closeTransaction(true);
        } catch (DAOException e) {
            closeTransaction(false);
            throw e;
        } 
    }

    @Override
    protected BsnObjectPropertyDAO getDAOObject() {
        return (BsnObjectPropertyDAO) super.getDAOObject();
    }

}
