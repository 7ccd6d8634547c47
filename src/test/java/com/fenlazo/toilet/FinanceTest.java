/*
 * Drives the HeTong, ZiYuan and ZiChan list screens against the local server on port 8088,
 * checking paging on scroll, town and village filters, row labels and the attachment screens.
 * After each test every opened screen is destroyed and the test waits until their Volley threads
 * are gone, so a screen whose queue outlives it fails. Rows are read by making fresh views from
 * the adapter, and requests are judged by the single dialog SystemGlobalVar keeps.
 */
package com.fenlazo.toilet;

import static com.fenlazo.toilet.AppDriver.next;
import static com.fenlazo.toilet.AppDriver.start;
import static com.fenlazo.toilet.AppDriver.tap;
import static com.fenlazo.toilet.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlazo.sys.SystemGlobalVar;
import com.fenlazo.toilet.caiwu.HeTongFuJianActivity;
import com.fenlazo.toilet.caiwu.HeTongListActivity;
import com.fenlazo.toilet.caiwu.ZiChanFuJianActivity;
import com.fenlazo.toilet.caiwu.ZiChanListActivity;
import com.fenlazo.toilet.caiwu.ZiYuanFuJianActivity;
import com.fenlazo.toilet.caiwu.ZiYuanListActivity;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 14-16: contracts, resources and assets with their attachments. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

    @Before
    public void pointAtServer() throws Exception {
        AppDriver.useServer();
    }

    @After
    public void leavingTheScreensStopsTheirRequestQueues() {
        AppDriver.destroyAllAndWaitForTheirQueues();
    }

    private static PullToRefreshListView pull(Activity screen) {
        return screen.findViewById(R.id.lv_refresh);
    }

    private static ListView rows(Activity screen) {
        return pull(screen).getRefreshableView();
    }

    private static int count(Activity screen) {
        // No adapter yet counts as zero rows, so waitFor can poll before the first page arrives.
        return rows(screen).getAdapter() == null ? 0 : rows(screen).getAdapter().getCount();
    }

    private static List<String> texts(Activity screen) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(screen); i++) {
            // A fresh view per position reads rows even when the list has laid out no children.
            View row = rows(screen).getAdapter().getView(i, null, rows(screen));
            out.add(((TextView) row.findViewById(R.id.tv_text)).getText().toString());
        }
        return out;
    }

    /** The user scrolls to the last row and lets go. */
    private static void scrollToEnd(Activity screen) {
        ListView list = rows(screen);
        // Selecting the last row and laying out at 320x480 puts it in view; the idle scroll state
        // is then delivered by hand, as when a finger lifts.
        list.setSelection(list.getCount() - 1);
        list.layout(0, 0, 320, 480);
        pull(screen).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void choose(Activity screen, int spinner, int position) {
        // The spinner's items come from the server, so wait until the position exists.
        waitFor(() -> ((Spinner) screen.findViewById(spinner)).getCount() > position);
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
    }

    private static String firstVillage(Activity screen) {
        Spinner child = screen.findViewById(R.id.sp_child);
        // Item 1 is the first village after the placeholder; empty string when there is none.
        return child.getAdapter().getCount() > 1 ? child.getAdapter().getItem(1).toString() : "";
    }

    private static ProgressDialog dialog() {
        // A new dialog object per show call, so the same object later means no request was
        // started.
        return ((SystemGlobalVar) RuntimeEnvironment.getApplication()).getProgressDialog();
    }

    private static void settle() {
        AppDriver.settle();
        // Assumes a dialog was shown before, since dialog() is null otherwise.
        waitFor(() -> !dialog().isShowing());
    }

    @Test
    public void contractsPageOnScrollUntilAShortPageAndFilterByVillage() throws Exception {
        HeTongListActivity screen = start(HeTongListActivity.class);
        waitFor(() -> count(screen) == 10);
        List<String> first = texts(screen);
        assertTrue(first.get(0), first.get(0).startsWith("合同性质：资源"));
        assertTrue(first.get(1).startsWith("合同性质：资产"));
        // A type code with no label is shown as its raw value.
        assertTrue(first.get(2).startsWith("合同性质：3"));
        assertTrue(first.get(3).startsWith("合同性质：合同"));
        assertTrue(first.get(0).contains("是否签订合同：否") && first.get(1).contains("是否签订合同：是"));

        scrollToEnd(screen);
        // The second page has only 2 rows, and being shorter than 10 it ends paging.
        waitFor(() -> count(screen) == 12);
        settle();
        ProgressDialog last = dialog();
        scrollToEnd(screen);
        settle();
        // Another scroll to the end must start no request: same dialog object, still 12 rows.
        assertSame(last, dialog());
        assertEquals(12, count(screen));

        // a village chosen after the end pages again: 西村 gets 11 contracts
        List<Map<String, String>> contracts = AppDriver.server.table("contract");
        // Adds nine copies of the seeded row at index 8, with ids 13 to 21, to the server's
        // contract table.
        for (int id = 13; id <= 21; id++) {
            Map<String, String> copy = new HashMap<>(contracts.get(8));
            copy.put("id", "" + id);
            contracts.add(copy);
        }
        // a town brings its villages; the placeholder does not reload, a village does, from page 1
        choose(screen, R.id.sp_parent, 1);
        // Town 1 gives the placeholder and two villages; the unchanged dialog shows no list
        // request was made.
        waitFor(() -> ((Spinner) screen.findViewById(R.id.sp_child)).getCount() == 3);
        settle();
        assertSame(last, dialog());
        choose(screen, R.id.sp_parent, 2);
        // Switching towns replaces the village list instead of appending: 南村 first, then 东村 again.
        waitFor(() -> firstVillage(screen).equals("南村"));
        choose(screen, R.id.sp_parent, 1);
        waitFor(() -> firstVillage(screen).equals("东村"));
        choose(screen, R.id.sp_child, 2);
        // The village reload starts at page 1 with 10 rows; the scroll then adds the 11th.
        waitFor(() -> count(screen) == 10);
        assertTrue(texts(screen).get(0).endsWith("行政村：西村"));
        scrollToEnd(screen);
        waitFor(() -> count(screen) == 11);

        // Clicking position 1 opens the attachment screen for that contract, which lists one file.
        rows(screen).performItemClick(null, 1, 1);
        HeTongFuJianActivity files = (HeTongFuJianActivity) next(screen);
        waitFor(() -> count(files) == 1);
        assertEquals("合同附件列表", ((TextView) files.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void resourcesShowOperationLabelsAndAttachmentsOrTheirAbsence() throws Exception {
        ZiYuanListActivity screen = start(ZiYuanListActivity.class);
        waitFor(() -> count(screen) == 10);
        List<String> t = texts(screen);
        // Labels in seeded row order; the sixth code has no label and appears as 9.
        String[] labels = {"对外投资", "承包租赁", "个人自用", "闲置", "荒废", "9", "自营"};
        for (int i = 0; i < labels.length; i++) {
            assertTrue(t.get(i), t.get(i).endsWith("经营情况：" + labels[i]));
        }

        // a page that does not arrive is asked for again at the next scroll to the end
        AppDriver.server.stop();
        // With the server stopped the scroll fails with a toast; after restart the next scroll
        // must ask for the same page, so a failed page is not counted as loaded.
        scrollToEnd(screen);
        waitFor(() -> "网络错误!".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.server.start(8088);
        scrollToEnd(screen);
        waitFor(() -> count(screen) == 12);

        rows(screen).performItemClick(null, 0, 0);
        ZiYuanFuJianActivity files = (ZiYuanFuJianActivity) next(screen);
        waitFor(() -> count(files) == 2);

        rows(screen).performItemClick(null, 1, 1);
        ZiYuanFuJianActivity none = (ZiYuanFuJianActivity) next(screen);
        waitFor(() -> none.findViewById(R.id.tv_msg).getVisibility() == View.VISIBLE);
        // Row 1 has no attachments: the message shows and the list is hidden.
        assertEquals(View.GONE, pull(none).getVisibility());
    }

    private static String html(Activity screen, int i) {
        View row = rows(screen).getAdapter().getView(i, null, rows(screen));
        // The HTML last passed to the row's WebView by loadDataWithBaseURL.
        return shadowOf((WebView) row.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void assetsOfASingleTownAreChosenAndLockedAndShownAsEscapedDatedTables() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.gonghao)).setText("zhen1");
        ((EditText) login.findViewById(R.id.psd)).setText("654321");
        // Logs in as a one-town user, after which the asset screen preselects that town and locks
        // its spinner.
        tap(login.findViewById(R.id.loginbt));
        waitFor(login::isFinishing);

        ZiChanListActivity screen = start(ZiChanListActivity.class);
        // 7 rows: only that town's assets, fewer than a page.
        waitFor(() -> count(screen) == 7);
        Spinner parent = screen.findViewById(R.id.sp_parent);
        assertEquals(2, parent.getCount());
        assertEquals("北辛街道", parent.getSelectedItem().toString());
        assertFalse(parent.isEnabled());
        waitFor(() -> ((Spinner) screen.findViewById(R.id.sp_child)).getCount() == 3);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String first = html(screen, 0);
        // The name must reach the HTML escaped, with <, > and & written as entities.
        assertTrue(first, first.contains("仓库&lt;1&gt;&amp;amp;"));
        // Times are formatted in the default zone as yyyy-MM-dd HH:mm:ss; the expected one is a
        // seeded millisecond value plus 86400000, one day.
        assertTrue(first.contains("购建时间：</td><td colspan=1>" + format.format(new Date(1514764800000L + 86400000L))));
        assertTrue(first.contains("是否有附件：</td><td colspan=1>是"));
        assertTrue(html(screen, 1).contains("购建时间：</td><td colspan=1></td>"));

        tap(rows(screen).getAdapter().getView(0, null, rows(screen)).findViewById(R.id.view));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // The row's view button starts the attachment screen with the id as the string "1".
        assertEquals("1", opened.getStringExtra("id"));
        ZiChanFuJianActivity files = start(ZiChanFuJianActivity.class, opened);
        waitFor(() -> count(files) == 1);
    }

    @Test
    public void assetsOfSeveralTownsLoadUnfilteredAndFilterByTownThenVillage() {
        ZiChanListActivity screen = start(ZiChanListActivity.class);
        // Without the one-town login the first page is unfiltered, 10 rows, and the town spinner
        // stays enabled.
        waitFor(() -> count(screen) == 10);
        assertTrue(((Spinner) screen.findViewById(R.id.sp_parent)).isEnabled());
        choose(screen, R.id.sp_parent, 2);
        // Town 2 narrows to 5 rows and its village at item 2 to one.
        waitFor(() -> count(screen) == 5);
        choose(screen, R.id.sp_child, 2);
        waitFor(() -> count(screen) == 1);
        assertTrue(html(screen, 0).contains("办公房12"));
    }
}
