/*
 * Exercises the games features end to end under Robolectric by installing packages through the
 * shadow package manager, opening MainTabActivity on the danmu and gamechat panels, and checking
 * rows, button labels, room counts and downloaded files against the stub server's game catalogue
 * and file store. Downloads are driven only by broadcasts: request builds the command intent, and
 * listenToDownloads collects every DownloadTask broadcast back in arrival order so a test can
 * follow state changes through last. The list and row helpers switch panels and find rows by their
 * app name text, so a row lookup only works after waitFor has seen the expected child count. Tests
 * share the application in app and change the CacheManager and DownloadTaskRecorder singletons
 * before any activity opens.
 */
package com.albevel.moe.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albevel.moe.AppTest;
import com.albevel.moe.api.model.ConfigInfo;
import com.albevel.moe.config.CacheManager;
import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.download.DownloadTask;
import com.albevel.moe.download.DownloadTaskRecorder;
import com.albevel.moe.utils.DownloadUtil;
import com.albevel.moe.view.dialog.SpaceDialog;
import com.ralmevan.albevel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.Games;

/**
 * My games, downloads and game chat rooms against the server's games.
 */
public class GamesTest extends AppTest {

    /**
     * All installs, broadcasts and started-activity checks go through this one application, so the
     * activities under test see the same package manager and receivers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void myGamesListsInstalledServerGamesLaunchesAndDownloads() throws Exception {
        // The config with gamechat = 1 is cached before the activity opens, because the gamechat
        // panel is read from it when the tabs are built.
        login(server.accounts.newUser("玩家"));
        ConfigInfo config = new ConfigInfo();
        config.gamechat = 1;
        CacheManager.getInstance().setConfigInfo(config);
        // Two packages are installed, but the danmu list is expected to hold one row, so
        // com.other.app is not among the server's games and must be filtered out.
        install("com.moe.sword", "1.9.2");
        install("com.other.app", "1.0");

        MainTabActivity tabs = open(MainTabActivity.PANEL_DANMU);
        ListView list = list(tabs, MainTabActivity.PANEL_DANMU);
        waitFor("the installed server game", () -> list.getChildCount() == 1);
        ListView rooms = list(tabs, MainTabActivity.PANEL_GAMECHAT);
        // The hall row always comes first, so two rows means the hall plus the sword game's room.
        waitFor("the hall and the game's room", () -> rooms.getChildCount() == 2);
        // The farm game arrives after the panels are up and gets a launcher activity so that
        // clicking its row has something to start; the ACTION_PACKAGE_ADDED broadcast is the only
        // signal the running panels get, and the following waits depend on it.
        install("com.moe.farm", "2.0");
        ComponentName farmMain = new ComponentName("com.moe.farm", "com.moe.farm.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(farmMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(farmMain, launcher);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.moe.farm")));
        waitFor("the new game's room", () -> rooms.getChildCount() == 3);
        // The return value is ignored because list still refers to the danmu ListView; the call
        // only brings that panel back into view.
        list(tabs, MainTabActivity.PANEL_DANMU);
        waitFor("the installed server games", () -> list.getChildCount() == 2);
        View sword = row(list, "萌剑传说");
        View farm = row(list, "萌宠农场");
        // Sword is installed at 1.9.2 and must show the update label, while farm at 2.0 must show
        // the launch label.
        assertEquals("更新", ((TextView) sword.findViewById(R.id.operator)).getText().toString());
        assertEquals("启动", ((TextView) farm.findViewById(R.id.operator)).getText().toString());

        // Clicking the row body of an up-to-date game must store its package with app id 102 and
        // start the launcher activity registered above.
        farm.findViewById(R.id.rl_content).performClick();
        assertEquals("102", MoeApplication.dao.queryPackage2("com.moe.farm").appId);
        assertEquals(farmMain, shadowOf(app).getNextStartedActivity().getComponent());

        // Clicking the operator button of an outdated game starts a download of the server's
        // and_link, saved at the path DownloadUtil derives from that link; the file must match the
        // server's bytes exactly.
        sword.findViewById(R.id.operator).performClick();
        String link = server.games.game("com.moe.sword").and_link;
        File apk = new File(DownloadUtil.getCApkFileFromUrl(link));
        waitFor("the downloaded update", apk::exists);
        assertArrayEquals(server.getFile(new URL(link).getPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void gameRowsFollowRecordedDownloadsAndRemovalsAndPanelsSurviveANewView() {
        login(server.accounts.newUser("玩家"));
        ConfigInfo config = new ConfigInfo();
        config.gamechat = 1;
        CacheManager.getInstance().setConfigInfo(config);
        install("com.moe.sword", "1.9.2");
        install("com.moe.farm", "2.0");
        // A paused task is put into the recorder's map, keyed by its url, before the activity
        // starts, so the sword row must show the continue label without any real download.
        DownloadTask paused = new DownloadTask();
        paused.url = server.games.game("com.moe.sword").and_link;
        paused.packName = "com.moe.sword";
        paused.version = "1.10.0";
        paused.state = DownloadTask.STATE_PAUSED;
        DownloadTaskRecorder.getInstance().getDownloadTaskList().put(paused.url, paused);

        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(app, MainTabActivity.class).putExtra("panel", MainTabActivity.PANEL_DANMU)).setup();
        MainTabActivity tabs = controller.get();
        ListView list = list(tabs, MainTabActivity.PANEL_DANMU);
        waitFor("the installed server games", () -> list.getChildCount() == 2);
        assertEquals("继续", text(row(list, "萌剑传说"), R.id.operator));
        // Removing farm and then calling pause and resume makes the resume the only refresh point;
        // farm's row must switch to the download label without any package broadcast.
        shadowOf(app.getPackageManager()).removePackage("com.moe.farm");
        controller.pause().resume();
        waitFor("the removed game's download button", () -> text(row(list, "萌宠农场"), R.id.operator).equals("下载"));

        // Showing the gamechat panel creates its fragment so the lookup by tag in the loop below
        // finds it.
        list(tabs, MainTabActivity.PANEL_GAMECHAT);
        // The my-games list is a child fragment inside the danmu panel, held in R.id.fl_mygame, so
        // it must be detached through the panel's child fragment manager.
        Fragment myGames = tabs.getSupportFragmentManager().findFragmentByTag(MainTabActivity.PANEL_DANMU)
                .getChildFragmentManager().findFragmentById(R.id.fl_mygame);
        for (Fragment fragment : new Fragment[]{myGames, tabs.getSupportFragmentManager().findFragmentByTag(MainTabActivity.PANEL_GAMECHAT)}) {
            // commitNow runs detach and attach at once, tearing down each fragment's view and
            // building a new one before the next line.
            fragment.getFragmentManager().beginTransaction().detach(fragment).commitNow();
            fragment.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        }
        // The list is fetched again because the earlier ListView references belong to the views
        // destroyed above; after farm's removal only the hall and sword remain.
        ListView rooms = list(tabs, MainTabActivity.PANEL_GAMECHAT);
        waitFor("the hall and the installed game", () -> rooms.getChildCount() == 2);
        ListView again = list(tabs, MainTabActivity.PANEL_DANMU);
        waitFor("the kept games", () -> again.getChildCount() == 2);
    }

    @Test
    public void downloadBroadcastsProgressPausesCarriesOnFromTheManagerAndOpensTheInstaller() throws Exception {
        List<DownloadTask> broadcasts = listenToDownloads();
        String link = server.games.game("com.moe.race").and_link;
        File apk = new File(DownloadUtil.getCApkFileFromUrl(link));
        // Partial data is written to the apk path plus ".tmp"; the apk file itself appears only
        // when the download completes.
        File tmp = new File(apk.getPath() + ".tmp");

        // Size is given in KB, so 1024 asks for 1 MB of space.
        app.sendBroadcast(request("REQUEST_COMMAND_ADD", link, 1024));
        waitFor("progress", () -> last(broadcasts).state == DownloadTask.STATE_DOWNLOADING
                && last(broadcasts).alreadyDownloadPercent > 0);
        app.sendBroadcast(request("REQUEST_COMMAND_PAUSE", link, 0));
        waitFor("the pause", () -> last(broadcasts).state == DownloadTask.STATE_PAUSED);
        // paused counts the broadcasts up to and including the pause, so broadcasts.get(paused) is
        // the first broadcast of the resumed run.
        int paused = broadcasts.size();
        int pausedPercent = last(broadcasts).alreadyDownloadPercent;
        // The length is read 200 ms after the pause and compared 200 ms later; any write still in
        // flight would make the two readings differ.
        Thread.sleep(200);
        long kept = tmp.length();
        Thread.sleep(200);
        waitFor("nothing more", () -> true);
        assertEquals(kept, tmp.length());
        // A length strictly between 0 and the full file size proves the pause landed in the middle
        // of the transfer.
        assertTrue(kept > 0 && kept < server.getFile(new URL(link).getPath()).length);
        assertFalse(apk.exists());
        assertEquals(paused, broadcasts.size());

        // The download manager screen lists tasks from the recorder, so the paused task shows
        // there with the continue label.
        ListView list = (ListView) Robolectric.setupActivity(DownloadManagerActivity.class).findViewById(R.id.lv_download);
        waitFor("the paused download", () -> list.getChildCount() == 1);
        assertEquals("继续", text(row(list, "萌车飞驰"), R.id.operator));
        row(list, "萌车飞驰").findViewById(R.id.operator).performClick();
        waitFor("the finished download", () -> last(broadcasts).state == DownloadTask.STATE_INSTALLING);
        assertEquals("安装中", text(row(list, "萌车飞驰"), R.id.operator));
        // No percentage after the resume may fall below the paused one, which shows the download
        // carried on from the partial file instead of starting over.
        for (DownloadTask task : broadcasts.subList(paused, broadcasts.size())) {
            assertTrue(task.alreadyDownloadPercent >= pausedPercent);
        }
        // Both the first run and the resumed run must begin with a waiting broadcast before any
        // progress.
        assertEquals(DownloadTask.STATE_WAITING, broadcasts.get(0).state);
        assertEquals(DownloadTask.STATE_WAITING, broadcasts.get(paused).state);
        assertArrayEquals(server.getFile(new URL(link).getPath()), Files.readAllBytes(apk.toPath()));
        assertFalse(tmp.exists());
        // The installer is started from outside an activity, which is why FLAG_ACTIVITY_NEW_TASK
        // must be set; the data is the finished apk with the package-archive MIME type.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void tooLittleSpaceShowsTheDialogAndFailsTheDownload() {
        List<DownloadTask> broadcasts = listenToDownloads();
        String link = server.games.game("com.moe.race").and_link;

        // Integer.MAX_VALUE KB is 2147483647 KB, about 2 TB, far more than any free space, so the
        // space check must fail before any data is written.
        app.sendBroadcast(request("REQUEST_COMMAND_ADD", link, Integer.MAX_VALUE));
        waitFor("the failure", () -> !broadcasts.isEmpty());
        // The failure must be the last broadcast, the SpaceDialog must be the dialog on screen,
        // and no temp file may exist.
        assertEquals(DownloadTask.STATE_FAILED, last(broadcasts).state);
        assertTrue(ShadowDialog.getLatestDialog() == SpaceDialog.sDialog && SpaceDialog.sDialog.isShowing());
        assertFalse(new File(DownloadUtil.getCApkFileFromUrl(link) + ".tmp").exists());
    }

    @Test
    public void gameChatListsTheHallThenInstalledGamesAndOpensARoom() {
        ConfigInfo config = new ConfigInfo();
        config.gamechat = 1;
        CacheManager.getInstance().setConfigInfo(config);
        // Sword is installed at 1.10.0 here, and both installed games must get rooms after the
        // hall.
        install("com.moe.sword", "1.10.0");
        install("com.moe.farm", "2.0");

        ListView list = list(open(MainTabActivity.PANEL_GAMECHAT), MainTabActivity.PANEL_GAMECHAT);
        // Waiting on the second row's online count as well as the row count covers counts that
        // fill in after the rows are drawn.
        waitFor("the rooms", () -> list.getChildCount() == 3
                && text(list.getChildAt(1), R.id.tv_online_count).equals("当前在线5人"));
        assertEquals("萌玩大厅", text(list.getChildAt(0), R.id.item_recommend_appname));
        assertEquals("当前在线12人", text(list.getChildAt(0), R.id.tv_online_count));
        View farm = row(list, "萌宠农场");
        assertEquals("当前在线0人", text(farm, R.id.tv_online_count));

        // Clicking a room row must open ChatActivity with chatType 3 and, as groupId, the id of
        // the room the stub server holds for com.moe.farm.
        farm.performClick();
        waitFor("the chat", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(3, chat.getIntExtra("chatType", 0));
        Games.Room room = server.games.rooms.get("com.moe.farm");
        assertNotNull(room);
        assertEquals(room.id, chat.getStringExtra("groupId"));
    }

    private void install(String packageName, String version) {
        // Only the package name and version name are filled, because those are all the tests vary
        // between installs.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private MainTabActivity open(String panel) {
        // setup takes the activity through create, start and resume, with the requested panel
        // passed as the "panel" extra.
        return Robolectric.buildActivity(MainTabActivity.class,
                new Intent(app, MainTabActivity.class).putExtra("panel", panel)).setup().get();
    }

    /**
     * Shows the panel and gives its game list.
     */
    private static ListView list(MainTabActivity tabs, String panel) {
        // The panel is shown first so its fragment exists and has a view; both panels use the
        // my_game_listview id.
        tabs.setPanel(panel);
        return (ListView) tabs.getSupportFragmentManager().findFragmentByTag(panel).getView()
                .findViewById(R.id.my_game_listview);
    }

