/*
 * Manual driver for UserRevokedFunctionDAO. Each public method makes one DAO call with fixed
 * literal codes and, for queries, prints the returned list, entity or count to standard output.
 * The DAO is fetched from the shared DAO manager when the driver object is constructed, so every
 * method works through that one instance. main builds the driver, runs a single scenario, and then
 * releases DAO manager state and terminates the factory. Nothing is asserted: a run counts as
 * passing when no DAOException is thrown, and the results depend on whatever data the DAO manager
 * reaches.
 */
package com.ellavel.sec.business.dao.test;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.dao.UserRevokedFunctionDAO;
import com.ellavel.sec.business.dto.reports.UserRulesGroupSearchDTO;
import com.ellavel.sec.business.entity.Application;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.GroupFunction;
import com.ellavel.sec.business.entity.Module;
import com.ellavel.sec.business.entity.UserRevokedFunction;
import com.ellavel.sec.business.entity.UserRevokedFunctionPK;

import java.util.List;

public class UserRevokedFunctionDAOTest {

    /**
     * Looked up through the shared DAO manager while the driver is being constructed, so the
     * manager must already be usable when main calls the constructor.
     */
    private UserRevokedFunctionDAO dao = (UserRevokedFunctionDAO) SharedUtils.getDAOManager()
					.getObject(UserRevokedFunctionDAO.class);
    
    /**
     * Runs only testDeleteRevokedObjectsInModuleTree; to exercise another scenario, call it here
     * in its place. A DAOException is printed rather than rethrown.
     */
    public static void main(String[] args){
	UserRevokedFunctionDAOTest test = new UserRevokedFunctionDAOTest();
	try {
	    test.testDeleteRevokedObjectsInModuleTree();
	} catch (DAOException e) {
	    e.printStackTrace();
	} finally {
	    // Placed in finally so the cleanup runs whether the call succeeds or throws. State held by
	    // the DAO manager is removed first, and then the factory is shut down.
	    SharedUtils.getDAOManager().removeState();
	    Factory.terminate();
	}
    }

    public void testGetGrantedApplications() throws DAOException {
	List<Application> list = dao.getGrantedApplications(Application.class, 11l, 1l, null);
	System.out.println(list);
    }
    
    public void testDeleteRevokedObjectsInApplication() throws DAOException {
	dao.deleteRevokedObjectsInApplication(111l, 1l);
    }
    
    public void testDeleteRevokedModulesInApplication() throws DAOException {
	dao.deleteRevokedModulesInApplication(111l, 2l);
    }
    
    public void testDeleteRevokedApplication() throws DAOException {
	// The null middle argument is passed straight through to the DAO unchanged.
	dao.deleteRevokedApplication(11l, null, 1l);
    }
    
    public void testGetGrantedModulesInApplication() throws DAOException {
	List<Module> list = dao.getGrantedModulesInApplication(Module.class, 11l, 1l, 1l);
	System.out.println(list);
    }
    
    public void testGetGrantedObjectsInModule() throws DAOException {
	List<BsnObject> list = dao.getGrantedObjectsInModule(BsnObject.class, 11l, 1l, 1l);
	System.out.println(list);
    }
    
    public void testDeleteRevokedObjectsInModuleTree() throws DAOException {
	dao.deleteRevokedObjectsInModuleTree(111l, null, 1l);
    }
    
    public void testDeleteRevokedModuleTree() throws DAOException {
	dao.deleteRevokedModuleTree(1l, null, 2l);
    }
    
    public void testDeleteUserRevokedFunctions() throws DAOException {
	dao.deleteUserRevokedFunctions(null, 1l);
    }
    
    public void testAdd() throws DAOException {
	UserRevokedFunction o = new UserRevokedFunction();
	o.setUserCode(1l);
	o.setUserGroupCode(11l);
	o.setFunctionSerial(387l);
	o.setFunctionGroupCode(11l);
	dao.add(o);
    }
    
    public void testDelete() throws DAOException {
	// The four key values go to the constructor in its parameter order and do not match the values
	// testAdd writes.
	UserRevokedFunctionPK o = new UserRevokedFunctionPK(235l, 111l, 1l, 111l);
	dao.delete(o);
    }
    
