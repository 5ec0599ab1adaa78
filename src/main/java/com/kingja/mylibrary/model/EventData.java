package com.kingja.mylibrary.model;

/**
 * Message posted on the EventBus. CODE tells the receivers what happened, data carries an optional
 * payload (for example a Bundle).
 */
public class EventData<T> {
    public int CODE;
    public T data;

    public EventData(int code) {
        this.CODE = code;
    }

    public EventData(int code, T data) {
        this.CODE = code;
        this.data = data;
    }
}
