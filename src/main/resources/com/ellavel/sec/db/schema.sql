-- Security schema for MariaDB (>= 10.2.2, WITH RECURSIVE), the database of the mysql/ DAOs.
-- The server runs with lower_case_table_names=1: the DAO SQL mixes upper and lower case names.
-- Codes read back with LAST_INSERT_ID() are AUTO_INCREMENT; GROUP_CODE (built by GroupBO from the
-- parent's code) and notification ids (getMaxId()+1) are given by the caller.

CREATE TABLE GN_SEC_USERS (
	USER_CODE BIGINT AUTO_INCREMENT PRIMARY KEY,
	USER_NAME VARCHAR(100) NOT NULL UNIQUE,
	USER_PASSWORD VARCHAR(100),
	PASSWORDEXPIREDATE DATE,
	LOCKED BIGINT DEFAULT 0,
	CIVIL_ID BIGINT,
	USER_DELETED BIGINT DEFAULT 0,
	APP_PERM_TYPE_CODE VARCHAR(10) DEFAULT '1',
	USR_FOR_PORTAL BIGINT DEFAULT 0,
	OLD_USER_CODE BIGINT
);

CREATE TABLE GN_SEC_GROUPS (
	GROUP_CODE BIGINT PRIMARY KEY,
	GROUP_NAME VARCHAR(200) NOT NULL,
	VIEW_ALL BIGINT DEFAULT 0,
	PARENT_GROUP BIGINT REFERENCES GN_SEC_GROUPS(GROUP_CODE)
);

CREATE TABLE GN_SEC_USER_GROUPS (
	GROUP_CODE BIGINT NOT NULL REFERENCES GN_SEC_GROUPS(GROUP_CODE),
	USER_CODE BIGINT NOT NULL REFERENCES GN_SEC_USERS(USER_CODE),
	ADMIN BIGINT DEFAULT 0,
	PRIORITY VARCHAR(10),
	LOCKED BIGINT DEFAULT 0,
	USEINVACATIONS BIGINT,
	USEOUTSIDEWORKHOURS BIGINT,
	ENFORCE_ATTENDANCE BIGINT,
	LOCKREASON_CODE BIGINT,
	LOCKEDBY_USER BIGINT,
	LOCKEDBY_GROUP BIGINT,
	VALID_FROM_DATE DATE,
	VALID_UNTIL_DATE DATE,
	ACTUAL_EXPIRY_DATE DATE,
	MACHINE_ACCESS_ENFORCEMENT BIGINT DEFAULT 0,
	USER_IS_HIDDEN BIGINT DEFAULT 0,
	PRIMARY KEY (GROUP_CODE, USER_CODE)
);

CREATE TABLE GN_SEC_DEV_TECH (
	TECHNOLOGY_CODE BIGINT AUTO_INCREMENT PRIMARY KEY,
	TECHNOLOGY_NAME VARCHAR(100)
);

CREATE TABLE GN_SEC_APPLICATIONS (
	APPLICATION_CODE BIGINT AUTO_INCREMENT PRIMARY KEY,
	APPLICATION_NAME VARCHAR(200),
	APPLICATION_ABRV VARCHAR(50),
	APPLICATION_OWNER VARCHAR(200),
	U_DEV BIGINT DEFAULT 0
);

CREATE TABLE GN_SEC_APPLICATION_MODULES (
	APPMODULE_CODE BIGINT AUTO_INCREMENT PRIMARY KEY,
	APPMODULE_NAME VARCHAR(200),
	APPMODULE_ABRV VARCHAR(50),
	APPLICATION_CODE BIGINT REFERENCES GN_SEC_APPLICATIONS(APPLICATION_CODE),
	U_DEV BIGINT DEFAULT 0,
	APPMODULE_ORDER BIGINT,
	FIRST_PARENT BIGINT,
	LEAF_FLAG BIGINT,
	MODULE_DIST_TYPE VARCHAR(10),
	TECHNOLOGY_CODE BIGINT REFERENCES GN_SEC_DEV_TECH(TECHNOLOGY_CODE),
	TREE_LEVEL BIGINT,
	VIEW_FLAG BIGINT,
	PARENT_APPMODULE_CODE BIGINT REFERENCES GN_SEC_APPLICATION_MODULES(APPMODULE_CODE),
	MAIN_PAGE VARCHAR(400)
);

CREATE TABLE GN_SEC_MOD_OBJ_TYPES (
	MODOBJTYPE_CODE BIGINT AUTO_INCREMENT PRIMARY KEY,
	MODOBJTYPE_NAME VARCHAR(100),
	ROOT BIGINT,
	TECHNOLOGY_CODE BIGINT REFERENCES GN_SEC_DEV_TECH(TECHNOLOGY_CODE)
);

CREATE TABLE GN_SEC_DEV_OT_PROPERTIES (
	DEVTYPEPROPERTY_CODE BIGINT AUTO_INCREMENT PRIMARY KEY,
	DEVTYPEPROPERTY_NAME VARCHAR(100),
	MODOBJTYPE_CODE BIGINT REFERENCES GN_SEC_MOD_OBJ_TYPES(MODOBJTYPE_CODE),
	GRANTEDDEFAULT_VALUE VARCHAR(100),
	RVKDDEFAULT_VALUE VARCHAR(100),
	GUI_PROP BIGINT
);

CREATE TABLE GN_SEC_DEV_OBJ_TYP_HIERARCHY (
	PARENT_MODOBJTYPE BIGINT NOT NULL REFERENCES GN_SEC_MOD_OBJ_TYPES(MODOBJTYPE_CODE),
	CHILD_MODOBJTYPE BIGINT NOT NULL REFERENCES GN_SEC_MOD_OBJ_TYPES(MODOBJTYPE_CODE),
	PRIMARY KEY (PARENT_MODOBJTYPE, CHILD_MODOBJTYPE)
);

CREATE TABLE GN_SEC_MODULE_OBJECTS (
	MODOBJECT_CODE BIGINT AUTO_INCREMENT PRIMARY KEY,
	MODOBJECT_NAME VARCHAR(200),
	MODOBJECT_PROMPT VARCHAR(200),
	DATABASE_OBJECT VARCHAR(200),
	MODOBJECT_PAGE VARCHAR(400),
	LEAF_FLAG BIGINT,
	TREE_LEVEL BIGINT,
	FIRST_PARENT BIGINT,
	U_DEV BIGINT DEFAULT 0,
	MODOBJTYPE_CODE BIGINT REFERENCES GN_SEC_MOD_OBJ_TYPES(MODOBJTYPE_CODE),
	APPMODULE_CODE BIGINT REFERENCES GN_SEC_APPLICATION_MODULES(APPMODULE_CODE),
	PARENT_MODOBJECT BIGINT REFERENCES GN_SEC_MODULE_OBJECTS(MODOBJECT_CODE)
);

CREATE TABLE GN_SEC_BSN_OBJECTS (
	BSNOBJECT_CODE BIGINT AUTO_INCREMENT PRIMARY KEY,
	BSNOBJECT_NAME VARCHAR(200),
	MODOBJECT_CODE BIGINT REFERENCES GN_SEC_MODULE_OBJECTS(MODOBJECT_CODE),
	PARENT_BSNOBJECT BIGINT REFERENCES GN_SEC_BSN_OBJECTS(BSNOBJECT_CODE)
);

CREATE TABLE GN_SEC_BSN_OBJ_PROPERTIES (
	BSNOBJECT_CODE BIGINT NOT NULL REFERENCES GN_SEC_BSN_OBJECTS(BSNOBJECT_CODE),
	DEVTYPEPROPERTY_CODE BIGINT NOT NULL REFERENCES GN_SEC_DEV_OT_PROPERTIES(DEVTYPEPROPERTY_CODE),
	GRANTEDPROPERTY_VALUE VARCHAR(100),
	RVKDPROPERTY_VALUE VARCHAR(100),
	PRIMARY KEY (BSNOBJECT_CODE, DEVTYPEPROPERTY_CODE)
);

CREATE TABLE GN_SEC_MOD_MENU_ITEMS (
	MNUITEM_CODE BIGINT AUTO_INCREMENT PRIMARY KEY,
	PARENT_MNUITEM BIGINT REFERENCES GN_SEC_MOD_MENU_ITEMS(MNUITEM_CODE),
	APPMODULE_CODE BIGINT REFERENCES GN_SEC_APPLICATION_MODULES(APPMODULE_CODE),
	BSNOBJECT_CODE BIGINT REFERENCES GN_SEC_BSN_OBJECTS(BSNOBJECT_CODE),
	MNUITEM_NAME VARCHAR(200),
	MNUITEM_INDEX BIGINT,
	MNUITEM_URL VARCHAR(400),
	MAIN_MNUITEM BIGINT
);

-- One set of APPLICATION_CODE | APPMODULE_CODE | BSNOBJECT_GRANTEDFORM | BSNOBJECT_RVKDOBJECT a row.
CREATE TABLE GN_SEC_GROUP_GRANTED_FUNCTIONS (
	GRPFUNCTION_SERIAL BIGINT AUTO_INCREMENT PRIMARY KEY,
	GROUP_CODE BIGINT NOT NULL REFERENCES GN_SEC_GROUPS(GROUP_CODE),
	ASSIGNER_USER BIGINT,
	ASSIGNER_GROUP BIGINT,
	APPLICATION_CODE BIGINT REFERENCES GN_SEC_APPLICATIONS(APPLICATION_CODE),
	APPMODULE_CODE BIGINT REFERENCES GN_SEC_APPLICATION_MODULES(APPMODULE_CODE),
	BSNOBJECT_GRANTEDFORM BIGINT REFERENCES GN_SEC_BSN_OBJECTS(BSNOBJECT_CODE),
	BSNOBJECT_RVKDOBJECT BIGINT REFERENCES GN_SEC_BSN_OBJECTS(BSNOBJECT_CODE)
);

CREATE TABLE GN_SEC_USER_RVKD_FUNCTIONS (
	USER_CODE BIGINT NOT NULL,
	USERGRPGROUP_CODE BIGINT NOT NULL,
	GRPFUNCTION_SERIAL BIGINT NOT NULL REFERENCES GN_SEC_GROUP_GRANTED_FUNCTIONS(GRPFUNCTION_SERIAL),
	GRPFUNCTIONGROUP_CODE BIGINT NOT NULL,
	ASSIGNER_GROUP BIGINT,
	ASSIGNER_USER BIGINT,
	PRIMARY KEY (USER_CODE, USERGRPGROUP_CODE, GRPFUNCTION_SERIAL, GRPFUNCTIONGROUP_CODE)
);

CREATE TABLE GN_SEC_DEFINED_MACHINES (
	MACHINE_CODE BIGINT AUTO_INCREMENT PRIMARY KEY,
	MIN_CODE BIGINT,
	WORKCENTER_CODE BIGINT,
	MACHINE_IP VARCHAR(50),
	MACHINE_NAME VARCHAR(200),
	MACHINE_MACADDRESS VARCHAR(50),
	MACHINE_DESC VARCHAR(400),
	GROUP_CODE BIGINT,
	ACTIVE BOOLEAN DEFAULT TRUE
);

CREATE TABLE GN_SEC_GROUP_MACHINES (
	GROUP_CODE BIGINT NOT NULL REFERENCES GN_SEC_GROUPS(GROUP_CODE),
	MACHINE_CODE BIGINT NOT NULL REFERENCES GN_SEC_DEFINED_MACHINES(MACHINE_CODE),
	PRIMARY KEY (GROUP_CODE, MACHINE_CODE)
);

CREATE TABLE GN_SEC_USER_GROUP_MACHINES (
	GROUP_CODE BIGINT NOT NULL,
	USER_CODE BIGINT NOT NULL,
	MACHINE_CODE BIGINT NOT NULL,
	ACTIVE BOOLEAN DEFAULT TRUE,
	PRIMARY KEY (GROUP_CODE, USER_CODE, MACHINE_CODE)
);

CREATE TABLE GN_SEC_ACCESS_LOG (
	ID VARCHAR(32) PRIMARY KEY,
	USER_CODE BIGINT,
	GROUP_CODE BIGINT,
	SESSION_ID VARCHAR(200),
	BSNOBJECT_CODE BIGINT,
	DENIED BOOLEAN,
	TIME DATETIME(3)
);

CREATE TABLE GN_SEC_NOTIFICATIONS (
	ID BIGINT PRIMARY KEY,
	TYPE BIGINT,
	BRIEF_MSG VARCHAR(400),
	DETAILED_MSG VARCHAR(4000),
	FROM_TIME DATETIME,
	TO_TIME DATETIME,
	COUNT_DOWN BOOLEAN,
	FOR_ALL BOOLEAN,
	CREATED_BY BIGINT
);

CREATE TABLE GN_SEC_NOTIFICATION_USERS (
	NOTIFICATION_ID BIGINT NOT NULL REFERENCES GN_SEC_NOTIFICATIONS(ID),
	USER_CODE BIGINT NOT NULL REFERENCES GN_SEC_USERS(USER_CODE),
	PRIMARY KEY (NOTIFICATION_ID, USER_CODE)
);

-- Civil registry data read by UserDAO.getEmpName.
CREATE TABLE INF_KWT_CITIZENS_RESIDENTS (
	CIVIL_ID BIGINT PRIMARY KEY,
	FIRST_NAME VARCHAR(100),
	SECOND_NAME VARCHAR(100),
	THIRD_NAME VARCHAR(100),
	LAST_NAME VARCHAR(100)
);

-- Work centers of a group: ministry (MIN_CODE) and work center (WRK_CODE, '00' for the ministry
-- itself); GroupDAO.addGroupWrk copies the parent's to a new group.
CREATE TABLE GN_SEC_GROUP_WORK_CENTERS (
	GROUP_CODE BIGINT NOT NULL REFERENCES GN_SEC_GROUPS(GROUP_CODE),
	MIN_CODE BIGINT NOT NULL,
	WRK_CODE VARCHAR(20) NOT NULL,
	PRIMARY KEY (GROUP_CODE, MIN_CODE, WRK_CODE)
);

-- Groups (and their trees) hidden from a group: GroupDAO.getFirstLevel leaves them out.
-- ID: the DAO's SharedUtils.generateUniqueId (32 hex characters).
CREATE TABLE GN_SEC_DATA_EXCEPTIONS (
	ID VARCHAR(32) PRIMARY KEY,
	GROUP_CODE BIGINT NOT NULL REFERENCES GN_SEC_GROUPS(GROUP_CODE),
	EXCLUDED_GROUP_CODE BIGINT NOT NULL REFERENCES GN_SEC_GROUPS(GROUP_CODE)
);

-- Certificate types by business object (UserGroupDAO.getCertificatsForUser).
CREATE TABLE GN_SEC_CER_MNU_MAP (
	CMM_CER_TYPE BIGINT NOT NULL,
	CMM_BSNOBJECT_CODE BIGINT NOT NULL REFERENCES GN_SEC_BSN_OBJECTS(BSNOBJECT_CODE),
	PRIMARY KEY (CMM_CER_TYPE, CMM_BSNOBJECT_CODE)
);

-- Module locks (ModuleDAO.getLockedModules): the message shown for a module while a valid lock
-- (MOD_LOCK_IS_VALID = 1) has not ended; FROMDATEALIAS and TODATEALIAS are the words put before
-- the dates.
CREATE TABLE GN_SEC_MODULES_LOCKED (
	MOD_APPMODULE_CODE BIGINT NOT NULL REFERENCES GN_SEC_APPLICATION_MODULES(APPMODULE_CODE),
	MOD_LOCK_MSG VARCHAR(400),
	MOD_LOCK_REASONWORD VARCHAR(100),
	LOCK_MOD_REASON_DESC VARCHAR(400),
	FROMDATEALIAS VARCHAR(50),
	TODATEALIAS VARCHAR(50),
	LOCK_START_DATE DATE,
	LOCK_END_DATE DATE,
	MOD_LOCK_IS_VALID BIGINT DEFAULT 1
);

-- Process ids (MySQLDAODbObject.initializeProcess/terminateProcess). Each work table below holds
-- the rows one prepare procedure writes for a pid; deleting the pid deletes them.
CREATE TABLE gn_sec_daos__pids (
	pid VARCHAR(32) PRIMARY KEY
);

DELIMITER //

-- Creates the work table <name>(pid, <col>) with its cascade to gn_sec_daos__pids.
CREATE PROCEDURE gn_sec_daos__make_work_table(IN tname VARCHAR(100), IN col VARCHAR(64))
BEGIN
	SET @ddl = CONCAT('CREATE TABLE ', tname, ' (pid VARCHAR(32) NOT NULL, ', col,
		' BIGINT NOT NULL, KEY (pid), FOREIGN KEY (pid) REFERENCES gn_sec_daos__pids(pid) ON DELETE CASCADE)');
	PREPARE st FROM @ddl;
	EXECUTE st;
	DEALLOCATE PREPARE st;
END //

-- The trees, each written into the work table tname for pid:
-- a group and its descendants
CREATE PROCEDURE gn_sec_daos__fill_group_tree(IN tname VARCHAR(100), IN p VARCHAR(32), IN code BIGINT)
BEGIN
	SET @q = CONCAT('INSERT INTO ', tname, ' (pid, GROUP_CODE)',
		' WITH RECURSIVE t AS (SELECT GROUP_CODE FROM GN_SEC_GROUPS WHERE GROUP_CODE = ?',
		' UNION ALL SELECT g.GROUP_CODE FROM GN_SEC_GROUPS g JOIN t ON g.PARENT_GROUP = t.GROUP_CODE)',
		' SELECT ?, GROUP_CODE FROM t');
	SET @c = code, @p = p;
	PREPARE st FROM @q;
	EXECUTE st USING @c, @p;
	DEALLOCATE PREPARE st;
END //

-- a module and its descendants (up = 0) or its ancestors (up = 1)
CREATE PROCEDURE gn_sec_daos__fill_module_tree(IN tname VARCHAR(100), IN p VARCHAR(32), IN code BIGINT, IN up INT)
BEGIN
	SET @q = CONCAT('INSERT INTO ', tname, ' (pid, APPMODULE_CODE)',
		' WITH RECURSIVE t AS (SELECT APPMODULE_CODE, PARENT_APPMODULE_CODE FROM GN_SEC_APPLICATION_MODULES WHERE APPMODULE_CODE = ?',
		' UNION ALL SELECT m.APPMODULE_CODE, m.PARENT_APPMODULE_CODE FROM GN_SEC_APPLICATION_MODULES m JOIN t ON ',
		IF(up = 1, 'm.APPMODULE_CODE = t.PARENT_APPMODULE_CODE', 'm.PARENT_APPMODULE_CODE = t.APPMODULE_CODE'),
		') SELECT ?, APPMODULE_CODE FROM t');
	SET @c = code, @p = p;
	PREPARE st FROM @q;
	EXECUTE st USING @c, @p;
	DEALLOCATE PREPARE st;
END //

-- a dev object and its descendants
CREATE PROCEDURE gn_sec_daos__fill_dev_obj_tree(IN tname VARCHAR(100), IN p VARCHAR(32), IN code BIGINT)
BEGIN
	SET @q = CONCAT('INSERT INTO ', tname, ' (pid, MODOBJECT_CODE)',
		' WITH RECURSIVE t AS (SELECT MODOBJECT_CODE FROM GN_SEC_MODULE_OBJECTS WHERE MODOBJECT_CODE = ?',
		' UNION ALL SELECT o.MODOBJECT_CODE FROM GN_SEC_MODULE_OBJECTS o JOIN t ON o.PARENT_MODOBJECT = t.MODOBJECT_CODE)',
		' SELECT ?, MODOBJECT_CODE FROM t');
	SET @c = code, @p = p;
	PREPARE st FROM @q;
	EXECUTE st USING @c, @p;
	DEALLOCATE PREPARE st;
END //

-- a business object and its descendants (children_only = 0), or only its descendants (1)
CREATE PROCEDURE gn_sec_daos__fill_bsn_obj_tree(IN tname VARCHAR(100), IN p VARCHAR(32), IN code BIGINT, IN children_only INT)
BEGIN
	SET @q = CONCAT('INSERT INTO ', tname, ' (pid, BSNOBJECT_CODE)',
		' WITH RECURSIVE t AS (SELECT BSNOBJECT_CODE FROM GN_SEC_BSN_OBJECTS WHERE ',
		IF(children_only = 1, 'PARENT_BSNOBJECT', 'BSNOBJECT_CODE'), ' = ?',
		' UNION ALL SELECT b.BSNOBJECT_CODE FROM GN_SEC_BSN_OBJECTS b JOIN t ON b.PARENT_BSNOBJECT = t.BSNOBJECT_CODE)',
		' SELECT ?, BSNOBJECT_CODE FROM t');
	SET @c = code, @p = p;
	PREPARE st FROM @q;
	EXECUTE st USING @c, @p;
	DEALLOCATE PREPARE st;
END //

DELIMITER ;

-- Work tables, by the DAO method that reads them.
CALL gn_sec_daos__make_work_table('gn_sec_daos__group__get_tree__group_tree', 'GROUP_CODE');                 -- GroupDAO.getTree
CALL gn_sec_daos__make_work_table('gn_sec_daos__group__get_childern_count__group_tree', 'GROUP_CODE');       -- GroupDAO.getTotalChildGroupsCount
CALL gn_sec_daos__make_work_table('gn_sec_daos__group__search__group_tree', 'GROUP_CODE');                   -- GroupDAO.search, getSearchCount
CALL gn_sec_daos__make_work_table('gn_sec_daos__user__search__group_tree', 'GROUP_CODE');                    -- UserDAO.search, getSearchCount
CALL gn_sec_daos__make_work_table('gn_sec_daos__user_group__get_users__group_tree', 'GROUP_CODE');           -- UserGroupDAO.getUsersInGroupTree
CALL gn_sec_daos__make_work_table('gn_sec_daos__module__get_parents_tree__mod_tree', 'APPMODULE_CODE');      -- ModuleDAO.getParentsTree
CALL gn_sec_daos__make_work_table('gn_sec_daos__devobject__get_objects_tree__dev_obj_tree', 'MODOBJECT_CODE'); -- DevObjectDAO.getObjectsTreeInParentObject
CALL gn_sec_daos__make_work_table('gn_sec_daos__bsnobject__get_by_devobject__dev_obj_tree', 'MODOBJECT_CODE'); -- BsnObjectDAO.getByDevObject
CALL gn_sec_daos__make_work_table('gn_sec_daos__bsnobject__get_subobjects__bsn_obj_tree', 'BSNOBJECT_CODE');   -- BsnObjectDAO.getSubObjectsInObject
-- GroupFunctionDAO
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp__fnc_del_r_sobjs_in_app__group_tree', 'GROUP_CODE');     -- deleteRevokedSubObjectsInApplication
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp__fnc_del_g_objs_in_app__group_tree', 'GROUP_CODE');      -- deleteGrantedObjectsInApplication
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp__fnc_del_g_mods_in_app__group_tree', 'GROUP_CODE');      -- deleteGrantedModulesInApplication
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp__fnc_del_g_fnc_grp_tree__group_tree', 'GROUP_CODE');     -- deleteGrantedFunctionForGroupTree
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp__fnc_del_g_app__group_tree', 'GROUP_CODE');              -- deleteGrantedApplication
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp__fnc_del_r_sobjs_mod_tree__group_tree', 'GROUP_CODE');   -- deleteRevokedSubObjectsInModuleTree
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp__fnc_del_r_sobjs_mod_tree__mod_tree', 'APPMODULE_CODE');
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp__fnc_del_g_objs_mod_tree__group_tree', 'GROUP_CODE');    -- deleteGrantedObjectsInModuleTree
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp__fnc_del_g_objs_mod_tree__mod_tree', 'APPMODULE_CODE');
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp__fnc_del_g_mod_tree__group_tree', 'GROUP_CODE');         -- deleteGrantedModuleTree
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp__fnc_del_g_mod_tree__mod_tree', 'APPMODULE_CODE');
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp__fnc_del_r_sobjs_obj_tree__group_tree', 'GROUP_CODE');   -- deleteRevokedSubObjectsInObjectTree
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp__fnc_del_r_sobjs_obj_tree__obj_tree', 'BSNOBJECT_CODE');
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp_fnc__add_usr_r_sobjs_mod__g_objs_tree', 'BSNOBJECT_CODE'); -- addUserRevokedSubObjectsInModule
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp_fnc__add_usr_r_sobjs_obj__obj_tree', 'BSNOBJECT_CODE');  -- addUserRevokedSubObjectsInObjectTree
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp_fnc__g_sobjs_in_obj__bsn_obj_tree', 'BSNOBJECT_CODE');   -- getGrantedSubObjectsInObject
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp_fnc__del_r_obj_tree__bsn_obj_tree', 'BSNOBJECT_CODE');   -- deleteRevokedSubObejctTree
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp_fnc__app_has_g_mods__grp_tree', 'GROUP_CODE');           -- isApplicationHasGrantedModules
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp_fnc__mod_has_g_objs__grp_tree', 'GROUP_CODE');           -- isModuleHasGrantedObjects
CALL gn_sec_daos__make_work_table('gn_sec_daos__grp_fnc__g_parents_for_mod__mod_tree', 'APPMODULE_CODE');    -- getGrantedParentsForModule
-- UserRevokedFunctionDAO
CALL gn_sec_daos__make_work_table('gn_sec_daos__usr_r_fnc__del_r_objs_in_app__group_tree', 'GROUP_CODE');    -- deleteRevokedObjectsInApplication
CALL gn_sec_daos__make_work_table('gn_sec_daos__usr_r_fnc__del_r_mods_in_app__group_tree', 'GROUP_CODE');    -- deleteRevokedModulesInApplication
CALL gn_sec_daos__make_work_table('gn_sec_daos__usr_r_fnc__del_r_app__group_tree', 'GROUP_CODE');            -- deleteRevokedApplication
CALL gn_sec_daos__make_work_table('gn_sec_daos__usr_r_fnc_del_r_objs_mod_tree__group_tree', 'GROUP_CODE');   -- deleteRevokedObjectsInModuleTree
CALL gn_sec_daos__make_work_table('gn_sec_daos__usr_r_fnc_del_r_objs_mod_tree__mod_tree', 'APPMODULE_CODE');
CALL gn_sec_daos__make_work_table('gn_sec_daos__usr_r_fnc_del_r_mod_tree__group_tree', 'GROUP_CODE');        -- deleteRevokedModuleTree
CALL gn_sec_daos__make_work_table('gn_sec_daos__usr_r_fnc_del_r_mod_tree__mod_tree', 'APPMODULE_CODE');
CALL gn_sec_daos__make_work_table('gn_sec_daos__usr_r_fnc__del_r_fncs__group_tree', 'GROUP_CODE');           -- deleteFunctionForUsersInGroupTree
CALL gn_sec_daos__make_work_table('gn_sec_daos__usr_r_fnc_del_r_smods__mod_tree', 'APPMODULE_CODE');         -- deleteRevokedSubModulesInModule
CALL gn_sec_daos__make_work_table('gn_sec_daos__usr_r_fnc__get_g_parents_tree__mod_tree', 'APPMODULE_CODE');  -- getGrantedParentsForModule
CALL gn_sec_daos__make_work_table('gn_sec_daos__usr_r_fnc__g_sobjs_in_obj__bsn_obj_tree', 'BSNOBJECT_CODE'); -- getGrantedSubObjectsInObjectForUSer

DELIMITER //

-- The prepare procedures the DAOs call: CALL <name>(pid, code[, code...]).
CREATE PROCEDURE gn_sec_daos__group__get_tree__prepare(IN p VARCHAR(32), IN g BIGINT)
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__group__get_tree__group_tree', p, g) //
CREATE PROCEDURE gn_sec_daos__group__get_childern_count__prepare(IN p VARCHAR(32), IN g BIGINT)
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__group__get_childern_count__group_tree', p, g) //
CREATE PROCEDURE gn_sec_daos__group__search__prepare(IN p VARCHAR(32), IN g BIGINT)
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__group__search__group_tree', p, g) //
CREATE PROCEDURE gn_sec_daos__user__search__prepare(IN p VARCHAR(32), IN g BIGINT)
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__user__search__group_tree', p, g) //
CREATE PROCEDURE gn_sec_daos__user_group__get_users__prepare(IN p VARCHAR(32), IN g BIGINT)
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__user_group__get_users__group_tree', p, g) //
CREATE PROCEDURE gn_sec_daos__module__get_parents_tree__prepare(IN p VARCHAR(32), IN m BIGINT)
	CALL gn_sec_daos__fill_module_tree('gn_sec_daos__module__get_parents_tree__mod_tree', p, m, 1) //
CREATE PROCEDURE gn_sec_daos__devobject__get_objects_tree__prepare(IN p VARCHAR(32), IN o BIGINT)
	CALL gn_sec_daos__fill_dev_obj_tree('gn_sec_daos__devobject__get_objects_tree__dev_obj_tree', p, o) //
CREATE PROCEDURE gn_sec_daos__bsnobject__get_by_devobject__prepare(IN p VARCHAR(32), IN o BIGINT)
	CALL gn_sec_daos__fill_dev_obj_tree('gn_sec_daos__bsnobject__get_by_devobject__dev_obj_tree', p, o) //
CREATE PROCEDURE gn_sec_daos__bsnobject__get_subobjects__prepare(IN p VARCHAR(32), IN b BIGINT)
	CALL gn_sec_daos__fill_bsn_obj_tree('gn_sec_daos__bsnobject__get_subobjects__bsn_obj_tree', p, b, 0) //

CREATE PROCEDURE gn_sec_daos__grp__fnc_del_r_sobjs_in_app__prepare(IN p VARCHAR(32), IN g BIGINT)
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__grp__fnc_del_r_sobjs_in_app__group_tree', p, g) //
CREATE PROCEDURE gn_sec_daos__grp__fnc_del_g_objs_in_app__prepare(IN p VARCHAR(32), IN g BIGINT)
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__grp__fnc_del_g_objs_in_app__group_tree', p, g) //
CREATE PROCEDURE gn_sec_daos__grp__fnc_del_g_mods_in_app__prepare(IN p VARCHAR(32), IN g BIGINT)
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__grp__fnc_del_g_mods_in_app__group_tree', p, g) //
CREATE PROCEDURE gn_sec_daos__grp__fnc_del_g_fnc_grp_tree__prepare(IN p VARCHAR(32), IN g BIGINT)
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__grp__fnc_del_g_fnc_grp_tree__group_tree', p, g) //
CREATE PROCEDURE gn_sec_daos__grp__fnc_del_g_app__prepare(IN p VARCHAR(32), IN g BIGINT)
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__grp__fnc_del_g_app__group_tree', p, g) //
CREATE PROCEDURE gn_sec_daos__grp__fnc_del_r_sobjs_mod_tree__prepare(IN p VARCHAR(32), IN g BIGINT, IN m BIGINT)
BEGIN
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__grp__fnc_del_r_sobjs_mod_tree__group_tree', p, g);
	CALL gn_sec_daos__fill_module_tree('gn_sec_daos__grp__fnc_del_r_sobjs_mod_tree__mod_tree', p, m, 0);
END //
CREATE PROCEDURE gn_sec_daos__grp__fnc_del_g_objs_mod_tree__prepare(IN p VARCHAR(32), IN g BIGINT, IN m BIGINT)
BEGIN
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__grp__fnc_del_g_objs_mod_tree__group_tree', p, g);
	CALL gn_sec_daos__fill_module_tree('gn_sec_daos__grp__fnc_del_g_objs_mod_tree__mod_tree', p, m, 0);
END //
CREATE PROCEDURE gn_sec_daos__grp__fnc_del_g_mod_tree__prepare(IN p VARCHAR(32), IN g BIGINT, IN m BIGINT)
BEGIN
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__grp__fnc_del_g_mod_tree__group_tree', p, g);
	CALL gn_sec_daos__fill_module_tree('gn_sec_daos__grp__fnc_del_g_mod_tree__mod_tree', p, m, 0);
END //
CREATE PROCEDURE gn_sec_daos__grp__fnc_del_r_sobjs_obj_tree__prepare(IN p VARCHAR(32), IN g BIGINT, IN o BIGINT)
BEGIN
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__grp__fnc_del_r_sobjs_obj_tree__group_tree', p, g);
	CALL gn_sec_daos__fill_bsn_obj_tree('gn_sec_daos__grp__fnc_del_r_sobjs_obj_tree__obj_tree', p, o, 0);
END //
-- Descendants of the module's top-level business objects that are granted to the logged-in group
-- as forms and not revoked for the logged-in user.
CREATE PROCEDURE gn_sec_daos__grp_fnc__add_usr_r_sobjs_mod__prepare(IN p VARCHAR(32), IN m BIGINT, IN lg BIGINT, IN lu BIGINT)
	INSERT INTO gn_sec_daos__grp_fnc__add_usr_r_sobjs_mod__g_objs_tree (pid, BSNOBJECT_CODE)
	WITH RECURSIVE t AS (
		SELECT b.BSNOBJECT_CODE FROM GN_SEC_BSN_OBJECTS b WHERE b.PARENT_BSNOBJECT IN (
			SELECT GF.BSNOBJECT_GRANTEDFORM
			FROM GN_SEC_MODULE_OBJECTS MO
			JOIN GN_SEC_BSN_OBJECTS BO ON BO.MODOBJECT_CODE = MO.MODOBJECT_CODE
			JOIN GN_SEC_GROUP_GRANTED_FUNCTIONS GF ON GF.BSNOBJECT_GRANTEDFORM = BO.BSNOBJECT_CODE
			LEFT JOIN GN_SEC_USER_RVKD_FUNCTIONS RF ON RF.GRPFUNCTIONGROUP_CODE = GF.GROUP_CODE
				AND RF.GRPFUNCTION_SERIAL = GF.GRPFUNCTION_SERIAL AND RF.USER_CODE = lu
			WHERE MO.PARENT_MODOBJECT IS NULL AND MO.APPMODULE_CODE = m AND GF.GROUP_CODE = lg
				AND RF.USER_CODE IS NULL)
		UNION ALL
		SELECT b.BSNOBJECT_CODE FROM GN_SEC_BSN_OBJECTS b JOIN t ON b.PARENT_BSNOBJECT = t.BSNOBJECT_CODE)
	SELECT p, BSNOBJECT_CODE FROM t //
CREATE PROCEDURE gn_sec_daos__grp_fnc__add_usr_r_sobjs_obj__prepare(IN p VARCHAR(32), IN o BIGINT)
	CALL gn_sec_daos__fill_bsn_obj_tree('gn_sec_daos__grp_fnc__add_usr_r_sobjs_obj__obj_tree', p, o, 1) //
CREATE PROCEDURE gn_sec_daos__grp_fnc__g_sobjs_in_obj__prepare(IN p VARCHAR(32), IN o BIGINT)
	CALL gn_sec_daos__fill_bsn_obj_tree('gn_sec_daos__grp_fnc__g_sobjs_in_obj__bsn_obj_tree', p, o, 1) //
CREATE PROCEDURE gn_sec_daos__grp_fnc__del_r_obj_tree__prepare(IN p VARCHAR(32), IN o BIGINT)
	CALL gn_sec_daos__fill_bsn_obj_tree('gn_sec_daos__grp_fnc__del_r_obj_tree__bsn_obj_tree', p, o, 0) //
CREATE PROCEDURE gn_sec_daos__grp_fnc__app_has_g_mods__prepare(IN p VARCHAR(32), IN g BIGINT)
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__grp_fnc__app_has_g_mods__grp_tree', p, g) //
CREATE PROCEDURE gn_sec_daos__grp_fnc__mod_has_g_objs__prepare(IN p VARCHAR(32), IN g BIGINT)
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__grp_fnc__mod_has_g_objs__grp_tree', p, g) //
CREATE PROCEDURE gn_sec_daos__grp_fnc__g_parents_for_mod__prepare(IN p VARCHAR(32), IN m BIGINT)
	CALL gn_sec_daos__fill_module_tree('gn_sec_daos__grp_fnc__g_parents_for_mod__mod_tree', p, m, 1) //

CREATE PROCEDURE gn_sec_daos__usr_r_fnc__del_r_objs_in_app__prepare(IN p VARCHAR(32), IN g BIGINT)
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__usr_r_fnc__del_r_objs_in_app__group_tree', p, g) //
CREATE PROCEDURE gn_sec_daos__usr_r_fnc__del_r_mods_in_app__prepare(IN p VARCHAR(32), IN g BIGINT)
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__usr_r_fnc__del_r_mods_in_app__group_tree', p, g) //
CREATE PROCEDURE gn_sec_daos__usr_r_fnc__del_r_app__prepare(IN p VARCHAR(32), IN g BIGINT)
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__usr_r_fnc__del_r_app__group_tree', p, g) //
CREATE PROCEDURE gn_sec_daos__usr_r_fnc_del_r_objs_mod_tree__prepare(IN p VARCHAR(32), IN g BIGINT, IN m BIGINT)
BEGIN
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__usr_r_fnc_del_r_objs_mod_tree__group_tree', p, g);
	CALL gn_sec_daos__fill_module_tree('gn_sec_daos__usr_r_fnc_del_r_objs_mod_tree__mod_tree', p, m, 0);
END //
CREATE PROCEDURE gn_sec_daos__usr_r_fnc_del_r_mod_tree__prepare(IN p VARCHAR(32), IN g BIGINT, IN m BIGINT)
BEGIN
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__usr_r_fnc_del_r_mod_tree__group_tree', p, g);
	CALL gn_sec_daos__fill_module_tree('gn_sec_daos__usr_r_fnc_del_r_mod_tree__mod_tree', p, m, 0);
END //
CREATE PROCEDURE gn_sec_daos__usr_r_fnc__del_r_fncs__prepare(IN p VARCHAR(32), IN g BIGINT)
	CALL gn_sec_daos__fill_group_tree('gn_sec_daos__usr_r_fnc__del_r_fncs__group_tree', p, g) //
CREATE PROCEDURE gn_sec_daos__usr_r_fnc_del_r_smods__prepare(IN p VARCHAR(32), IN m BIGINT)
	CALL gn_sec_daos__fill_module_tree('gn_sec_daos__usr_r_fnc_del_r_smods__mod_tree', p, m, 0) //
CREATE PROCEDURE gn_sec_daos__usr_r_fnc__get_g_parents_tree__prepare(IN p VARCHAR(32), IN m BIGINT)
	CALL gn_sec_daos__fill_module_tree('gn_sec_daos__usr_r_fnc__get_g_parents_tree__mod_tree', p, m, 1) //
CREATE PROCEDURE gn_sec_daos__usr_r_fnc__g_sobjs_in_obj__prepare(IN p VARCHAR(32), IN o BIGINT)
	CALL gn_sec_daos__fill_bsn_obj_tree('gn_sec_daos__usr_r_fnc__g_sobjs_in_obj__bsn_obj_tree', p, o, 1) //

DELIMITER ;

DROP PROCEDURE gn_sec_daos__make_work_table;
