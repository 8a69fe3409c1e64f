/*
 * Wraps one int message code, set by the constructor and publicly reassignable afterwards.
 */
package com.dorvinix.printtest;

public class Event {
    public int msg;

    public Event(int msg) {
        this.msg = msg;
    }
}
