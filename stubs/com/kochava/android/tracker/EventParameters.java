// Stand-in for the Kochava tracker's EventParameters: a standard event with its user id, price and currency.
package com.kochava.android.tracker;

public class EventParameters {

    public final EventType eventType;
    public String userId = null;
    public Float price = null;
    public String currency = null;

    public EventParameters(EventType eventType) {
        this.eventType = eventType;
    }

    public EventParameters userId(String userId) {
        this.userId = userId;
        return this;
    }

    public EventParameters price(float price) {
        this.price = price;
        return this;
    }

    public EventParameters currency(String currency) {
        this.currency = currency;
        return this;
    }
}
