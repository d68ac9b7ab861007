/*
 * Waits until Main.lock can be taken, then releases it at once and returns.
 */
package de.peldevel.apk.bootmanager;

class SyncBarrierRunnable implements Runnable {

    @Override
    public void run() {
        synchronized (Main.lock) {
            return;
        }
    }

}
