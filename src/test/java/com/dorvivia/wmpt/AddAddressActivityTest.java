/*
 * Covers adding, editing and deleting an address through AddAddressActivity and the address list.
 * The helpers type into fields, pick rows in the latest ChooseAddressDialog, read the latest
 * custom toast, and look up rows in the test server's address table, so each step is checked both
 * on screen and in stored data.
 */
package com.dorvivia.wmpt;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.wmpt.activity.AddAddressActivity;
import com.dorvivia.wmpt.activity.AddressActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AddAddressActivityTest extends TestBase {

    /**
     * Reads the latest toast through its toast_text view, as in the MyToast layout. Returns null
     * when no toast has been shown yet.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Opens a ChooseAddressDialog with the view and picks the row at the position once the rows have loaded. */
    private static void choose(View root, int id, int position, int rows) throws Exception {
        click(root, id);
        final ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_address_level_list);
        // The rows arrive later, so the click waits until the adapter exists and holds exactly the
        // expected number of rows.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        // With a null view, performItemClick still passes the position and id to the list's item
        // click listener.
        lv.performItemClick(null, position, position);
        idle();
    }

    /**
     * Finds a stored address by receiver name. Returns null when no row matches, which the delete
     * check below relies on.
     */
    private static Map<String, Object> saved(String name) {
        for (Map<String, Object> a : server.table("address")) {
            if (name.equals(a.get("name"))) return a;
        }
        return null;
    }

    /** Job 12: an empty name is refused; add with the school and building pickers (another school clears the building), then edit and delete from the list. */
    @Test
    public void addEditDelete() throws Exception {
        login();
        AddAddressActivity add = start(AddAddressActivity.class);
        View root = add.getWindow().getDecorView();
        // With every field blank, saving must stop at the name check.
        click(root, R.id.tv_save);
        assertEquals("请输入收货人姓名", toast());
        type(root, R.id.edt_name, "王五");
        type(root, R.id.edt_phone, "13700000000");
        type(root, R.id.edt_room, "205");
        // The building picker refuses to open until a school has been chosen.
        click(root, R.id.tv_dong);
        assertEquals("请先选择学校", toast());
        // Picks school 0, then building 0, then switches to school 1. The building text must be
        // cleared, so a building from the old school is never saved with the new one.
        choose(root, R.id.tv_school, 0, 2);
        choose(root, R.id.tv_dong, 0, 2);
        choose(root, R.id.tv_school, 1, 2);
        assertEquals("南京大学", ((TextView) root.findViewById(R.id.tv_school)).getText().toString());
        assertEquals("", ((TextView) root.findViewById(R.id.tv_dong)).getText().toString());
        // The second school offers only one building row.
        choose(root, R.id.tv_dong, 0, 1);
        assertEquals("仙林8栋", ((TextView) root.findViewById(R.id.tv_dong)).getText().toString());
        click(root, R.id.tv_save);
        waitFor(add::isFinishing);
        assertEquals("新增地址成功", toast());
        Map<String, Object> a = saved("王五");
        // The ids are compared as long values, the type in which the table holds them.
        assertEquals(2L, a.get("schoolId"));
        assertEquals(21L, a.get("dongId"));
        assertEquals("南京大学 仙林8栋-205", a.get("fullAddress"));

        AddressActivity list = start(AddressActivity.class);
        final ListView lv = (ListView) list.findViewById(R.id.lv_address_list);
        // Two rows: the existing address and the new one, which comes second.
        waitFor(() -> lv.getChildCount() == 2);
        lv.getChildAt(1).findViewById(R.id.iv_edit).performClick();
        // The edit button's intent is captured and replayed into a fresh editor, so the editor
        // receives the same extras that the list sends.
        Intent edit = nextStarted(list);
        AddAddressActivity editor = start(AddAddressActivity.class, edit);
        root = editor.getWindow().getDecorView();
        assertEquals("仙林8栋", ((TextView) root.findViewById(R.id.tv_dong)).getText().toString());
        type(root, R.id.edt_name, "王六");
        click(root, R.id.tv_save);
        waitFor(editor::isFinishing);
        assertEquals("更新地址成功", toast());
        // The same id after the rename shows that the save updated the row instead of inserting a
        // new one.
        assertEquals(a.get("id"), saved("王六").get("id"));
        assertEquals(21L, saved("王六").get("dongId"));

        // The same intent opens the editor again; in edit mode, the top bar's right image starts
        // the delete.
        AddAddressActivity remover = start(AddAddressActivity.class, edit);
        click(remover.getWindow().getDecorView(), R.id.topbar_right_img);
        ArrayList<View> buttons = new ArrayList<>();
        // Collects the views in the latest dialog whose text matches the confirm label, and clicks
        // the last of them.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(buttons, "确认", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(buttons.size() - 1).performClick();
        waitFor(remover::isFinishing);
        assertEquals("删除地址成功", toast());
        assertNull(saved("王六"));
    }
}
