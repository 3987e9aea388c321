/*
 * Checks the 通讯录 screens against the test server. Syncing replaces the logged-in user's local
 * OrgContact rows, leaves other users' rows, and shows the top-level nodes. Pinyin search finds a
 * person at any depth from the root, but inside a node it finds only that node's own people.
 * Drilling into a node lists its members, whose dialog offers call and card actions, and a refused
 * sync keeps the rows. Rows belong to a user through myId, and mine builds that filter.
 */
package com.pelronor.android.ui.oa;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelronor.android.AppTestCase;
import com.pelronor.android.db.Contact;
import com.pelronor.android.db.OrgContact;
import com.pelronor.android.service.DataBaseHelper;
import com.pelronor.android.ui.kmoa.R;
import com.pelronor.xutils.DbUtils;
import com.pelronor.xutils.db.sqlite.WhereBuilder;
import com.pelronor.xutils.db.table.KeyValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ContactTest extends AppTestCase {

    /** Taps 同步 and confirms. */
    private static ContactActivity sync(ContactActivity contacts) {
        // The right title-bar button is 同步, and it asks for confirmation before syncing.
        contacts.findViewById(R.id.Button_TitleBar_Right).performClick();
        confirm();
        return contacts;
    }

    /** Opens 通讯录 as zhangsan and syncs until the root level shows. */
    private ContactActivity synced() {
        ContactActivity contacts = sync(openTile(login("zhangsan", "123456"), "通讯录", ContactActivity.class).get());
        // Sync loads asynchronously, so the wait runs until the root list has rows.
        waitFor(() -> list(contacts).getAdapter().getCount() > 0);
        return contacts;
    }

    /** Stores an empty OrgContact row in userId's book. */
    private DbUtils rowOf(String userId) throws Exception {
        // Uses the app's own database instance, so these rows are what sync sees and replaces.
        DbUtils db = DataBaseHelper.getInstance(app).db;
        OrgContact row = new OrgContact();
        // Only myId is set, so the row is empty, and its survival or removal shows up only in the
        // counts.
        row.setMyId(userId);
        db.save(row);
        return db;
    }

    private static ListView list(android.app.Activity screen) {
        return (ListView) screen.findViewById(R.id.contactslist);
    }

    private static List<String> names(android.app.Activity screen) {
        List<String> names = new ArrayList<String>();
        ListView list = list(screen);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static WhereBuilder mine(String userId) {
        return new WhereBuilder().append(new KeyValue("myId", userId), "=");
    }

    @Test
    public void syncReplacesTheUsersRowsWithTheStoresAndShowsTheRoot() throws Exception {
        rowOf("1");
        // Rows are seeded for users "1" and "2". The sync is expected to replace only user "1"'s
        // rows.
        DbUtils db = rowOf("2");

        ContactActivity contacts = synced();
        assertEquals(List.of("办公室", "信息中心"), names(contacts));
        // The department contacts are read sorted by sortKey, so 李四 comes first.
        List<Contact> department = db.findAll(Contact.class, mine("1"), "sortKey", false);
        assertEquals(2, department.size());
        assertEquals("李四", department.get(0).getName());
        assertEquals("13800000002", department.get(0).getMobile());
        // After sync user "1" has five rows from the store and the empty seed row is gone, while
        // user "2"'s single row is left alone.
        assertEquals(5, db.findAll(OrgContact.class, mine("1")).size());
        assertEquals(1, db.findAll(OrgContact.class, mine("2")).size());
    }

    @Test
    public void searchByPinyinFindsAPersonAcrossLevelsAtTheRootAndWithinANodeBelow() {
        ContactActivity contacts = synced();
        EditText search = (EditText) contacts.findViewById(R.id.contact_search_text);
        // At the root, the pinyin search reaches 王五 even though he sits under 信息中心.
        search.setText("wangwu");
        assertEquals(List.of("王五"), names(contacts));
        search.setText("");
        // Clearing the search restores the two root nodes.
        assertEquals(2, names(contacts).size());

        // Position 0 is 办公室, and no row view is needed because the click goes by position.
        list(contacts).performItemClick(null, 0, 0);
        OrgContactActivity office = Robolectric.buildActivity(OrgContactActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        ((EditText) office.findViewById(R.id.contact_search_text)).setText("li");
        assertEquals(List.of("李四"), names(office));
        ((EditText) office.findViewById(R.id.contact_search_text)).setText("wangwu");
        // Inside 办公室 the search does not reach 王五, who belongs to the other node.
        assertEquals(List.of(), names(office));
    }

    @Test
    public void drillingDownShowsTheNodesChildrenAndAPersonCanBeCalled() {
        ContactActivity contacts = synced();
        list(contacts).performItemClick(null, 1, 1);
        Intent next = shadowOf(contacts).getNextStartedActivity();
        OrgContactActivity centre = Robolectric.buildActivity(OrgContactActivity.class, next).setup().get();
        // Focus plus a short idle lets the node's list fill before it is read.
        centre.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("信息中心", ((TextView) centre.findViewById(R.id.TextView_TitleBar_Title)).getText().toString());
        assertEquals(List.of("王五"), names(centre));

        list(centre).performItemClick(null, 0, 0);
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the person's dialog places a call to his mobile number.
        shadowOf(actions).clickOnItem(0);
        Intent call = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000003", call.getDataString());
        // Item 2 opens the contact card, whose SMS row starts an smsto intent.
        shadowOf(actions).clickOnItem(2);
        OrgContactInfoAcitivity card = Robolectric.buildActivity(OrgContactInfoAcitivity.class,
                shadowOf(centre).getNextStartedActivity()).setup().get();
        assertEquals("1990-01-08", ((TextView) card.findViewById(R.id.birthday)).getText().toString());
        card.findViewById(R.id.ll_sms).performClick();
        assertEquals("smsto:13800000003", shadowOf(card).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRefusedSyncShowsTheServersMessageAndKeepsTheRows() throws Exception {
        DbUtils db = rowOf("9");
        // User "9" with org d11 is refused by the server.
        sync(Robolectric.buildActivity(ContactActivity.class,
                new Intent().putExtra("userId", "9").putExtra("orgId", "d11")).setup().get());
        waitFor(() -> "用户不存在".equals(popupText()));
        // The refused sync leaves user "9"'s seeded row in place.
        assertEquals(1, db.findAll(OrgContact.class, mine("9")).size());
    }
}
