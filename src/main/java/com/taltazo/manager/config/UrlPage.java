/*
 * Base for pages with a title and URL, both starting empty, that subclasses turn into form request
 * parameters through buildParams.
 */
package com.taltazo.manager.config;

public abstract class UrlPage extends BaseModel{

    String title = "";
    String url = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public abstract com.loopj.android.http.RequestParams buildParams();
}