    private static View row(ListView list, String name) {
        // Only children currently laid out are scanned, so rows scrolled out of view are not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.item_recommend_appname).equals(name)) {
                return list.getChildAt(i);
            }
        }
        // An AssertionError makes a missing row fail the test with the row's name rather than a
        // null pointer.
        throw new AssertionError("no row " + name);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<DownloadTask> listenToDownloads() {
        final List<DownloadTask> broadcasts = new ArrayList<>();
        // The receiver is never unregistered, and the returned list is live, growing with each
        // broadcast received.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add((DownloadTask) intent.getParcelableExtra("task"));
            }
        }, new IntentFilter("DOWNLOAD_BROADCAST_ACTION"));
        return broadcasts;
    }

    private static DownloadTask last(List<DownloadTask> broadcasts) {
        // An empty DownloadTask is returned before any broadcast arrives, so waitFor conditions
        // can read its fields without null checks.
        return broadcasts.isEmpty() ? new DownloadTask() : broadcasts.get(broadcasts.size() - 1);
    }

    /**
     * A download command as the game list sends it.
     */
    private static Intent request(String command, String url, int sizeKb) {
        // The name, package, app id 103 and version are fixed to the race game; only the command,
        // url and size vary.
        return new Intent("ALBEVEL_DOWNLOAD_REQUEST_ACTION").putExtra("command", command).putExtra("url", url)
                .putExtra("name", "萌车飞驰").putExtra("packName", "com.moe.race").putExtra("appId", 103L)
                .putExtra("version", "1.0").putExtra("size", sizeKb);
    }
}
