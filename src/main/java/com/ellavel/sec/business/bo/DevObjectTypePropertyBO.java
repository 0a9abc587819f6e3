package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.DevObjectTypePropertyDAO;
import com.ellavel.sec.business.entity.DevObjectType;
import com.ellavel.sec.business.entity.DevObjectTypeProperty;

import java.util.List;

/**
 * Contains application logic that is involved with <b>DevObjectTypeProperty</b>
 * (Business object) management.
 * 
 */
public class DevObjectTypePropertyBO extends BaseBO {

    /**
     * Created once when the class loads. The constructor is private, so getInstance always returns
     * this same object.
     */
    private static final DevObjectTypePropertyBO intsance = new DevObjectTypePropertyBO();

    private DevObjectTypePropertyBO() {
        super(DevObjectTypePropertyDAO.class);
    }

    public static DevObjectTypePropertyBO getInstance() {
        return intsance;
    }

    /**
     * Gets all properties for the given Development Object Type.
     * 
     * @param dtoType
     * @param devObjectType
     *            The development Object Type.
     * @return A list of all properties for the given Development Object Type.
     * @throws DAOException
     */
    public <T extends DevObjectTypeProperty> List<T> getByObjectType(Class<T> dtoType, DevObjectType devObjectType) throws DAOException {
        DevObjectTypePropertyDAO devObjectTypePropertyDAO = getDAOObject();
        // Properties are looked up by the given object type. On an empty result the loop below
        // does nothing and the empty list is returned.
        List<T> devObjectTypePropertysList = devObjectTypePropertyDAO.getByObjectType(dtoType, devObjectType);

        // Every property is linked to the very instance passed in, not a copy, so callers can go
        // from a property to its object type without another lookup. A later change to that object
        // is seen through every property.
        for (DevObjectTypeProperty devObjectTypeProperty : devObjectTypePropertysList) {
            devObjectTypeProperty.setObjectType(devObjectType);
        }

        return devObjectTypePropertysList;
    }

    /**
     * Gets a <b>DevObjectTypeProperty</b> business object with the given
     * Development Object Type Property code.
     * 
     * @param dtoType
     * @param devObjectTypePropertyCode
     *            the Development Object Type Property code.
     * @return A populated <b>DevObjectTypeProperty</b> object instance.
     * @throws DAOException 
     */
    public <T extends DevObjectTypeProperty> DevObjectTypeProperty getByPK(Class<T> dtoType, Long devObjectTypePropertyCode) throws DAOException {
        DevObjectTypePropertyDAO devObjectTypePropertyDAO = getDAOObject();
        DevObjectTypeProperty devObjectTypeProperty = devObjectTypePropertyDAO.getByPK(dtoType, devObjectTypePropertyCode);
        return devObjectTypeProperty;
    }

    /**
     * Inserts a new Development Object Type Property into the database.
     * 
     * @param devObjectTypeProperty
     * @throws DAOException
     */
    public void add(DevObjectTypeProperty devObjectTypeProperty) throws DAOException {
        DevObjectTypePropertyDAO devObjectTypePropertyDAO = getDAOObject();
        try {
            // The transaction commits only if the DAO call returns. On DAOException it is rolled
            // back and the same exception is rethrown.
            openTransaction();

            devObjectTypePropertyDAO.add(devObjectTypeProperty);

            closeTransaction(true);
        } catch (DAOException e) {
            closeTransaction(false);

            throw e;
        }
    }

    /**
     * Updates a Development Object Type Property in the database.
     * 
     * @param devObjectTypeProperty
     * @throws DAOException
     */
    public void update(DevObjectTypeProperty devObjectTypeProperty) throws DAOException {
        DevObjectTypePropertyDAO devObjectTypePropertyDAO = getDAOObject();
        try {
            openTransaction();

            devObjectTypePropertyDAO.update(devObjectTypeProperty);

            closeTransaction(true);
        } catch (DAOException e) {
            closeTransaction(false);

            throw e;
        }
    }

    /**
     * Delets the Development Object Type Property that is referenced by the
     * given code from the database.
     * 
     * @param devObjectTypePropertyCode
     * @throws DAOException
     */
    public void delete(Long devObjectTypePropertyCode) throws DAOException {
        DevObjectTypePropertyDAO devObjectTypePropertyDAO = getDAOObject();
        try {
            openTransaction();

            devObjectTypePropertyDAO.delete(devObjectTypePropertyCode);

            closeTransaction(true);
        } catch (DAOException e) {
            closeTransaction(false);

            throw e;
        }
    }
    /**
     * {@inheritDoc }
     */

    @Override
    protected DevObjectTypePropertyDAO getDAOObject() {
        // The cast holds because the constructor registers DevObjectTypePropertyDAO.class with
        // BaseBO.
        return (DevObjectTypePropertyDAO) super.getDAOObject();
    }
}
