/*
 * Records every enqueued job work item as an intent addressed to the job's service, in a static
 * list that TestBackend empties when it is built and that runJobs drains per service, both under
 * the list's lock.
 */
package au.com.selrenor.android;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Test shadow of the system job scheduler: Robolectric's drops the work that JobIntentService enqueues, this one
 * keeps it so that TestBackend.runJobs can hand it to the service as the system would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobSchedulerWithWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /**
     * Shared across threads and across tests, so every read or change must be synchronized on this
     * list.
     */
    static final List<Intent> WORK = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (WORK) {
            WORK.add(new Intent(work.getIntent()).setComponent(job.getService()));
        }
        return super.enqueue(job, work);
    }
}
