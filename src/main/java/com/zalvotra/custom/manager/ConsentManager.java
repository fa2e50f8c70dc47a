/*
 * Wraps the consent DAO from the shared app database. saveOrUpdate lets the caller pick insert or
 * update, and getConsent treats the first stored row as the app's consent record, returning null
 * when the table is empty or the DAO gives null.
 */
package com.zalvotra.custom.manager;

import com.zalvotra.custom.config.DB;
import com.zalvotra.custom.dao.ConsentDao;
import com.zalvotra.custom.entities.Consent;

import java.util.List;

public class ConsentManager {

    ConsentDao consentDao;


    public ConsentManager(){
        consentDao =  DB.getInstance().getAppDatabase().consentDao();
    }


    /**
     * No lookup happens here, so the caller's flag alone decides whether a row is inserted or
     * updated.
     */
    public void saveOrUpdate(Consent consent,boolean isAlreadySaved){

        if(isAlreadySaved){
            consentDao.update(consent);
        }else{
            consentDao.insert(consent);
        }
    }

    /**
     * Query the db in order that we get the app consent config info
     *
     * @return Consent
     *
     * */
    public Consent getConsent(){

        List<Consent> consents = consentDao.getAll();

        if(consents==null || consents.isEmpty()){
            return null;
        }

        return consents.get(0);
    }



}
