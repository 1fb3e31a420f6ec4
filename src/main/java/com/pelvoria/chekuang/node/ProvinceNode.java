/*
 * Holds one province entry as an id, a name, a short name and an IsQueryInsurance flag. The flag
 * keeps the boolean default false until setQueryInsurance is called.
 */
package com.pelvoria.chekuang.node;

/**
 * @描述 省份Node
 */
public class ProvinceNode {

    private String ProvinceId;
    private String ProvinceName;
    private String ShortName;
    private boolean IsQueryInsurance;

    public void setProvinceId(String provinceId) {
        ProvinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        ProvinceName = provinceName;
    }

    public String getShortName() {
        return ShortName;
    }

    public void setShortName(String shortName) {
        ShortName = shortName;
    }

    public void setQueryInsurance(boolean isQueryInsurance) {
        IsQueryInsurance = isQueryInsurance;
    }
}
