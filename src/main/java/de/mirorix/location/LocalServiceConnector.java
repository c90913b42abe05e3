package de.mirorix.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the LocalService: hands the options over once bound and remembers whether the
 * service is bound.
 */
public class LocalServiceConnector implements ServiceConnection {

    private final LocalServiceOptions mOptions;
    private boolean mBound = false;

    /**
     * @param context the context that binds the service
     */
    public LocalServiceConnector(Context context, LocalServiceOptions options) {
        mOptions = options;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        ((LocalService.LocalBinder) binder).getService().setOptions(mOptions);
        mBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mBound = false;
    }

    public boolean isBoundToService() {
        return mBound;
    }
}
