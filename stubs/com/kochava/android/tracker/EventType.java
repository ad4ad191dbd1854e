// Stand-in for the Kochava tracker's EventType: the standard events the game sends.
package com.kochava.android.tracker;

public enum EventType {
    RegistrationComplete,
    TutorialComplete,
    Purchase
}
