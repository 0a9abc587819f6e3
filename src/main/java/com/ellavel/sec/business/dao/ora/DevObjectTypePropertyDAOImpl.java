/*
 * Stores and loads DevObjectTypeProperty rows in GN_SEC_DEV_OT_PROPERTIES, each linked to its
 * object type through MODOBJTYPE_CODE. Properties can be listed for one DevObjectType or fetched
 * by their own DEVTYPEPROPERTY_CODE, mapped into a caller-chosen DTO class by the inherited
 * entityManager. Adding a property follows the same PL/SQL RETURNING pattern as the object type
 * DAO, writing the new code back onto the passed object. Each method gets its connection from
 * getConnection, binds parameters by position and releases its statement in a finally block via
 * cleanDbResources.
 */
package com.ellavel.sec.business.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.DevObjectTypePropertyDAO;
import com.ellavel.sec.business.entity.DevObjectType;
import com.ellavel.sec.business.entity.DevObjectTypeProperty;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public class DevObjectTypePropertyDAOImpl
        extends DAODbObject
        implements DevObjectTypePropertyDAO {

    @Override
    @SuppressWarnings("unchecked")
    public <T extends DevObjectTypeProperty> List<T> getByObjectType(Class<T> dtoType, DevObjectType devObjectType)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            // DOTP is the alias used in the FROM clause and again in fillDTOsList, so all three
            // uses must match.
            entityManager.appendEntitySelect(DevObjectTypeProperty.class, "DOTP", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_DEV_OT_PROPERTIES DOTP");
            sBuilder.append(" WHERE");
            sBuilder.append(" DOTP.MODOBJTYPE_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, devObjectType.getCode());
            rs = ps.executeQuery();
            // The list is built from rs before the finally block closes it, because the return
            // expression is evaluated first.
            return entityManager.fillDTOsList(dtoType, DevObjectTypeProperty.class, "DOTP", rs);
        }
        catch(SQLException e) {
            throw getWrappedException(e);
        }
        finally {
            cleanDbResources(rs, ps);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends DevObjectTypeProperty> DevObjectTypeProperty getByPK(Class<T> dtoType, Long objectTypePropertyCode)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(DevObjectTypeProperty.class, "DT", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_DEV_OT_PROPERTIES DT");
            sBuilder.append(" WHERE");
            sBuilder.append(" DT.DEVTYPEPROPERTY_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, objectTypePropertyCode);
            rs = ps.executeQuery();
            if (!rs.next())
                return null;
            return (DevObjectTypeProperty)entityManager.fillDTO(dtoType, DevObjectTypeProperty.class, "DT", rs);
        }
        catch(SQLException e) {
            throw getWrappedException(e);
        }
        finally {
            cleanDbResources(rs, ps);
        }
    }

    @Override
    public void add(DevObjectTypeProperty devObjectTypeProperty)
            throws DAOException {
        Connection connection = getConnection();
        CallableStatement cs = null;

        try {
            // An anonymous PL/SQL block carries the INSERT so that RETURNING ... INTO can return
            // the DEVTYPEPROPERTY_CODE the database assigns as an out bind, which requires a
            // CallableStatement.
            StringBuilder sBuilder = new StringBuilder("BEGIN");
            sBuilder.append(" INSERT INTO");
            sBuilder.append(" GN_SEC_DEV_OT_PROPERTIES");
            sBuilder.append(" (");
            sBuilder.append(" DEVTYPEPROPERTY_NAME, MODOBJTYPE_CODE,");
            sBuilder.append(" GRANTEDDEFAULT_VALUE, RVKDDEFAULT_VALUE,");
            sBuilder.append(" GUI_PROP");
            sBuilder.append(" )");
            sBuilder.append(" VALUES");
            sBuilder.append(" ( ?,?,?,?,? )");
            sBuilder.append(" RETURNING");
            sBuilder.append(" DEVTYPEPROPERTY_CODE INTO ?;");
            sBuilder.append(" END;");

            cs = connection.prepareCall(sBuilder.toString());

            // Bind order follows the column list: 1 name, 2 owning object type code, 3 granted
            // default, 4 revoked default, 5 GUI property. Reordering the columns above requires
            // moving these indexes with them.
            cs.setString(1, devObjectTypeProperty.getName());
            setLong(cs, 2, devObjectTypeProperty.getObjectTypeCode());
            cs.setString(3, devObjectTypeProperty.getGrantedDefaultValue());
            cs.setString(4, devObjectTypeProperty.getRevokedDefaultValue());
            setLong(cs, 5, devObjectTypeProperty.getGuiProperty());

            // Parameter 6 is the placeholder after RETURNING; it comes after the five inputs, so
            // adding a column moves it and the getLong index below.
            cs.registerOutParameter(6, Types.NUMERIC);

            cs.executeUpdate();

            // The new key is set on the caller's object; JDBC getLong would give 0 if the returned
            // value were SQL NULL.
            devObjectTypeProperty.setCode(cs.getLong(6));
        }
        catch (SQLException e) {
            throw getWrappedException(e);
        }
        finally {
            cleanDbResources(null, cs);
        }
    }

    @Override
    public void update(DevObjectTypeProperty devObjectTypeProperty)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;

        try {
            // Every stored column except MODOBJTYPE_CODE is rewritten, so this method cannot move
            // a property to another object type. The key is bound last, as parameter 5, and an
            // unmatched code updates nothing without an error.
            StringBuilder sBuilder = new StringBuilder("UPDATE ");
            sBuilder.append(" GN_SEC_DEV_OT_PROPERTIES ");
            sBuilder.append(" SET");
            sBuilder.append(" DEVTYPEPROPERTY_NAME = ?,");
            sBuilder.append(" GRANTEDDEFAULT_VALUE = ?,");
            sBuilder.append(" RVKDDEFAULT_VALUE = ?,");
            sBuilder.append(" GUI_PROP = ?");
            sBuilder.append(" WHERE");
            sBuilder.append(" DEVTYPEPROPERTY_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            ps.setString(1, devObjectTypeProperty.getName());

            ps.setString(2, devObjectTypeProperty.getGrantedDefaultValue());
            ps.setString(3, devObjectTypeProperty.getRevokedDefaultValue());
            setLong(ps, 4, devObjectTypeProperty.getGuiProperty());
            setLong(ps, 5, devObjectTypeProperty.getCode());

            ps.executeUpdate();
        }
        catch(SQLException e) {
            throw getWrappedException(e);
        }
        finally {
            cleanDbResources(null, ps);
        }
    }

    @Override
    public void delete(Long objectTypePropertyCode)
            throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;

        try {
            // Deletes the rows with the given DEVTYPEPROPERTY_CODE; an unmatched code removes
            // nothing and raises no error.
            StringBuilder sBuilder = new StringBuilder("DELETE ");
            sBuilder.append(" FROM");
            sBuilder.append(" GN_SEC_DEV_OT_PROPERTIES DT");
            sBuilder.append(" WHERE");
            sBuilder.append(" DT.DEVTYPEPROPERTY_CODE = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            setLong(ps, 1, objectTypePropertyCode);

            ps.executeUpdate();
        }
        catch(SQLException e) {
            throw getWrappedException(e);
        }
        finally {
            cleanDbResources(null, ps);
        }
    }

}
