package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.DevTechnologyDAO;
import com.ellavel.sec.business.entity.DevObjectType;
import com.ellavel.sec.business.entity.DevObjectTypeProperty;
import com.ellavel.sec.business.entity.DevTechnology;

import java.util.List;

/**
 * Contains application logic that is involved with <b>DevTechnology</b>
 * (Business object) management.
 * 
 */
public class DevTechnologyBO extends BaseBO {

    private static final DevTechnologyBO intsance = new DevTechnologyBO();

    private DevTechnologyBO() {
        super(DevTechnologyDAO.class);
    }

    public static DevTechnologyBO getInstance() {
        return intsance;
    }

    /**
     * Gets a <b>DevTechnology</b> business object with the given Development
     * Technology code.
     * 
     * @param dtoType
     * @param devTechnologyCode
     *            the Development Technology code.
     * @return A populated <b>DevTechnology</b> object instance.
     * @throws DAOException
     */
    public <T extends DevTechnology> DevTechnology getByPK(Class<T> dtoType, Long devTechnologyCode) throws DAOException {
        DevTechnologyDAO devTechnologyDAO = getDAOObject();
        return devTechnologyDAO.getByPK(dtoType, devTechnologyCode);
    }

    /**
     * Gets a <b>DevTechnology</b> business object with the given Development
     * Technology code, together with its object types and their properties.
     * 
     * @param dtoType
     * @param devTechnologyCode
     *            the Development Technology code.
     * @return A populated <b>DevTechnology</b> object instance.
     * @throws DAOException
     */
    public <T extends DevTechnology> DevTechnology getRelatedInfo(Class<T> dtoType, Long devTechnologyCode) throws DAOException {
        // Only the technology itself is read as dtoType. Its object types and their properties are
        // always read as the base entity classes.
        DevTechnology devTechnology = getByPK(dtoType, devTechnologyCode);
        DevObjectTypeBO devObjectTypeBO = DevObjectTypeBO.getInstance();

        List<DevObjectType> devObjectTypesList = devObjectTypeBO.getByTechnology(DevObjectType.class, devTechnologyCode);
        // With no object types, setObjectTypes is never called, so the technology keeps whatever
        // getByPK returned for it.
        if (devObjectTypesList.size() > 0) {
            DevObjectTypePropertyBO devObjectTypePropertyBO = DevObjectTypePropertyBO.getInstance();

            for (DevObjectType devObjectType : devObjectTypesList) {
                // This makes one property query for each object type.
                List<DevObjectTypeProperty> properties = devObjectTypePropertyBO.getByObjectType(DevObjectTypeProperty.class, devObjectType);
                // An empty property list is not set, so that object type's properties stay as the
                // DAO loaded them.
                if (properties.size() > 0) {
                    devObjectType.setProperties(properties);
                }
                // Each object type points back to the same technology instance that then holds the
                // whole list.
                devObjectType.setTechnology(devTechnology);
            }
            devTechnology.setObjectTypes(devObjectTypesList);
        }
        return devTechnology;
    }

    /**
     * Gets all available Development Technologies.
     * 
     * @param dtoType
     * @return A list of all available Development Technologies.
     * @throws DAOException
     */
    public <T extends DevTechnology> List<T> getAll(Class<T> dtoType) throws DAOException {
        DevTechnologyDAO devTechnologyDAO = getDAOObject();
        return devTechnologyDAO.getAll(dtoType);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    protected DevTechnologyDAO getDAOObject() {
        return (DevTechnologyDAO) super.getDAOObject();
    }
}
