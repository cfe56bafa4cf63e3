/*
 * A menu entry whose id, title, icon resource and target activity class are fixed at construction.
 * Its new-content flag can change, and the adapter reads it to show a badge.
 */
package com.elsarix.driver.epickmeup.views.NavDrawer;

public class MenuItem {
    private String id;
    private String title;
    private int drawable;
    private Class targetClass;
    /**
     * Boxed Boolean starting at false. setAsNew and clearAsNew are the setters shown, though the
     * field is public.
     */
    public Boolean hasNewContent = false;

    public MenuItem(String id, String title, int drawable, Class targetClass) {
        this.id = id;
        this.title = title;
        this.drawable = drawable;
        this.targetClass = targetClass;
    }

    public void setAsNew(){
        this.hasNewContent = true;
    }

    public void clearAsNew(){
        this.hasNewContent = false;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawable() {
        return drawable;
    }

    public Class getTargetClass() {
        return targetClass;
    }
}
