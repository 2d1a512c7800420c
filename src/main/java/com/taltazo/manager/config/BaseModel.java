/*
 * Base for models that carry a status string, starting as "ok", and a message, starting empty.
 */
package com.taltazo.manager.config;

public abstract class BaseModel {
    public String status = "ok";

    private String message = "";

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
