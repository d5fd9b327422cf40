/*
 * Pairs a nullable Integer id with a setting string. The class is package-private, so only classes
 * in this package can use it, and the no-argument constructor leaves both fields null.
 */
package com.dalmevik.recruiter.beans;

class Setting {

    private Integer idSetting;
    private String setting;

    public Setting(){
    }

    public Setting(Integer idSetting, String setting){

        this.idSetting = idSetting;
        this.setting = setting;
    }

    public Integer getIdSetting() {
        return idSetting;
    }

    public void setIdSetting(Integer idSetting) {
        this.idSetting = idSetting;
    }

    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }
}
