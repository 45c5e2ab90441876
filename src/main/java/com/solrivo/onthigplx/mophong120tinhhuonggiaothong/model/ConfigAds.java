/*
 * Holds one entry of promoted-app data: an enable flag, a package name, a display name, the two
 * text lines des1 and des2, and an icon string. Every field is set once in the constructor and
 * afterwards only read through the getters.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model;

/**
 * One promoted app of the home screen's banner rotation.
 */
public class ConfigAds {
    private boolean enable;
    private String packages;
    private String name;
    private String des1;
    private String des2;
    private String icon;

    /**
     * No argument is checked, so null strings are stored and later returned exactly as given.
     */
    public ConfigAds(boolean enable, String packages, String name, String des1, String des2, String icon) {
        this.enable = enable;
        this.packages = packages;
        this.name = name;
        this.des1 = des1;
        this.des2 = des2;
        this.icon = icon;
    }

    public boolean isEnable() { return enable; }
    public String getPackages() { return packages; }
    public String getName() { return name; }
    public String getDes1() { return des1; }
    public String getDes2() { return des2; }
    public String getIcon() { return icon; }
}
