/*
 * Completion listener for a remote display stop task: on failure it passes an error message to
 * zzdv and, if zzepa holds a Callbacks object, reports a session error with Status code 2202; on
 * success it passes a stopped message. Either way it ends by calling access$8600 with null.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService zzepo;
    
    zzaa(final CastRemoteDisplayLocalService service) {
        this.zzepo = service;
    }
    
    @Override
    public final void onComplete(@NonNull final Task<Void> task) {
        if (!task.isSuccessful()) {
            this.zzepo.zzdv("Unable to stop the remote display, result unsuccessful");
            if (this.zzepo.zzepa.get() != null) {
                ((CastRemoteDisplayLocalService.Callbacks) this.zzepo.zzepa.get()).onRemoteDisplaySessionError(new Status(2202));
            }
        } else {
            this.zzepo.zzdv("remote display stopped");
        }
        CastRemoteDisplayLocalService.access$8600(this.zzepo, null);
    }
}
