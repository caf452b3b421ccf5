package com.ma.trackingsdk.Utilities;

import java.util.UUID;

/**
 * The device id used when the phone has no ANDROID_ID: one random UUID, the same on every call.
 */
public class DeviceUuidFactory {
    private static final UUID uuid = UUID.randomUUID();

    public static UUID getDeviceUuid() {
        return uuid;
    }
}
