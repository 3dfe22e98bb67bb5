/*
 * Drives the theme store and theme detail screens under Robolectric against a local stub HTTP
 * server that serves a copied theme folder, checking listing, caching, downloading, unpacking,
 * applying and deleting themes, plus the lock window's new-themes dot. setUp copies the stub
 * themes into a temporary folder, starts the server on a free port and points the "applock.server"
 * system property at it. Tests make requests fail by changing that property to a silent socket or
 * to base + "/down". Network work runs on real background threads, so tests poll with step(),
 * which sleeps and then advances the main looper, usually for at most 250 rounds until a condition
 * holds. state() reads which of the detail page's wrappers is visible.
 */
package com.ralsadex.applock.module.theme.store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.google.gson.Gson;
import com.ralsadex.applock.TestSupport;
import com.ralsadex.applock.module.theme.ThemeManager;
import com.ralsadex.applock.module.lock.locker.window.PatternUnlockWindow;
import com.ralsadex.applock.module.lock.locker.window.PinUnlockWindow;
import com.ralsadex.applock.module.theme.store.bean.RequestThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.RequestThemesInfo;
import com.ralsadex.applock.settings.AppLockSettings;
import com.ralsadex.applockpubliclibrary.library.LockManager;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.helper.WindowLockHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.AppLockServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {
    /**
     * Expected ids in display order: the local default id first, then the themes the stub server
     * lists.
     */
    private static final List<String> SERVER_LIST = Arrays.asList("window_default", "broken", "forest", "ocean");
    /**
     * A cached list in the JSON shape Gson reads into RequestThemesInfo: the default plus an "old"
     * id the server does not list, so a refresh visibly replaces it.
     */
    private static final String CACHE = "{\"Themes\":[{\"ID\":\"window_default\"},{\"ID\":\"old\"}]}";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Context context;
    private File themes;
    private HttpServer server;
    private String base;
    private ThemeStoreActivity store;
    private ThemeDetailActivity detail;

    @Before
    public void setUp() throws IOException {
        // Singletons keep state across Robolectric tests, so each test starts from fresh ones.
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        themes = new File(temp.getRoot(), "themes");
        // The copy lets tests write into the served folder, such as a broken zip or a new meadow
        // theme, without touching the fixture itself.
        copy(new File("stubs/server/themes"), themes);
        // Port 0 lets the system pick a free port; the real port is read back to build base.
        server = AppLockServer.start(0, themes, new File(temp.getRoot(), "outbox.txt"));
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Every store request goes to this address, so tests redirect the store by resetting the
        // property.
        System.setProperty("applock.server", base);
    }

    @After
    public void tearDown() {
        // Cleared so a later test does not keep pointing at this test's stopped server.
        System.clearProperty("applock.server");
        AppLockServer.stop(server);
    }

    @Test
    public void storeListsServerThemesAfterLocalDefault() {
        openStore();
        // At most 250 rounds of step(); the loop stops early once all four themes are in the
        // adapter.
        for (int i = 0; i < 250 && shown().size() != 4; i++) step();
        assertEquals(View.GONE, store.findViewById(R.id.loadingView).getVisibility());
        assertEquals(SERVER_LIST, ids(shown()));
        // The RecyclerView has laid out one row for each theme, not just the adapter data.
        assertEquals(4, list().getChildCount());
        // Row titles come from the theme's own data rather than its id: window_default is shown as
        // "starry".
        assertEquals("starry", ((TextView) list().getChildAt(0).findViewById(R.id.theme_item_title)).getText().toString());
        // A successful fetch also writes the fetched list into the settings cache.
        assertEquals(SERVER_LIST, ids(AppLockSettings.getInstance(context).getCachedThemes().getThemes()));
    }

    @Test
    public void cachedListShowsAtOnceAndIsRefreshed() {
        cache(CACHE);
        openStore();
        // The cached entries are shown during setup, before any step runs, and the loading view is
        // already hidden.
        assertEquals(Arrays.asList("window_default", "old"), ids(shown()));
        assertEquals(View.GONE, store.findViewById(R.id.loadingView).getVisibility());
        for (int i = 0; i < 250 && shown().size() != 4; i++) step();
        assertEquals(SERVER_LIST, ids(shown()));
    }

    @Test
    public void failingServerKeepsCachedListAndHidesLoading() throws IOException {
        // A server that takes the connection and then drops it without an answer.
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // With a backlog of 5 the system accepts the connection, but nothing ever answers, so the
        // request hangs.
        System.setProperty("applock.server", "http://127.0.0.1:" + silent.getLocalPort());
        openStore();
        for (int i = 0; i < 5; i++) step();
        // After five steps the request is still pending, so loading must still be showing.
        assertEquals(View.VISIBLE, store.findViewById(R.id.loadingView).getVisibility());
        // Closing the socket makes the pending request fail; with no cache, loading must hide and
        // the list stays empty.
        silent.close();
        for (int i = 0; i < 250 && store.findViewById(R.id.loadingView).getVisibility() != View.GONE; i++) step();
        assertTrue(shown().isEmpty());

        System.setProperty("applock.server", base + "/down"); // every request answers 404
        cache(CACHE);
        openStore();
        for (int i = 0; i < 50; i++) step(); // past the refresh one second later
        // The failed refresh leaves the cached list on screen and does not overwrite the two
        // cached entries.
        assertEquals(Arrays.asList("window_default", "old"), ids(shown()));
        assertEquals(2, AppLockSettings.getInstance(context).getCachedThemes().getThemes().size());
    }

    @Test
    public void tappingThemeOpensDetailAndPagingFollowsThemeState() throws IOException {
        // A theme.properties file in forest's theme folder is enough for forest to count as
        // downloaded without any download.
        writeFile(new File(ThemePaths.getThemeDir(context, "forest"), "theme.properties"), "title=Forest");
        openDetail("ocean");
        ViewPager pager = (ViewPager) detail.findViewById(R.id.theme_pager);
        // The pager opens at the tapped theme's index in SERVER_LIST: ocean is index 3.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("download", state());
        // Index 2 is forest, downloaded locally, so it offers Apply; index 0 is the default, which
        // is current, so it shows the native wrapper with Applied.
        pager.setCurrentItem(2);
        assertEquals("downloaded", state());
        assertEquals("Apply", text(R.id.apply_btn));
        pager.setCurrentItem(0);
        assertEquals("native", state());
        assertEquals("Applied", text(R.id.native_apply_btn));

        pager.setCurrentItem(3);
        // Starts ocean's download, then pages to broken at index 1 before it finishes.
        detail.findViewById(R.id.download_wrapper).performClick();
        pager.setCurrentItem(1);
        File zip = new File(ThemePaths.getDownloadFilePath(context, "ocean"));
        // Waits until the zip is deleted and ocean's folder exists, meaning unpacking has ended.
        for (int i = 0; i < 250 && (zip.exists() || !new File(ThemePaths.getThemeDir(context, "ocean")).exists()); i++) step();
        step();
        // The end of ocean's download must not switch the wrapper of the page now shown.
        assertEquals("ocean's download ends while broken is shown", "download", state());
        pager.setCurrentItem(3);
        assertEquals("downloaded", state());
    }

    @Test
    public void downloadMovesProgressAndUnpacksTheme() {
        openDetail("ocean");
        ProgressBar bar = (ProgressBar) detail.findViewById(R.id.progress_bar);
        detail.findViewById(R.id.download_wrapper).performClick();
        assertEquals("Downloading", text(R.id.free_download));
        // Progress is already 2 right after the tap, before any data arrives.
        assertEquals(2, bar.getProgress());
        for (int i = 0; i < 250 && !state().equals("downloaded"); i++) step();

        assertEquals("downloaded", state());
        assertEquals(100, bar.getProgress());
        File dir = new File(ThemePaths.getThemeDir(context, "ocean"));
        assertTrue(new File(dir, "theme.properties").isFile());
        assertTrue(new File(dir, "pattern_default.png").isFile());
        // The downloaded zip is removed once it has been unpacked.
        assertFalse(new File(ThemePaths.getDownloadFilePath(context, "ocean")).exists());
    }

    @Test
    public void brokenZipOrServerErrorShowsErrorTipAndAllowsRetry() throws IOException {
        openDetail("broken");
        File zip = new File(themes, "broken/theme.zip");
        String tip = context.getString(R.string.theme_download_error_tip);
        // Three failures in turn: attempt 0 uses the served broken/theme.zip as copied, attempt 1
        // serves an HTML body as the zip, and attempt 2 gets 404 for every request.
        for (int attempt = 0; attempt < 3; attempt++) {
            if (attempt == 1) {
                writeFile(zip, "<html>not a zip</html>");
            } else if (attempt == 2) {
                System.setProperty("applock.server", base + "/down");
            }
            download();
            assertEquals("attempt " + attempt, tip, ShadowToast.getTextOfLatestToast());
            assertEquals("download", state());
            assertEquals("Free download", text(R.id.free_download));
            // A failed download leaves no theme folder behind, so the page stays in the download
            // state.
            assertFalse(new File(ThemePaths.getThemeDir(context, "broken")).exists());
        }

        // Restores the working server for the final retry.
        System.setProperty("applock.server", base);
        assertTrue(zip.delete()); // the server now zips the folder
        download();
        assertEquals("downloaded", state());
    }

    @Test
    public void applyMakesThemeCurrentAndClosesStore() {
        openDetail("ocean");
        download();
        detail.findViewById(R.id.apply_btn).performClick();

        assertEquals("ocean", ThemeManager.getInstance().getCurrentTheme(context).getId());
        String dir = ThemePaths.getThemeDir(context, "ocean");
        // A separately constructed ThemeManager also reports the new theme, and its pattern circle
        // path points into the unpacked folder.
        assertEquals(new File(dir, "pattern_default.png").getPath(),
                new ThemeManager(context).getCurrentTheme().getPatternInfo().getDefaultCircle());
        // Applying finishes both the detail screen and the store behind it.
        assertTrue(detail.isFinishing());
        assertTrue(store.isFinishing());
    }

    @Test
    public void deletingAppliedThemeRemovesFilesAndBringsDefaultBack() {
        openDetail("ocean");
        download();
        // Applies through ThemeManager instead of the Apply button, because the button would also
        // finish the store.
        ThemeManager.getInstance().applyTheme(context, new ThemePaths(context, new RequestThemeInfo("ocean")).toThemeInfo());
        detail.findViewById(R.id.delete_btn).performClick();

        assertFalse(new File(ThemePaths.getThemeDir(context, "ocean")).exists());
        // Deleting the current theme makes window_default current again.
        assertEquals("window_default", new ThemeManager(context).getCurrentTheme().getId());
        assertTrue(detail.isFinishing());
        // Only the detail screen closes; the store stays open.
        assertFalse(store.isFinishing());
    }

    @Test
    public void windowDotShowsWhileServerHoldsThemesTheStoreHasNotShown() throws IOException {
        // The lock window needs a launchable app, an initialised LockManager and a password before
        // it can be shown.
        TestSupport.installLaunchableApp("com.example.mail", "Mail");
        LockManager.getInstance().init(context, PatternUnlockWindow.class, PinUnlockWindow.class);
        PasswordManager.getInstance(context).setPinPwd("1234");
        // On the first open the window's refresh has learnt of four server themes the store never
        // showed, so the dot is visible. Once the store has shown them, the next open has no dot.
        assertEquals("learnt by the window's refresh", View.VISIBLE, openStoreFromWindowDot(4));
        assertEquals("all shown", View.GONE, openStoreFromWindowDot(4));
        // A new meadow folder in the served folder gives the server a fifth theme, which brings
        // the dot back until the store shows five.
        writeFile(new File(themes, "meadow/theme.properties"), "title=Meadow");
        assertEquals(View.VISIBLE, openStoreFromWindowDot(5));
        assertEquals(View.GONE, openStoreFromWindowDot(5));
    }

    /**
     * Shows an unlock window as the monitor does and, once its refresh has returned, taps its theme
     * button and lets the store show that many themes; returns the dot as it was before the tap.
     */
    private int openStoreFromWindowDot(int themesInStore) {
        WindowLockHelper.getInstance(context).show("com.example.mail", "Mail");
        // Twenty-five steps give the window's refresh request time to return.
        for (int i = 0; i < 25; i++) step();
        View root = null;
        // The lock window is added straight to the WindowManager, not through an activity, so its
        // root is searched among the shadow's views; the last view holding the dot is kept.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            root = view.findViewById(R.id.new_red_point) != null ? view : root;
        }
        int dot = root.findViewById(R.id.new_red_point).getVisibility();
        TextView button = (TextView) root.findViewById(R.id.btn_change_theme);
        assertEquals("Themes", button.getText().toString());
        button.performClick();
        // The theme button starts the store; the store is built from the intent it started.
        store = Robolectric.buildActivity(ThemeStoreActivity.class, shadowOf((Application) context).getNextStartedActivity()).setup().get();
        // Opening the store hides the lock window.
        assertFalse(WindowLockHelper.getInstance(context).bShow());
        for (int i = 0; i < 250 && shown().size() != themesInStore; i++) step();
        return dot;
    }

    private void openStore() {
        store = Robolectric.buildActivity(ThemeStoreActivity.class).setup().get();
    }

    private void openDetail(String id) {
        openStore();
        for (int i = 0; i < 250 && shown().size() != 4; i++) step();
        // Rows are in adapter order, so the theme's index in the list picks its row.
        list().getChildAt(ids(shown()).indexOf(id)).performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), intent.getComponent().getClassName());
        detail = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();
        // One step runs the work the detail screen posted while opening.
        step();
    }

    /** Taps download and waits for its end: the downloaded state or the error tip. */
    private void download() {
        // Clearing toasts stops an earlier error tip from ending the wait at once.
        ShadowToast.reset();
        detail.findViewById(R.id.download_wrapper).performClick();
        for (int i = 0; i < 250 && !state().equals("downloaded") && ShadowToast.getTextOfLatestToast() == null; i++) step();
        // One more step runs what the end of the download posted, so the final state is on screen.
        step();
    }

    private String state() {
        // Exactly one wrapper is expected to be visible; two visible give a joined string such as
        // "nativedownloaded" that no assertion accepts.
        return (visible(R.id.native_wrapper) ? "native" : "") + (visible(R.id.downloaded_wrapper) ? "downloaded" : "")
                + (visible(R.id.download_wrapper) ? "download" : "");
    }

    private boolean visible(int id) {
        return detail.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        return (RecyclerView) store.findViewById(R.id.theme_list);
    }

    private List<RequestThemeInfo> shown() {
        // The adapter's list is what the store currently holds, whatever has been laid out.
        return ((ThemeListAdapter) list().getAdapter()).getThemes();
    }

    private static List<String> ids(List<RequestThemeInfo> themes) {
        List<String> ids = new ArrayList<String>();
        for (RequestThemeInfo theme : themes) {
            ids.add(theme.getId());
        }
        return ids;
    }

    private void cache(String json) {
        // Puts a parsed list in the settings cache, where the store reads it on opening.
        AppLockSettings.getInstance(context).setCachedThemes(new Gson().fromJson(json, RequestThemesInfo.class));
    }

    /** Background threads run on; the main looper runs what they posted (and Picasso's delays). */
    private static void step() {
        try {
            // The real sleep lets background threads make progress, then idleFor advances the
            // paused main looper 50 ms and runs what is due.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void writeFile(File file, String text) throws IOException {
        // Parent folders are created so writes into a new theme folder such as meadow succeed.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(File from, File to) throws IOException {
        // Copies folders recursively; Files.copy would fail on an existing target, but the
        // temporary folder starts empty.
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
        } else {
            Files.copy(from.toPath(), to.toPath());
        }
    }
}
