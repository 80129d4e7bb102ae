/*
 * Base activity that inflates a given layout, finds the status bar fragment and refreshes
 * Network.isOnline on each start. Unless the useLocalWebservice preference is set, it is
 * registered on the Bus between onStart and onStop and hides the status bar when a StatusChanged
 * event reports being online.
 */
package fr.brivevio.osmose.network;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import fr.brivevio.osmose.Bus;
import fr.brivevio.osmose.FragmentStatusbar;
import fr.brivevio.osmose.IStatusBar;
import fr.brivevio.osmose.R;

public class NetworkActivity extends Activity implements IStatusBar {

    private final int layoutID;

    /**
     * Android creates activities through a no-argument constructor, so a subclass must supply one
     * that passes its layout here.
     */
    public NetworkActivity(int layoutID) {
        super();
        this.layoutID = layoutID;
    }

    private FragmentStatusbar statusBar;
    private boolean useLocalWebservice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutID);
        // The layout must contain an R.id.statusbar fragment, otherwise statusBar is null when an
        // online event arrives.
        statusBar = (FragmentStatusbar) getFragmentManager().findFragmentById(R.id.statusbar);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        useLocalWebservice = prefs.getBoolean("useLocalWebservice", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed on every start so Network.isOnline reflects connectivity after returning to
        // the activity.
        Network.isOnline = Network.isOnline(this);
        if (!useLocalWebservice) {
            Bus.register(this);
        }
    }

    @Override
    protected void onStop() {
        if (!useLocalWebservice) {
            Bus.unregister(this);
        }
        super.onStop();
    }

    /**
     * Offline events are ignored here; only going online changes the status bar.
     */
    public void onEventMainThread(Network.StatusChanged event) {
        if (event.isOnline) {
            statusBar.hide();
        }
    }

    @Override
    public FragmentStatusbar getStatusBar() {
        return statusBar;
    }
}
