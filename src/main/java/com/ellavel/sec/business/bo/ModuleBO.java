/*
 * Maintains the tree of an application's modules. It reads modules as flat lists from ModuleDAO
 * and nests them with BOUtils.buildEntitiesTree. On writes it checks sibling names and assigns an
 * ordering index. The whole-application loaders give each module its development technology and
 * its development objects from DevObjectBO. The application's own technology list serves as a
 * cache, so DevTechnologyBO is asked only for codes not already in it. Writes run inside BaseBO
 * transactions, closed with true on success or with false on DAOException before it is rethrown.
 * delete walks the module's loaded sub-module tree before removing the module.
 */
package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.bo.shared.BOUtils;
import com.ellavel.sec.business.bo.shared.DevTechnologyCodeMatcher;
import com.ellavel.sec.business.dao.ModuleDAO;
import com.ellavel.sec.business.entity.Application;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.DevObject;
import com.ellavel.sec.business.entity.DevTechnology;
import com.ellavel.sec.business.entity.Module;
import com.ellavel.sec.business.exceptions.ModuleNameExistsException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModuleBO extends BaseBO
{
    /**
     * Message for ModuleNameExistsException when another child of the same parent already has the
     * name.
     */
    private final static String DUBLICATED_NAME = "Dublicated Module Name";
    
    /**
     * Eager singleton; the private constructor hands ModuleDAO.class to BaseBO.
     */
    private final static ModuleBO intsance = new ModuleBO();
    
    private ModuleBO()
    {
        super(ModuleDAO.class);
    }
    
    public static ModuleBO getInstance()
    {
        return intsance;
    }
    
    public <T extends Module> Module getParentsTree(Class<T> dtoType, Long moduleCode)
    throws DAOException
    {
        ModuleDAO moduleDAO = getDAOObject();
        // The DAO returns the module's ancestry as a flat list; it is nested into a tree and the
        // first root is returned, or null when the tree is null or empty.
        List<T> modulesList = moduleDAO.getParentsTree(dtoType, moduleCode);
        List<T> modulesTreeList = BOUtils.buildEntitiesTree(modulesList, null);
        return (modulesTreeList != null && modulesTreeList.size() >= 1)? modulesTreeList.get(0) : null;
    }
    
    public <M extends Module, D extends DevObject, B extends BsnObject> List<Module> getByApplication(
            Class<M> moduleDtoType, Class<D> devObjectDtoType, Class<B> bsnObjectDtoType, Application application)
            throws DAOException
    {
        ModuleDAO moduleDAO = getDAOObject();
        List<M> modulesList = moduleDAO.getByApplication(moduleDtoType, application.getCode());
        // With no modules, the technology and dev object work is skipped and the empty list goes
        // straight to the tree builder.
        if (modulesList.size() > 0)
        {
            DevObjectBO devObjectBO = DevObjectBO.getInstance();
            DevTechnologyBO devTechnologyBO = DevTechnologyBO.getInstance();
            DevTechnologyCodeMatcher<DevTechnology> devTechnologyCodeMatcher = new DevTechnologyCodeMatcher<DevTechnology>();

            // The application's technology list is read once and shared by every module in the
            // loop. When it is missing, it is created and set on the application so later modules
            // reuse it.
            List<DevTechnology> technologies = application.getTechnologies();
            
            Long devTechnologyCode;
            DevTechnology devTechnology;
            
            List<D> devObjectsList;
            
            for (Module module : modulesList)
            {
                devTechnologyCode = module.getTechnologyCode();
                devTechnology = null;
                // A freshly created list cannot hold the code, so the search is skipped and the
                // technology is loaded below.
                if (technologies == null)
                {
                    technologies = new ArrayList<DevTechnology>();
                    application.setTechnologies(technologies);
                }
                else
                {
                    devTechnologyCodeMatcher.setCode(devTechnologyCode);
                    devTechnology = SharedUtils.find(technologies, devTechnologyCodeMatcher);
                }
                // Example: two modules with technology code 7 fetch it from DevTechnologyBO once,
                // and the second module finds it in technologies.
                if (devTechnology == null)
                {
                    devTechnology = devTechnologyBO.getRelatedInfo(DevTechnology.class, devTechnologyCode);
                    technologies.add(devTechnology);
                }
                
                module.setTechnology(devTechnology);

                // Dev objects are set only when some exist; otherwise the module keeps whatever it
                // had.
                devObjectsList = devObjectBO.getByModule(devObjectDtoType, bsnObjectDtoType, module);
                if (devObjectsList.size() > 0)
                    module.setDevObjects(devObjectsList);
            }
        }
        // Nesting happens only after every module has its technology and dev objects; the
        // unchecked cast presents the List<M> as List<Module>.
        return (List<Module>) BOUtils.buildEntitiesTree(modulesList, null);
    }
    
    public <T extends Module> List<T> getModulesInApplication(Class<T> dtoType,
    Long applicationCode)
    throws DAOException
    {
        ModuleDAO moduleDAO = getDAOObject();
        return moduleDAO.getModulesInApplication(dtoType, applicationCode);
    }
    
    public <T extends Module> List<T> getFirstLevelModulesInApplication(Class<T> dtoType,
    Long applicationCode, Long firstParent)
    throws DAOException
    {
        ModuleDAO moduleDAO = getDAOObject();
        return moduleDAO.getFirstLevelModulesInApplication(dtoType, applicationCode, firstParent);
    }
    
    /**
     * Same query as getModulesInApplication, nested into a tree; validateName uses it to reach a
     * module's siblings.
     */
    public <T extends Module> List<T> getModulesTreeInApplication(Class<T> dtoType,
    Long applicationCode)
    throws DAOException
    {
        ModuleDAO moduleDAO = getDAOObject();
        List<T> modulesList = moduleDAO.getModulesInApplication(dtoType, applicationCode);
        return BOUtils.buildEntitiesTree(modulesList, null);
    }
    
    public <T extends Module> Module getByPK(Class<T> dtoType, Long moduleCode)
    throws DAOException
    {
        ModuleDAO moduleDAO = getDAOObject();
        return moduleDAO.getByPK(dtoType, moduleCode);
    }
    
    public void add(Module module)
    throws DAOException, ModuleNameExistsException
    {
        ModuleDAO moduleDAO = getDAOObject();
        try
        {
            validateName(module);
            // The index is one more than the largest index under the same parent, so a new module
            // goes last; for example, a maximum of 4 gives 5. Validation and this read both happen
            // before the transaction opens.
            module.setIndex(Long.valueOf(moduleDAO.getMaxIndex(module.getParentCode()) + 1L));
            openTransaction();
            // A root module's first parent is itself, but its code exists only after the add. So
            // it is stored with 0, then updated with its own code, both within the same
            // transaction.
            if (module.getParentCode() == null) {
                module.setFirstParentCode(0L);
                moduleDAO.add(module);
                module.setFirstParentCode(module.getCode());
                moduleDAO.update(module);
            }
            else {
                moduleDAO.add(module);
            }

            closeTransaction(true);
        }
        catch (DAOException e)
        {
            closeTransaction(false);
            throw e;
        }
    }
    
    public void update(Module module)
    throws DAOException, ModuleNameExistsException
    {
        ModuleDAO moduleDAO = getDAOObject();
        try
        {
            // Name validation runs before the transaction is opened, so a duplicate name stops the
            // update without writing anything.
            validateName(module);
            openTransaction();
            moduleDAO.update(module);
            closeTransaction(true);
        }
        catch (DAOException e)
        {
            closeTransaction(false);
            throw e;
        }
    }
    
    
    public void delete(Module module)
    throws DAOException
    {
        ModuleDAO moduleDAO = getDAOObject();
        try
        {
            openTransaction();
            // Children must go before their parent, so deleteLevel clears the loaded sub-tree from
            // the bottom up before the module itself is deleted; all of it commits or rolls back
            // together.
            deleteLevel(moduleDAO, module);
            moduleDAO.delete(module.getCode());
            closeTransaction(true);
        }
        catch (DAOException e)
        {
            closeTransaction(false);
            throw e;
        }
    }
    public void move(Module module1, Module module2)
    throws DAOException
    {
        // Saves both modules in one transaction, so whatever changes the caller made to each are
        // applied together or not at all.
        ModuleDAO moduleDAO = getDAOObject();
        try
        {
            openTransaction();
            moduleDAO.update(module1);
            moduleDAO.update(module2);
            closeTransaction(true);
        }
        catch (DAOException e)
        {
            closeTransaction(false);
            throw e;
        }
    }
    
    @Override
    protected ModuleDAO getDAOObject()
    {
    	// Narrows BaseBO's DAO to ModuleDAO so the methods above can call its module-specific
    	// queries.
    	return (ModuleDAO)super.getDAOObject();
    }
    /**
     * A post-order walk over the subModules already attached to each module. Every module that has
     * a sub-module list gets deleteLevel for its code after its children; modules with a null list
     * do not. Nothing is reloaded from the DAO, so only the tree the caller passed in is covered.
     */
    private void deleteLevel(ModuleDAO moduleDAO, Module module)
    throws DAOException
    {
        if (module.getSubModules() != null)
        {
            for (Module subModule : module.getSubModules())
                deleteLevel(moduleDAO, subModule);
            moduleDAO.deleteLevel(module.getCode());
        }
    }
    
    /**
     * Only modules with a parent are checked, so two root modules may share a name. The whole
     * application tree is loaded to find the parent and its current children.
     */
    private void validateName(Module module)
    throws ModuleNameExistsException, DAOException
    {
        Long parentCode = module.getParentCode();
        if (parentCode == null)
            return;
        List<Module> modules = getModulesTreeInApplication(Module.class,
        module.getApplicationCode());
        List<Module> subItems = getParentModule(modules, parentCode).getSubModules();
        if (subItems == null || subItems.size() == 0)
            return;
        // A child with the same code is the module itself and is skipped, so an update that keeps
        // its name passes; names are compared case-sensitively with equals.
        for (Module item : subItems)
            if (!item.getCode().equals(module.getCode())
            && item.getName().equals(module.getName()))
            throw new ModuleNameExistsException(DUBLICATED_NAME);
    }
    
    /**
     * Depth-first search through the nested list; it returns the first module whose code equals
     * itemCode, or null when no level has one.
     */
    private Module getParentModule(List<Module> modules, Long itemCode)
    {
        for (Module module : modules)
        {
            if (module.getCode().equals(itemCode))
                return module;
            List<Module> subModules = module.getSubModules();
            if (subModules != null && subModules.size() != 0)
            {
                Module selectedModule = getParentModule(subModules, itemCode);
                if (selectedModule != null)
                    return selectedModule;
            }
        }
        return null;
    }
    /**
     * Returns the DAO's map of Long codes to strings; no transaction is opened for the read, and
     * on DAOException closeTransaction(false) is called before rethrowing.
     */
    public HashMap<Long, String> getLockedModules()
    throws DAOException
    {
        ModuleDAO moduleDAO = getDAOObject();
        try
        {
            return moduleDAO.getLockedModules();
        }
        catch (DAOException e)
        {
            closeTransaction(false);
            throw e;
        }
    }

    /**
     * Same flow as getByApplication, except that the DAO and DevObjectBO use their codes-only
     * queries and each module also gets the application set on it.
     */
    public <M extends Module, D extends DevObject, B extends BsnObject> List<Module> getByApplicationCodesOnly(
            Class<M> moduleDtoType, Class<D> devObjectDtoType, Class<B> bsnObjectDtoType, Application application)
            throws DAOException
    {
        ModuleDAO moduleDAO = getDAOObject();
        List<M> modulesList = moduleDAO.getByApplicationCodesOnly(moduleDtoType, application.getCode());
        if (modulesList.size() > 0)
        {
            DevObjectBO devObjectBO = DevObjectBO.getInstance();
            DevTechnologyBO devTechnologyBO = DevTechnologyBO.getInstance();
            DevTechnologyCodeMatcher<DevTechnology> devTechnologyCodeMatcher = new DevTechnologyCodeMatcher<DevTechnology>();

            List<DevTechnology> technologies = application.getTechnologies();
            
            Long devTechnologyCode;
            DevTechnology devTechnology;
            
            List<D> devObjectsList;
            
            for (Module module : modulesList)
            {
                module.setApplication(application);

                devTechnologyCode = module.getTechnologyCode();
                devTechnology = null;
                if (technologies == null)
                {
                    technologies = new ArrayList<DevTechnology>();
                    application.setTechnologies(technologies);
                }
                else
                {
                    devTechnologyCodeMatcher.setCode(devTechnologyCode);
                    devTechnology = SharedUtils.find(technologies, devTechnologyCodeMatcher);
                }
                if (devTechnology == null)
                {
                    devTechnology = devTechnologyBO.getRelatedInfo(DevTechnology.class, devTechnologyCode);
                    technologies.add(devTechnology);
                }
                
                module.setTechnology(devTechnology);

                devObjectsList = devObjectBO.getByModuleCodesOnly(devObjectDtoType, bsnObjectDtoType, module);
                if (devObjectsList.size() > 0)
                    module.setDevObjects(devObjectsList);
            }
        }
        return (List<Module>) BOUtils.buildEntitiesTree(modulesList, null);
    }

    /**
     * The result lists, in order, the current module, its parent if it has one, and the main
     * module if it exists and is neither of those, all passed through the tree builder. Only the
     * current module has its technology filled in. An unknown moduleCode gives an empty list.
     */
    public <M extends Module, D extends DevObject, B extends BsnObject> List<Module> getCurrentModuleByApplication(
            Class<M> moduleDtoType, Application application, Long mainModuleCode, Long moduleCode)
            throws DAOException
    {
        ModuleDAO moduleDAO = getDAOObject();
        Module currentModule = moduleDAO.getByPK(moduleDtoType, moduleCode);
        List<Module> modulesList = new ArrayList<Module>();
        
        if (currentModule != null) {
            modulesList.add(currentModule);
            
            // A root module has no parent to add.
            if (currentModule.getParentCode() != null) {
                Module parentModule = moduleDAO.getByPK(moduleDtoType, currentModule.getParentCode());
                modulesList.add(parentModule);
            }

            Module mainModule = moduleDAO.getByPK(moduleDtoType, mainModuleCode);
            // The main module is left out when it is the current module or that module's parent,
            // so no module is listed twice.
            if (mainModule != null && !mainModule.getCode().equals(currentModule.getCode())
                    && !mainModule.getCode().equals(currentModule.getParentCode()))
                modulesList.add(mainModule);

            DevTechnologyBO devTechnologyBO = DevTechnologyBO.getInstance();
            DevTechnologyCodeMatcher<DevTechnology> devTechnologyCodeMatcher = new DevTechnologyCodeMatcher<DevTechnology>();

            // Same technology lookup and caching in the application's list as getByApplication,
            // done here for the current module only.
            List<DevTechnology> technologies = application.getTechnologies();
            
            Long devTechnologyCode = currentModule.getTechnologyCode();
            DevTechnology devTechnology = null;
            if (technologies == null)
            {
                technologies = new ArrayList<DevTechnology>();
                application.setTechnologies(technologies);
            }
            else
            {
                devTechnologyCodeMatcher.setCode(devTechnologyCode);
                devTechnology = SharedUtils.find(technologies, devTechnologyCodeMatcher);
            }
            if (devTechnology == null)
            {
                devTechnology = devTechnologyBO.getRelatedInfo(DevTechnology.class, devTechnologyCode);
                technologies.add(devTechnology);
            }
            
            currentModule.setTechnology(devTechnology);
        }
        return BOUtils.buildEntitiesTree(modulesList, null);
    }
}
