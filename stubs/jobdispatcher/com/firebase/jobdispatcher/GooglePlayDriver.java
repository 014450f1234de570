// Stand-in for Firebase JobDispatcher's driver, which stands for Google Play services' scheduler:
// scheduling a job starts the job's service at once, with the job's tag.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public final class GooglePlayDriver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    void schedule(Job job) {
        context.startService(new Intent(context, job.service).putExtra(JobService.EXTRA_TAG, job.tag));
    }
}
