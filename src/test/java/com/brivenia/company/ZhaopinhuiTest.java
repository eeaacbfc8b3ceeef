/*
 * Robolectric tests of the home tab's job fair list: setUp logs in and waits for the first page of
 * 10 rows, one test taps fairs in different states and checks what each opens, and one pages with
 * pull-up and pull-down.
 */
package com.brivenia.company;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivenia.common.util.CryptUtil;
import com.brivenia.common.util.Tools;
import com.brivenia.company.activity.home.QueueActivity;
import com.brivenia.company.activity.home.TabHomeActivity;
import com.brivenia.company.activity.home.ZhaopinhuiDetailActivity;
import com.brivenia.company.util.NoDoubleClickUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the job fair list of the home tab, opened by a fair's state, and its paging. */
public class ZhaopinhuiTest extends AppTestCase {
    private PullToRefreshListView list;

    @Before
    public void openList() {
        MyApplication.setToken(backend.login(ACCOUNT, CryptUtil.MD5(PASSWORD), Tools.getPreferences(RuntimeEnvironment.getApplication(), "CONFIG_DEVICETOKEN")));
        TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
        // The list lives in the home tab's first fragment.
        list = home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listview);
        waitFor(() -> rows() == 10);
    }

    @Test
    public void fairOpensByItsState() {
        tap("互联网行业专场招聘会");
        ZhaopinhuiDetailActivity detail = next(ZhaopinhuiDetailActivity.class);
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.txt_detail).startsWith("互联网企业专场"));
        tap("2025春季网络双选会");
        Intent queue = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QueueActivity.class.getName(), queue.getComponent().getClassName());
        // The queue screen gets the fair's id as a long extra.
        assertEquals(1L, queue.getLongExtra("zhaopinhuiId", 0));
        tap("秋季校园招聘会");
        // An ended fair, or one the company was not approved for, only shows a dialog.
        assertEquals("招聘会已经结束", dialogMessage());
        tap("制造业专场");
        assertEquals("很抱歉，您没有通过审核，无法进入招聘会", dialogMessage());
    }

    @Test
    public void pullUpLoadsNextPageAndPullDownStartsOver() {
        // a pull-up that fails asks for the same page the next time
        String token = MyApplication.getmToken();
        // With an empty token the backend refuses the page, and the app shows the error as a
        // toast.
        MyApplication.setToken("");
        list.pullUpToRefresh();
        waitFor(() -> "token为空".equals(ShadowToast.getTextOfLatestToast()));
        MyApplication.setToken(token);
        list.pullUpToRefresh();
        // Ten rows a page: the retried second page adds one more fair, and pulling down reloads
        // only the first page.
        waitFor(() -> rows() == 11);
        list.pullDownToRefresh();
        waitFor(() -> rows() == 10);
    }

    private int rows() {
        // The adapter counts one item more than the fairs, the first child that tap also skips.
        return list.getRefreshableView().getAdapter().getCount() - 1;
    }

    /** Taps the list row showing the fair named title. */
    private void tap(String title) {
        ListView listView = list.getRefreshableView();
        // populateItems creates the row views that the loop searches.
        shadowOf(listView).populateItems();
        for (int i = 1; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            if (text(row, R.id.item_txt_title).equals(title)) {
                NoDoubleClickUtils.initLastClickTime();
                row.performClick();
                return;
            }
        }
        // No shown row has the title, so the test fails here.
        throw new AssertionError("no row " + title);
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }
}
