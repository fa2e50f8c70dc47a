package com.zalvotra.custom.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The stored answer of the consent SDK. Its table is created by DB.MIGRATION_1_2, so the columns
 * here must stay exactly as that migration writes them.
 */
@Entity
public class Consent {

    @PrimaryKey
    public long id;

    public boolean isCountryInEU;

    public boolean isCountryInEU() {
        return isCountryInEU;
    }

    public void setCountryInEU(boolean countryInEU) {
        isCountryInEU = countryInEU;
    }
}
