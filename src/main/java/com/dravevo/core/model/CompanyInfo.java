/*
 * Gson target that reads only the companyId key into companyID.
 */
package com.dravevo.core.model;

import com.google.gson.annotations.SerializedName;

public class CompanyInfo {
    @SerializedName("companyId")
    public String companyID;
}