    public void testDeleteFunctionForUsersInGroupTree() throws DAOException {
	dao.deleteFunctionForUsersInGroupTree(1l, 2l, null, null);
    }
    
    public void testGet() throws DAOException {
	// Passes GroupFunction.class to choose the returned entity type, with two null arguments
	// between the codes.
	GroupFunction o = dao.get(GroupFunction.class, 11l, 1l, null, null, 1l);
	System.out.println(o);
    }
    
    public void testAddRevokedModulesInApplication() throws DAOException {
	dao.addRevokedModulesInApplication(111l, 1l, 11l, 1l, 2l);
    }
    
    public void testAddRevokedObjectsInApplication() throws DAOException {
	dao.addRevokedObjectsInApplication(111l, 1l, 11l, 1l, 2l);
    }
    
    public void testDeleteRevokedModulesInApplication2() throws DAOException {
	// Uses the three-argument overload, unlike the two-argument call in
	// testDeleteRevokedModulesInApplication. The objects variant below pairs with
	// testDeleteRevokedObjectsInApplication in the same way.
	dao.deleteRevokedModulesInApplication(111l, 1l, 2l);
    }
    
    public void testDeleteRevokedObjectsInApplication2() throws DAOException {
	dao.deleteRevokedObjectsInApplication(111l, 1l, 2l);
    }
    
    public void testAddRevokedObjectsInModule() throws DAOException {
	dao.addRevokedObjectsInModule(111l, 1l, 11l, 1l, 3l);
    }
    
    public void testDeleteRevokedObjectsInModule() throws DAOException {
	dao.deleteRevokedObjectsInModule(111l, 1l, 3l);
    }
    
    public void testGetRevokedObjectsInApplication() throws DAOException {
	List<BsnObject> list = dao.getRevokedObjectsInApplication(BsnObject.class, 11l, 1l, 1l);
	System.out.println(list);
    }
    
    public void testDeleteRevokedSubModulesInModule() throws DAOException {
	dao.deleteRevokedSubModulesInModule(111l, 1l, 2l);
    }
    
    public void testGetGrantedParentsForModule() throws DAOException {
	List<Module> list = dao.getGrantedParentsForModule(Module.class, 11l, 1l, 3l);
	System.out.println(list);
    }
    
    public void testGetModulesForUser() throws DAOException {
	// startIndex and rowCount set the paging for the list. testGetModulesCountForUser sets the
	// same application, user and group filters but leaves paging unset.
	UserRulesGroupSearchDTO dto = new UserRulesGroupSearchDTO();
	dto.setApplicationCode(2);
	dto.setUserCode(1);
	dto.setGroupCode(11l);
	dto.setStartIndex(1l);
	dto.setRowCount(3);
	List<Module> list = dao.getModulesForUser(dto);
	System.out.println(list);
    }
    
    public void testGetModulesCountForUser() throws DAOException {
	UserRulesGroupSearchDTO dto = new UserRulesGroupSearchDTO();
	dto.setApplicationCode(2);
	dto.setUserCode(1);
	dto.setGroupCode(11l);
	int cnt = dao.getModulesCountForUser(dto);
	System.out.println(cnt);
    }
    
    public void testGetObjectsForUser() throws DAOException {
	UserRulesGroupSearchDTO dto = new UserRulesGroupSearchDTO();
	// Filters on a module code instead of an application code. It pairs with
	// testGetObjectsCountForUser, which omits the paging fields.
	dto.setModuleCode(3);
	dto.setUserCode(1);
	dto.setGroupCode(11l);
	dto.setStartIndex(1l);
	dto.setRowCount(3);
	List<BsnObject> list = dao.getObjectsForUser(dto);
	System.out.println(list);
    }
    
    public void testGetObjectsCountForUser() throws DAOException {
	UserRulesGroupSearchDTO dto = new UserRulesGroupSearchDTO();
	dto.setModuleCode(3);
	dto.setUserCode(1);
	dto.setGroupCode(11l);
	int cnt = dao.getObjectsCountForUser(dto);
	System.out.println(cnt);
    }
}
