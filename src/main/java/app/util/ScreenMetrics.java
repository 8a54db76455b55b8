package app.util;

import java.util.ArrayList;
import java.util.List;

public class ScreenMetrics {

    private List excludedPaths = new ArrayList();
    /**
     * The scale factors are static, so every instance shares them. A value of 1 means no scaling.
     */
    public static float scaleX = 1;
    public static float scaleY = 1;
    public static float defaultHeight = 20;
    /**
     * Vertical padding of the design canvas on the screen; BaseActivity sets it in onCreate.
     */
    public static float offsetY = 0;

    public ScreenMetrics() {
        excludedPaths.add("/gacha/");
        excludedPaths.add("/event/");
        excludedPaths.add("/shop/");
        excludedPaths.add("/present/box/");
        excludedPaths.add("/information/");
        excludedPaths.add("/myitem/index/");
        excludedPaths.add("/renew/change/");
    }
}
