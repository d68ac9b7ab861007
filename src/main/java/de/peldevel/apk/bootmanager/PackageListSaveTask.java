/*
 * Background task that writes Main's unbootablePackages with Java serialization into a ".packages"
 * file named after the app label in the app's files directory. After a successful write it calls
 * Main.refreshFiles(0).
 */
package de.peldevel.apk.bootmanager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

class PackageListSaveTask implements Runnable {
    final Main main;

    PackageListSaveTask(Main main) {
        this.main = main;
    }

    @Override
    public void run() {
        // busy stays true for the whole write and is cleared after both success and failure.
        main.busy = true;
        main.log("[unbootable] save", false);
        OutputStream os = null;
        try {
            // An existing file is overwritten, not appended to.
            os = new FileOutputStream(Main.appContext.getFilesDir().getAbsolutePath() + File.separator + Main.appLabel + ".packages");
            ObjectOutputStream ous = new ObjectOutputStream(os);
            ous.writeObject(main.unbootablePackages);
            ous.close();
            // Reached only after a successful write.
            Main.refreshFiles(0);
        } catch (Exception x) {
            try {
                // On failure only the raw stream is closed; if it was never opened, this close
                // fails and the error is swallowed.
                os.close();
            } catch (Exception f) {
            }
        }
        main.busy = false;
    }
}
