/*
 * Holds one app entry read from remote configuration: package, icon link, description, banner
 * link, name and priority, all as strings with plain getters and setters.
 */
package com.brinedor.starcamera.camera;

public class MoreApp {
    private String pkg;
    private String des;
    private String link_icon;
    private String banner_cover;
    private String name;
    private String priority;
    /**
     * Parameter order differs from field order: the icon link comes second and the description
     * third, so callers must pass arguments in this order.
     */
    public MoreApp(String pkg, String link_icon, String des, String banner_cover, String name, String priority) {
        this.pkg =  pkg;
        this.des =  des;
        this.link_icon =  link_icon;
        this.banner_cover =  banner_cover;
        this.name =  name;
        this.priority =  priority;
    }
    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getLinkIcon() {
        return link_icon;
    }

    public void setLinkIcon(String link_icon) {
        this.link_icon = link_icon;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * The banner accessors read and write the banner_cover field.
     */
    public String getLinkBanner() {
        return banner_cover;
    }

    public void setLinkBanner(String linkBanner) {
        this.banner_cover = linkBanner;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Priority is kept as text; the one caller here passes "1".
     */
    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }
}
