/*
 * Carries an ACTIVE or BACKGROUND status that is fixed when the event is built and is read back
 * through getStatus.
 */
package com.telderio.a1application.model.bean;

public class ApplicationEvent {

    private Status status;

    public ApplicationEvent (Status status) {
        this.status = status;
    }

    public Status getStatus () {
        return status;
    }

    public enum Status {
        ACTIVE, BACKGROUND
    }

}
