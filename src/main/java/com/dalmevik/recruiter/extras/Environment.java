/*
 * Keeps one shared Environment holding the current domain and its matching support URL and user.
 * getInstance builds it on first use and, when called with a different domain, rewrites that same
 * object in place through setData, so every holder of the reference sees the change.
 */
package com.dalmevik.recruiter.extras;

public class Environment {

    private static Environment environment;
    private String domain;
    private String zendeskURL;
    private String zendeskUser;

    private Environment(String pDomain) {
        setData(pDomain);
    }

    public static Environment getInstance(String pDomain) {
        if (environment == null) {
            environment = new Environment(pDomain);
        } else {
            // A null domain throws NullPointerException here, as the switch in setData does on the
            // first call. This check ignores case, but the switch in setData does not: a first
            // call with an upper-cased domain yields PROD.
            if (pDomain.equalsIgnoreCase(environment.getDomain()))
                return environment;
            else
                environment.setData(pDomain);
        }
        return environment;
    }

    private void setData(String pDomain) {
        switch (pDomain) {
            case Commons.INTEGRATION_AWS:
                this.domain = Commons.INTEGRATION_AWS;
                this.zendeskURL = Commons.JSON_SUPPORT_STAGE;
                this.zendeskUser = Commons.JSON_SUPPORT_USER_STAGE;
                break;
            case Commons.STAGING_AWS:
                this.domain = Commons.STAGING_AWS;
                this.zendeskURL = Commons.JSON_SUPPORT_STAGE;
                this.zendeskUser = Commons.JSON_SUPPORT_USER_STAGE;
                break;
            case Commons.STAGING_AZURE:
                this.domain = Commons.STAGING_AZURE;
                this.zendeskURL = Commons.JSON_SUPPORT_STAGE;
                this.zendeskUser = Commons.JSON_SUPPORT_USER_STAGE;
                break;
            case Commons.INTEGRATION_AZURE:
                this.domain = Commons.INTEGRATION_AZURE;
                this.zendeskURL = Commons.JSON_SUPPORT_STAGE;
                this.zendeskUser = Commons.JSON_SUPPORT_USER_STAGE;
                break;
            case Commons.PROD_AZURE:
                this.domain = Commons.PROD_AZURE;
                this.zendeskURL = Commons.JSON_SUPPORT;
                this.zendeskUser = Commons.JSON_SUPPORT_USER;
                break;
            default:
                // Unknown input is not kept: getDomain then returns PROD, so a repeat call with
                // the same unknown string fails the equality check and runs setData again.
                this.domain = Commons.PROD;
                this.zendeskURL = Commons.JSON_SUPPORT;
                this.zendeskUser = Commons.JSON_SUPPORT_USER;
                break;
        }
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Changes only the domain and leaves the support fields as they were; the next getInstance
     * compares against this new value.
     */
    public void setDomain(String pDomain) {
        this.domain = pDomain;
    }

    public String getZendeskURL() {
        return zendeskURL;
    }

    public void setZendeskURL(String zendeskURL) {
        this.zendeskURL = zendeskURL;
    }

    public String getZendeskUser() {
        return zendeskUser;
    }

    public void setZendeskUser(String zendeskUser) {
        this.zendeskUser = zendeskUser;
    }
}
