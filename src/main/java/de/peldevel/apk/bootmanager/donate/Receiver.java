/*
 * Stores the Context from each broadcast in a field, then passes the broadcast to BaseReceiver;
 * its logging hook is empty.
 */
package de.peldevel.apk.bootmanager.donate;

import android.content.Context;
import android.content.Intent;

import de.peldevel.apk.license.core.BaseReceiver;

public class Receiver extends BaseReceiver {
    Context context;

    public Receiver() {
    }

    @Override
    protected void log(String logMessage) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        super.onReceive(context, intent);
    }
}
