/*
 * Runnable that keeps a CastRemoteDisplayLocalService and its NotificationSettings and, when run,
 * passes both to access$7700.
 */
package com.google.android.gms.cast;

final class zzy implements Runnable {
    private CastRemoteDisplayLocalService zzepo;
    private CastRemoteDisplayLocalService.NotificationSettings zzepr;

    zzy(final CastRemoteDisplayLocalService service, final CastRemoteDisplayLocalService.NotificationSettings settings) {
        this.zzepo = service;
        this.zzepr = settings;
    }
    
    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$7700(this.zzepo, this.zzepr);
    }
}
