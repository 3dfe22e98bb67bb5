package com.ralsadex.applock.module.event;

/**
 * Posted on the EventBus. Types: 1 password set, 2 close unlock screens, 4 back from a
 * manage-space unlock, 5 manage-space unlock passed, 6 theme list changed, 7 leave the theme store.
 */
public class AppLockEvent {
    private final int type;

    public AppLockEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
