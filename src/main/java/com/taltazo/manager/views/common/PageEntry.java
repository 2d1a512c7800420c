/*
 * Describes one page entry: the fragment class to open, its title text, an icon resource, an
 * optional title resource, a parameter string and a priority. titleRes stays -1 and params stays
 * "[]" unless a constructor sets them, and priority is -1 unless the five-argument constructor
 * supplies one. Only the icon and the priority have setters.
 */
package com.taltazo.manager.views.common;

import com.taltazo.manager.views.base.BaseFragment;

public class PageEntry {
    /**
     * -1 means no title resource; only the constructor that takes an int titleRes sets it.
     */
    private int titleRes = -1;
    private Class<? extends BaseFragment> pageClass;
    private String title;
    private int iconRes;
    /**
     * Entries built without params carry "[]".
     */
    private String params = "[]";
    private int priority = -1;

    public PageEntry(Class<? extends BaseFragment> pageClass, String title, int iconRes) {
        this.pageClass = pageClass;
        this.title = title;
        this.iconRes = iconRes;
    }

    public PageEntry(Class<? extends BaseFragment> pageClass, String title, int iconRes, int titleRes) {
        this.pageClass = pageClass;
        this.title = title;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public PageEntry(Class<? extends BaseFragment> pageClass, String title, int iconRes, String params) {
        this.pageClass = pageClass;
        this.title = title;
        this.iconRes = iconRes;
        this.params = params;
        setPriority(priority);
    }

    public PageEntry(Class<? extends BaseFragment> pageClass, String title, int iconRes, String params, int priority) {
        this.pageClass = pageClass;
        this.title = title;
        this.iconRes = iconRes;
        this.params = params;
        setPriority(priority);
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getParams() {
        return params;
    }


    public Class<? extends BaseFragment> getPageClass() {
        return pageClass;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
