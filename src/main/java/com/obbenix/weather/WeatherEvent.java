/*
 * Bus message pairing an EventType with a string; CONDITIONS triggers list refresh.
 */
package com.obbenix.weather;

public class WeatherEvent {
    public enum EventType {
        LOCAL,
        CONDITIONS,
        FORECASTS,
        SWITCH_CITY
    }

    public EventType type;
    public String data;
}
