package com.ellavel.sec.business.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.entity.ParamterDTO;
import com.ellavel.sec.business.entity.Transactions;

/**
 * Every method except addtrans and cleantrans is keyed by a transaction code. A transaction's code
 * must therefore be known before its parameters or user data are added.
 */
public interface BsnLogDAO extends DAOObject {

    /**
     * Add new transaction log data
     *
     * @param trnValue the log transaction that need to add it
     * @throws DAOException
     */
    public void addtrans(Transactions trnValue) throws DAOException;

    /**
     * Add the transaction parameters
     *
     * @param transactionCode      The transaction code
     * @param oLastRecordElementId List of the last record details
     * @throws DAOException
     */
    public void addParam(Long transactionCode, ParamterDTO oLastRecordElementId) throws DAOException;

    /**
     * Add the transaction parameters with user data
     *
     * @param transactionCode    The transaction code
     * @param sdataParam         data from the param
     * @param suserNameParam     user name
     * @param sdataGrpCodeParam  group code
     * @throws DAOException
     */
    public void addUserData(Long transactionCode, String sdataParam, String suserNameParam, String sdataGrpCodeParam) throws DAOException;


    /**
     * The third argument is an IP address, not a group code. Both it and the user name are passed
     * as Strings.
     */
    public void addUserDatabyUserAndGrp(Long transactionCode, String suserNameParam, String sipAddressParam) throws DAOException;

    /**
     * The group code is a String here, while the machine, platform and application codes are Long.
     */
    public void addUserDatabyGrpCodeAndCivil(Long transactionCode, String sdataGrpCodeParam, Long smachineCodeParam, Long splatFormCodeParam, Long sapplicationCodeParam) throws DAOException;


    /**
     * Takes only the data value besides the transaction code.
     */
    public void addUserDatabyGroup(Long transactionCode, String sdataParam) throws DAOException;


    /**
     * Takes no transaction code or filter, so what it clears is fixed by the implementation, not
     * the caller.
     */
    public void cleantrans() throws DAOException;
}
