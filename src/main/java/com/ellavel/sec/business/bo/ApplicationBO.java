package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.ApplicationDAO;
import com.ellavel.sec.business.entity.Application;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.DevObject;
import com.ellavel.sec.business.entity.Module;

import java.util.List;

/**
 * 
 * Bsn Application Object Business Class
 * 
 */
public class ApplicationBO extends BaseBO {

	/**
	 * Created once when the class is loaded; the private constructor makes this the only instance.
	 */
	private static final ApplicationBO intsance = new ApplicationBO();

	private ApplicationBO() {
		super(ApplicationDAO.class);
	}

	/**
	 * get Instance of the <i>ApplicationBO</i>
	 * 
	 * @return Instance of <i>ApplicationBO</i>
	 */
	public static ApplicationBO getInstance() {
		return intsance;
	}

    /**
     * get Bsn application using the Application code
     *
     * @param <T> type of the Application class
     * @param dtoType type of the application
     * @param applicationCode the application code
     * @return Application object
     * @throws DAOException
     *             in case of total failure or exceptional circumstances
     */
    public <T extends Application> Application getByPK(Class<T> dtoType,
            Long applicationCode) throws DAOException {
        // This is a plain read, so no transaction is opened.
        ApplicationDAO applicationDAO = getDAOObject();
        return applicationDAO.getByPK(dtoType, applicationCode);
    }

    /**
     * get Bsn application and its Related info only to the parent <i>(Module)</i>
     * and the root <i>(Application)</i>
     *
     * @param <A> Generic Type extends of Application
     * @param <M> Generic Type extends of Module
     * @param <D> Generic Type extends of DevObject
     * @param <B> Generic Type extends of BsnObject
     * @param applicationDtoType Application Class
     * @param moduleDtoType Module Class
     * @param applicationCode application Code
     * @param mainModuleCode main module code
     * @param moduleCode module Code
     * @return Application with it's children modules, null if no application has this code
     * @throws DAOException
     *             in case of total failure or exceptional circumstances
     */
    public <A extends Application, M extends Module, D extends DevObject, B extends BsnObject> Application getRelatedInfo(
            Class<A> applicationDtoType, Class<M> moduleDtoType, Long applicationCode,
            Long mainModuleCode, Long moduleCode) throws DAOException {

        // The application must be loaded first because ModuleBO takes it as input to find its
        // modules.
        Application application = getByPK(applicationDtoType, applicationCode);
        if (application == null)
            return null;
        ModuleBO moduleBO = ModuleBO.getInstance();
        // Only the modules on the path named by mainModuleCode and moduleCode are loaded, not the
        // whole tree.
        List<Module> modulesList = moduleBO.getCurrentModuleByApplication(moduleDtoType, application, mainModuleCode, moduleCode);
        // Replaces any modules the application already held.
        application.setModules(modulesList);
        return application;
    }

    /**
     * get Bsn application and its Related info to the deepest <i>(BsnObject)</i>
     * and the root <i>(Application)</i>
     *
     * @param <A> Generic Type extends of Application
     * @param <M> Generic Type extends of Module
     * @param <D> Generic Type extends of DevObject
     * @param <B> Generic Type extends of BsnObject
     * @param applicationDtoType Application Class
     * @param moduleDtoType Module Class
     * @param devObjectDtoType DevObject Class
     * @param bsnObjectDtoType BsnObject Class
     * @param applicationCode Application Code
     * @return Application with it's children modules
     * @throws DAOException
     *             in case of total failure or exceptional circumstances
     */
    public <A extends Application, M extends Module, D extends DevObject, B extends BsnObject> Application getRelatedInfo(
            Class<A> applicationDtoType, Class<M> moduleDtoType, Class<D> devObjectDtoType,
            Class<B> bsnObjectDtoType, Long applicationCode) throws DAOException {

        Application application = getByPK(applicationDtoType, applicationCode);
        if (application == null)
            return null;
        ModuleBO moduleBO = ModuleBO.getInstance();
        // Loads every module of the application, with DevObjects and BsnObjects below them.
        List<Module> modulesList = moduleBO.getByApplication(moduleDtoType,
                devObjectDtoType, bsnObjectDtoType, application);
        application.setModules(modulesList);
        return application;
    }

    /**
     * get all Bsn applications
     *
     * @param <T> Generic Type extends Application
     * @param dtoType application Class
     * @return {@link List} of applications
     * @throws DAOException in case of total failure or exceptional circumstances
     */
    public <T extends Application> List<T> getAll(Class<T> dtoType)
			throws DAOException {
		ApplicationDAO applicationDAO = getDAOObject();
		return applicationDAO.getAll(dtoType);
	}

	/**
	 * add Application to data base
	 * 
	 * @param application Application to be added
	 * @throws DAOException in case of total failure or exceptional circumstances
	 */
	public void add(Application application) throws DAOException {
		ApplicationDAO applicationDAO = getDAOObject();

		// The add is committed only if the DAO call returns normally. A DAOException rolls back
		// and is rethrown unchanged.
		try {
			openTransaction();
			applicationDAO.add(application);
			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}

	/**
	 * update application to data base
	 * 
     * @param application Application to be updated
	 * @throws DAOException in case of total failure or exceptional circumstances
	 */
	public void update(Application application)
            throws DAOException {
		ApplicationDAO applicationDAO = getDAOObject();

		// Same commit and rollback rule as add.
		try {
			openTransaction();
			applicationDAO.update(application);
			closeTransaction(true);
		} catch (DAOException e) {
			closeTransaction(false);
			throw e;
		}
	}

    /**
     * Builds the same tree as the full getRelatedInfo, but through ModuleBO's codes-only lookup.
     */
    public <A extends Application, M extends Module, D extends DevObject, B extends BsnObject> Application getRelatedInfoCodesOnly(
            Class<A> applicationDtoType, Class<M> moduleDtoType, Class<D> devObjectDtoType,
            Class<B> bsnObjectDtoType, Long applicationCode) throws DAOException {

        Application application = getByPK(applicationDtoType, applicationCode);
        if (application == null)
            return null;
        ModuleBO moduleBO = ModuleBO.getInstance();
        List<Module> modulesList = moduleBO.getByApplicationCodesOnly(moduleDtoType,
                devObjectDtoType, bsnObjectDtoType, application);
        application.setModules(modulesList);
        return application;
    }

    /**
     * Narrows the return type so callers need no cast; valid only because the constructor
     * registers ApplicationDAO.class.
     */
    @Override
	protected ApplicationDAO getDAOObject() {
		return (ApplicationDAO) super.getDAOObject();
	}
}
