/*
 * Runs MainScript end to end against a local Python stub server and checks what lands in its store
 * folder. Before each test, the stub starts on the port taken from Constant.APP_URL with a fresh
 * temporary store, and setup waits until the port accepts connections. Each test puts an APK in a
 * temporary folder and an icon under the project's resource folder, calls MainScript.main with
 * package, name and APK folder, then reads the stored files. After each test, the server is
 * stopped and the icon files and folders are removed.
 */
package com.gui.tysla;

import static org.junit.Assert.assertEquals;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class MainScriptTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A real project path rather than a temporary one, so stopServer must clean it up.
     */
    private final File icons = new File("src/main/res/mipmap-hdpi");
    private File store, apks;
    private Process server;

    @Before
    public void startServer() throws Exception {
        store = tmp.newFolder("store");
        apks = tmp.newFolder("apks");
        icons.mkdirs();
        // With the default URL this gives 8000; a URL without an explicit port would give -1.
        int port = new URL(Constant.APP_URL).getPort();
        server = new ProcessBuilder("python3", "stubs/server.py", "" + port, store.getPath()).inheritIO().start();
        // Polls every 100 ms until a connection succeeds; the 52nd failure (i = 51) is rethrown,
        // so roughly five seconds is allowed.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("localhost", port)) {
                return;
            } catch (IOException e) {
                if (i > 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    @After
    public void stopServer() {
        server.destroy();
        new File(icons, "foo.png").delete();
        new File(icons, "bar.png").delete();
        // Folder deletes only succeed when empty, so any other files left there keep the folders.
        icons.delete();
        icons.getParentFile().delete();
    }

    /**
     * ISO-8859-1 maps chars 0–255 to single bytes, so escapes like \0 and \377 become exact raw
     * bytes.
     */
    private static void write(File file, String bytes) throws IOException {
        Files.write(file.toPath(), bytes.getBytes("ISO-8859-1"));
    }

    private String stored(String path) throws IOException {
        return new String(Files.readAllBytes(new File(store, path).toPath()), "ISO-8859-1");
    }

    @Test
    public void addsEachAppUnderItsPackage() throws IOException {
        for (String name : new String[] {"Foo", "Bar"}) {
            String app = "p." + name + "/", icon = name.toLowerCase() + ".png";
            // CR LF, NUL and 0xFF bytes make any text-mode or encoding change during upload fail
            // the comparison.
            write(new File(apks, name + ".apk"), name + "\r\n\0\377");
            write(new File(icons, icon), name + "\n\200");
            MainScript.main(new String[] {"p." + name, name, apks.getPath()});
            assertEquals(name, stored(app + "name"));
            assertEquals("2", stored(app + "user_id"));
            assertEquals(name + "\r\n\0\377", stored(app + name + ".apk"));
            assertEquals(name + "\n\200", stored(app + icon));
        }
    }

    @Test
    public void missingApkStoresNothing() throws IOException {
        write(new File(icons, "foo.png"), "icon");
        MainScript.main(new String[] {"p.Foo", "Foo", apks.getPath()});
        // With no APK present, the store folder must stay completely empty.
        assertEquals(0, store.list().length);
    }
}
