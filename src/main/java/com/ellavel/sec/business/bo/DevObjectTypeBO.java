package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.DevObjectTypeDAO;
import com.ellavel.sec.business.entity.DevObjectType;

import java.util.List;

/**
 * Contains application logic that is involved with <b>DevObjectType</b>
 * (Business object) management.
 * 
 */
public class DevObjectTypeBO extends BaseBO {

    /**
     * Created once when the class loads. The constructor is private, so getInstance always returns
     * this same object.
     */
    private static final DevObjectTypeBO intsance = new DevObjectTypeBO();

    private DevObjectTypeBO() {
        // BaseBO is given the DAO class here, and that is what lets getDAOObject cast to
        // DevObjectTypeDAO.
        super(DevObjectTypeDAO.class);
    }

    public static DevObjectTypeBO getInstance() {
        return intsance;
    }

    /**
     * Gets all Development Object Types related to the given Technology.
     * 
     * @param dtoType
     * @param devTechnologyCode
     *            The development Technology code.
     * @return A list of all Development Object Types related to the given
     * Technology.
     * @throws DAOException
     */
    public <T extends DevObjectType> List<T> getByTechnology(Class<T> dtoType, Long devTechnologyCode) throws DAOException {
        // No transaction is opened for reads, unlike add, update and delete.
        DevObjectTypeDAO devObjectTypeDAO = getDAOObject();
        List<T> devObjectTypesList = devObjectTypeDAO.getByTechnology(dtoType, devTechnologyCode);
        return devObjectTypesList;
    }

    /**
     * Gets a <b>DevObjectType</b> business object with the given Development
     * Object Type code.
     * 
     * @param dtoType
     * @param devObjectTypeCode
     *            the Development Object Type code.
     * @return A populated <b>DevObjectType</b> object instance.
     * @throws DAOException 
     */
    public <T extends DevObjectType> DevObjectType getByPK(Class<T> dtoType, Long devObjectTypeCode) throws DAOException {
        DevObjectTypeDAO devObjectTypeDAO = getDAOObject();
        DevObjectType devObjectType = devObjectTypeDAO.getByPK(dtoType, devObjectTypeCode);
        return devObjectType;
    }

    /**
     * Inserts a new Development Object Type into the database.
     * 
     * @param devObjectType
     * @throws DAOException
     */
    public void add(DevObjectType devObjectType) throws DAOException {
        DevObjectTypeDAO devObjectTypeDAO = getDAOObject();
        try {
            // The transaction commits only if the DAO call returns. On DAOException it is rolled
            // back and the same exception is rethrown, so callers see the original error.
            openTransaction();

            devObjectTypeDAO.add(devObjectType);

            closeTransaction(true);
        } catch (DAOException e) {
            closeTransaction(false);

            throw e;
        }
    }

    /**
     * Updates a Development Object Type in the database.
     * 
     * @param devObjectType
     * @throws DAOException
     */
    public void update(DevObjectType devObjectType) throws DAOException {
        DevObjectTypeDAO devObjectTypeDAO = getDAOObject();
        try {
            openTransaction();

            devObjectTypeDAO.update(devObjectType);

            closeTransaction(true);
        } catch (DAOException e) {
            closeTransaction(false);

            throw e;
        }
    }

    /**
     * Delets the Development Object Type that is referenced by the given code
     * from the database.
     * 
     * @param devObjectTypeCode
     * @throws DAOException
     */
    public void delete(Long devObjectTypeCode) throws DAOException {
        DevObjectTypeDAO devObjectTypeDAO = getDAOObject();
        try {
            openTransaction();

            devObjectTypeDAO.delete(devObjectTypeCode);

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
    protected DevObjectTypeDAO getDAOObject() {
        // The cast holds because the constructor registers DevObjectTypeDAO.class with BaseBO.
        return (DevObjectTypeDAO) super.getDAOObject();
    }
}
