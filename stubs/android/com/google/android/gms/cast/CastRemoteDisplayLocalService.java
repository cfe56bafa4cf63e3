package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

/** Stand-in for Cast's CastRemoteDisplayLocalService (Google Cast cannot run on this host): only the members that zzy and zzaa call; nothing in the app uses them. */
public abstract class CastRemoteDisplayLocalService {
    WeakReference<Callbacks> zzepa = new WeakReference<>(null);
    private NotificationSettings notificationSettings;

    public interface Callbacks {
        void onRemoteDisplaySessionError(Status errorReason);
    }

    public static final class NotificationSettings {
    }

    void zzdv(String message) {
    }

    static void access$7700(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.notificationSettings = settings;
    }

    static void access$8600(CastRemoteDisplayLocalService service, Object state) {
        service.zzepa = new WeakReference<>(null);
    }
}
