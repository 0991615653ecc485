package com.z28j.feel.netlog;

import java.io.Serializable;

/**
 * HTML资源
 */
public class HtmlResource implements Serializable {
    public String type;
    public String src;
    /**
     * Kept as text; NetLog parses them and leaves 0 when they are not numeric.
     */
    public String width, height;//for image
    public String alt;//for image
}
