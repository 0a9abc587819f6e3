/*
 * One shared business object backed by LockReasonDAO; it adds no operations of its own and only
 * narrows getDAOObject to LockReasonDAO.
 */
package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.sec.business.dao.LockReasonDAO;

public class LockReasonBO extends BaseBO
{
	private final static LockReasonBO intsance = new LockReasonBO();
	
	private LockReasonBO()
	{
		super(LockReasonDAO.class);
	}
	
	public static LockReasonBO getInstance()
	{
		return intsance;
	}
	
	@Override
    protected LockReasonDAO getDAOObject()
    {
    	return (LockReasonDAO)super.getDAOObject();
    }
}
