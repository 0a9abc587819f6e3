package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.AccessLogDAO;
import com.ellavel.sec.business.entity.AccessLogEntry;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.DevObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * AccessLog Business Class
 * 
 */
public class AccessLogBO extends BaseBO {

	/**
	 * Created once when the class is loaded; getInstance always returns this same object.
	 */
	private static final AccessLogBO intsance = new AccessLogBO();

	public AccessLogBO() {
		super(AccessLogDAO.class);
	}

	/**
	 * get Instance of the <i>AccessLogBO</i>
	 * 
	 * @return Instance of <i>AccessLogBO</i>
	 */
	public static AccessLogBO getInstance() {
		return intsance;
	}

	/**
	 * add AccessLog to data base
	 * 
	 * @param entry
	 *            access log entry to be added
	 * @throws DAOException
	 *             in case of total failure or exceptional circumstances
	 */
	public void add(AccessLogEntry entry) throws DAOException {
		// The DAO type comes from the AccessLogDAO.class passed to the constructor.
		AccessLogDAO accessLogDAO = getDAOObject();

		try {
			openTransaction();
			accessLogDAO.add(entry);
			closeTransaction(true);
		} catch (DAOException e) {
			// Only a DAOException rolls back here, and the same exception is then rethrown to the
			// caller.
			closeTransaction(false);
			throw e;
		}
	}

	/**
	 * get the most bsnObjects accessed by the given userCode in the given
	 * groupCode
	 * 
	 * @param userCode
	 *            the given userCode
	 * @param groupCode
	 *            the given groupCode
	 * @param count
	 *            number of results
	 * @return List of most accessed bsnObjects
	 * @throws DAOException
	 *             in case of total failure or exceptional circumstances
	 */
	public List<BsnObject> getMostAccessed(Long userCode, Long groupCode, int count) throws DAOException {
		AccessLogDAO accessLogDAO = getDAOObject();
		List<Long> codes = accessLogDAO.getMostAccessed(userCode, groupCode, count);

		BsnObjectBO bsnObjectBO = BsnObjectBO.getInstance();
		DevObjectBO devObjectBO = DevObjectBO.getInstance();

		List<BsnObject> objects = new ArrayList<BsnObject>();
		// Results keep the DAO's order. Each code costs two lookups, so a count of 5 means up to
		// 11 DAO calls.
		for (Long code : codes) {
			BsnObject bsnObject = bsnObjectBO.getByPK(BsnObject.class, code);
			// The object is added before its DevObject is set, so the list entry receives it
			// through the same reference.
			objects.add(bsnObject);
			DevObject devObject = devObjectBO.getByPK(DevObject.class, bsnObject.getDevObjectCode());
			bsnObject.setDevObject(devObject);
		}

		return objects;
	}

	/**
	 * get the Latest bsnObjects accessed by the given userCode in the given
	 * groupCode
	 * 
	 * @param userCode
	 *            the given userCode
	 * @param groupCode
	 *            the given groupCode
	 * @param count
	 *            number of results
	 * @return List of latest accessed bsnObjects
	 * @throws DAOException
	 *             in case of total failure or exceptional circumstances
	 */
	public List<BsnObject> getLatestAccessed(Long userCode, Long groupCode, int count) throws DAOException {
		AccessLogDAO accessLogDAO = getDAOObject();
		List<Long> codes = accessLogDAO.getLatestAccessed(userCode, groupCode, count);

		BsnObjectBO bsnObjectBO = BsnObjectBO.getInstance();
		DevObjectBO devObjectBO = DevObjectBO.getInstance();

		List<BsnObject> objects = new ArrayList<BsnObject>();
		// Same two lookups per code as getMostAccessed, in the order the DAO returned.
		for (Long code : codes) {
			BsnObject bsnObject = bsnObjectBO.getByPK(BsnObject.class, code);
			objects.add(bsnObject);
			DevObject devObject = devObjectBO.getByPK(DevObject.class, bsnObject.getDevObjectCode());
			bsnObject.setDevObject(devObject);
		}

		return objects;
	}

	/**
	 * Narrows the return type so no cast is needed; valid only because the constructor registers
	 * AccessLogDAO.class.
	 */
	@Override
	protected AccessLogDAO getDAOObject() {
		return (AccessLogDAO) super.getDAOObject();
	}
}
