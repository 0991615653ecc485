/*
 * Plain public-field record of one web app; category, colours and wid start as null.
 */
package com.z28j.feel.webapp;

public class WebAppData {
    public String id;
    public String name;
    public String iconUrl;
    public int iconPadding;
    public String url;
    public String category=null;
    public String bgColor=null;
    public String iconColor=null;
    public String wid=null;
}
