package com.elbelor.util;

import java.util.List;

/**
 * EventBus message. action names the event (a Const value); data carries text, usually BlJSON;
 * obj and list carry other payloads.
 */
public class Event<T> {
    public String action;
    public String data;
    public Object obj;
    public List<T> list;
}
