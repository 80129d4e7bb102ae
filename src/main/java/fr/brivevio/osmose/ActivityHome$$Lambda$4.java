/*
 * Runnable that, when run, calls updateTransfersCard on the ActivityHome it was built with; the
 * constructor and both static factories each produce a new instance holding that activity.
 */
package fr.brivevio.osmose;

final /* synthetic */ class ActivityHome$$Lambda$4 implements Runnable {
    private final ActivityHome activity;

    private ActivityHome$$Lambda$4(ActivityHome activity) {
        this.activity = activity;
    }

    private static Runnable get$Lambda(ActivityHome activityHome) {
        return new ActivityHome$$Lambda$4(activityHome);
    }

    public static Runnable lambdaFactory$(ActivityHome activityHome) {
        return new ActivityHome$$Lambda$4(activityHome);
    }

    @Override
    public void run() {
        this.activity.updateTransfersCard();
    }
}
