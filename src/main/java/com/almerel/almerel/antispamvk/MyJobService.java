/*
 * A FirebaseJobDispatcher job whose start only logs a message. It returns false, which tells the
 * dispatcher that no work goes on in the background, so the job ends at once.
 */
package com.almerel.almerel.antispamvk;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Custom JobService that extends JobService from FirebaseJobDispatcher.
 */
public class MyJobService extends JobService {

    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the dispatcher not to reschedule the job after it is stopped.
        return false;
    }
}
