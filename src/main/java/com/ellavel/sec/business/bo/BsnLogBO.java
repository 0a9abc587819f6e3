/*
 * Logs a business transaction: the transaction row is written first, then each parameter that has
 * a value, then user-related rows chosen by the transaction's operation type. Every write goes
 * through the BsnLogDAO returned by getDAOObject, with no openTransaction or closeTransaction
 * calls here. Any Exception thrown while writing the transaction or its user rows is caught in
 * registerTransactionForLog, which calls cleantrans and prints the stack trace instead of
 * rethrowing, so callers never receive an Exception from this class.
 */
package com.ellavel.sec.business.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.business.dao.BsnLogDAO;
import com.ellavel.sec.business.entity.ParamterDTO;
import com.ellavel.sec.business.entity.Transactions;
import com.ellavel.sec.business.entity.UserGroup;

import java.util.List;

public class BsnLogBO extends BaseBO {

    private static final BsnLogBO intsance = new BsnLogBO();

    public static BsnLogBO getInstance() {
        return intsance;
    }

    public BsnLogBO() {
        super(BsnLogDAO.class);
    }

    public void registerTransactionForLog(Transactions transDTO) {
        BsnLogDAO bsnLogDAO = getDAOObject();
        try {
            bsnLogDAO.addtrans(transDTO);

            // A non-null but empty list passes this check, but the get(0) below then throws
            // IndexOutOfBoundsException, which ends in the catch block and runs cleantrans.
            if (transDTO.getParamtersList() != null) {
                registerParamListforLog(transDTO.getTranscationID(),
                        transDTO.getParamtersList());
                if (((ParamterDTO) transDTO.getParamtersList().get(0)).getParamKey() != null) {
                    System.out.println("Log Main trans Param key: "
                            + ((ParamterDTO) transDTO.getParamtersList().get(0)).getParamKey().toString()
                            + " param value:"
                            + ((ParamterDTO) transDTO.getParamtersList().get(0)).getParamValue());
                }
                // The user rows read parameters by position, so the list order must match what
                // logUserData expects for the operation type.
                logUserData(transDTO, transDTO.getParamtersList());
                
            }
            System.out.println("Log Main trans ID : "
                    + transDTO.getTranscationID() + " log trans type :" + transDTO.getOperType().toString());

        } catch (Exception e) {
            // A failure in cleantrans is ignored so that the original exception is still printed.
            try {
                bsnLogDAO.cleantrans();
            } catch (DAOException f) {
            }
            System.out.println("Log Exception(BSN Layer): ");
            e.printStackTrace();
        }
    }

    private void registerParamListforLog(Long transID,
            java.util.List<ParamterDTO> paramList) {
        BsnLogDAO bsnLogDAO = getDAOObject();
        // Parameters with a null value are skipped, and a DAOException on one parameter is
        // swallowed so the remaining parameters are still written.
        for (ParamterDTO DTO : paramList) {
            if (DTO.getParamValue() != null) {
            try {
                bsnLogDAO.addParam(transID, DTO);

            } catch (DAOException e) {
            }
            }
        }
    }

    private void logUserData(Transactions transDTO,
            List<ParamterDTO> paramList) throws DAOException {
        BsnLogDAO bsnLogDAO = getDAOObject();

        // Unboxing a null operation type throws NullPointerException, which the caller's catch
        // handles.
        int choice = transDTO.getOperType().intValue();

        try {
            switch (choice) {

                // Type 1 needs at least three parameters, passed as their string values in order.
                case 1:
                    bsnLogDAO.addUserData(transDTO.getTranscationID(),
                            paramList.get(0).getParamValue(),
                            paramList.get(1).getParamValue(),
                            paramList.get(2).getParamValue());
                    break;

                case 2:
                    // Parameters 1 to 3 are parsed with Long.valueOf; a value such as "12a" throws
                    // NumberFormatException, which is not caught here and reaches the catch in
                    // registerTransactionForLog.
                    bsnLogDAO.addUserDatabyGrpCodeAndCivil(transDTO.getTranscationID(),
                            paramList.get(0).getParamValue(), Long.valueOf(paramList.get(1).getParamValue()), Long.valueOf(paramList.get(2).getParamValue()), Long.valueOf(paramList.get(3).getParamValue()));
                    break;

                case 3:
                case 4:
                case 5:
                case 12:
                case 13:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                    // These types need two parameters, the first and second values in order.
                    bsnLogDAO.addUserDatabyUserAndGrp(
                            transDTO.getTranscationID(),
                            paramList.get(0).getParamValue(),
                            paramList.get(1).getParamValue());
                    break;

                case 6:
                case 7:
                    // The first parameter's object list must hold UserGroup elements.
                    logByListOfUsers(transDTO.getTranscationID(), paramList.get(0).getObjList(), bsnLogDAO);
                    break;

                case 29:
                    // Without a list, type 29 falls back to logging by the first parameter's
                    // value, like the default case.
                    if (paramList.get(0).getObjList() != null) {
                        logByListOfUsers(transDTO.getTranscationID(), paramList.get(0).getObjList(), bsnLogDAO);
                    } else {
                        bsnLogDAO.addUserDatabyGroup(
                                transDTO.getTranscationID(),
                                paramList.get(0).getParamValue());
                    }               
                    break;
                default:
                    bsnLogDAO.addUserDatabyGroup(
                            transDTO.getTranscationID(),
                            paramList.get(0).getParamValue());
                    break;

            }
        } catch (DAOException e) {
            System.out.println(e.getMessage());
            throw e;
        }
    }
    
    private void logByListOfUsers(Long trxID, List users, BsnLogDAO bsnLogDAO) throws DAOException {
        UserGroup usr;
        // Each element is cast to UserGroup, so any other element type throws ClassCastException;
        // a list of three users gives three rows under the same transaction ID.
        for (int index = 0; index < users.size(); index++) {
            usr = (UserGroup) users.get(index);
            bsnLogDAO.addUserDatabyGrpCodeAndCivil(trxID,
                    usr.getUser().getUserName(), 
                    usr.getUser().getCode(), 
                    usr.getUser().getCivilNo(), 
                    usr.getGroupCode());
        }
    }

    @Override
    protected BsnLogDAO getDAOObject() {
        return (BsnLogDAO) super.getDAOObject();
    }
}
