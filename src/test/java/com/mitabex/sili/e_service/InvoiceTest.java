/*
 * Covers requesting an invoice for a paid order, and the invoice list under drawer item 6. Orders
 * are made on the backend with JobTest.order, which bills 20 + 10 + 0 and pays. invoicePage then
 * opens row 0 of 我的订单 and follows its invoice button into InvoiceInforActivity. The list test adds
 * ten invoice requests over svc 00019, pages with pulls (one of them made to fail) and deletes a
 * row. The last test checks a pull down after a failed load and a pull up past the last page.
 */
package com.mitabex.sili.e_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.mitabex.sili.e_service.ui.InvoiceInforActivity;
import com.mitabex.sili.e_service.ui.MainActivity;
import com.mitabex.sili.e_service.ui.OrderDetailActivity;
import com.mitabex.sili.e_service.ui.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 申请发票 from an order, and 我的发票. */
public class InvoiceTest extends JobTest {

    /**
     * Kept from invoicePage so a test can check the order detail after the invoice page closes,
     * and reopen the order from the same list.
     */
    private MainActivity main;
    private OrderDetailActivity detail;

    @Test
    public void invoiceRequest() throws Exception {
        InvoiceInforActivity page = invoicePage();
        // The total of 30 is the order's cost of 20 plus a service cost of 10 plus 0 other cost,
        // as order() billed it.
        assertEquals("30 20 10 0 30", text(page, R.id.invoiceinfor_money, R.id.invoiceinfor_cost,
                R.id.invoiceinfor_servercost, R.id.invoiceinfor_othercost, R.id.invoiceinfor_sumcost));
        fill(page, "王小明", "13800000001", "100080", "北京市海淀区中关村大街1号");
        click(page, R.id.title_btn_right);
        waitFor(page::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("发票已申请", text(detail, R.id.orders_invoice));
        assertFalse(detail.findViewById(R.id.orders_invoice).isEnabled());
        // Reopening row 0 loads the detail again from the backend, so this shows the request was
        // stored there and not only on screen.
        assertEquals("发票已申请", text(open(main, 0), R.id.orders_invoice)); // saved
    }

    @Test
    public void invoiceFieldsAreCheckedInOrder() throws Exception {
        InvoiceInforActivity page = invoicePage();
        // Each step fills one more field, and the last column is the expected toast. The checks
        // run name, phone, postcode, address; a phone number starting with 12 and a five-digit
        // postcode are refused as malformed.
        String[][] steps = {
                {"", "", "", "", "联系人不能为空！"},
                {"王小明", "", "", "", "联系电话不能为空！"},
                {"王小明", "12800000001", "", "", "请输入正确的联系电话！"},
                {"王小明", "13800000001", "", "", "邮政编码不能为空！"},
                {"王小明", "13800000001", "10008", "", "请输入正确的邮政编码！"},
                {"王小明", "13800000001", "100080", "", "联系地址不能为空！"}};
        for (String[] step : steps) {
            fill(page, step);
            click(page, R.id.title_btn_right);
            assertEquals(step[4], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(page.isFinishing());
    }

    @Test
    public void invoiceListAndDelete() throws Exception {
        String newest = null;
        // Ten paid orders at store 3, each given an invoice request sent directly as svc 00019;
        // newest ends up holding the last order id.
        for (int i = 0; i < 10; i++) {
            newest = order("3");
            mobile("00019", new JSONObject().put("token", "invoice00019").put("uid", "1").put("oid", newest)
                    .put("money", "30").put("cost", "20").put("servercost", "10").put("othercost", "0")
                    .put("name", "王小明").put("tel", "13800000001").put("zipcode", "100080").put("addres", "北京"));
        }
        MainActivity main = drawer(6);
        waitFor(() -> rows(main) == 10);
        // The first page holds ten rows, with the last request on top.
        assertEquals(newest, text(row(main, 0), R.id.invoice_dingdan));
        http("POST", "/down?svc=00021&status=200"); // page 2 unreadable: the next pull asks for page 2 again
        pull(main, false);
        waitFor(() -> "数据获取失败！".equals(ShadowToast.getTextOfLatestToast()));
        pull(main, false);
        waitFor(() -> rows(main) == 11);
        // Page 2 adds one more row, showing 1001 and 120: the invoice user 1 has after a reset.
        assertEquals("1001 120 王小明", text(row(main, 10), R.id.invoice_dingdan, R.id.invoice_fapiao, R.id.invoice_person));
        String second = text(row(main, 1), R.id.invoice_dingdan), third = text(row(main, 2), R.id.invoice_dingdan);
        // Cancel keeps the row where it was; OK deletes it, and the old third row moves up to
        // position 1.
        deleteRow(main, 1, R.id.invoice_cancel);
        assertEquals(11, rows(main));
        assertEquals(second, text(row(main, 1), R.id.invoice_dingdan));
        deleteRow(main, 1, R.id.invoice_ok);
        assertEquals(10, rows(main));
        assertEquals(newest + " " + third, text(row(main, 0), R.id.invoice_dingdan) + " " + text(row(main, 1), R.id.invoice_dingdan));
    }

    @Test
    public void aPullAfterAFailedLoadAndPastTheLastPage() throws Exception {
        // After a reset user 1 has one invoice, which the pull down loads once the first load has
        // failed.
        signedIn("1", "13800000001");
        MainActivity main = startApp();
        http("POST", "/down?svc=00021");
        drawer(main, 6);
        waitFor(() -> "数据获取失败！".equals(ShadowToast.getTextOfLatestToast()));
        pull(main, true);
        waitFor(() -> rows(main) == 1);
        // A pull up past that single row shows a toast saying there is no more, and leaves the
        // list visible with its one row.
        pull(main, false);
        waitFor(() -> "没有更多的数据了！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.pull_refresh_list).getVisibility());
        assertEquals(1, rows(main));
    }

    /** The row's delete button, then a button of its dialog. */
    private static void deleteRow(MainActivity main, int row, int button) {
        row(main, row).findViewById(R.id.invoice_delete).performClick();
        // The confirmation dialog is the latest one shown, and either button closes it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    /** A new paid order, opened from 我的订单, and its 申请发票. */
    private InvoiceInforActivity invoicePage() throws Exception {
        // order gives user 1 a new paid order. The order list is awaited at three rows, row 0 is
        // opened, and the Intent its invoice button starts is built into the invoice page.
        order("3");
        main = drawer(2);
        waitFor(() -> rows(main) == 3);
        detail = open(main, 0);
        click(detail, R.id.orders_invoice);
        return Robolectric.buildActivity(InvoiceInforActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    private static void fill(InvoiceInforActivity page, String... fields) {
        // The order of the fields in a step; a fifth entry, the expected toast, is not read here.
        int[] ids = {R.id.invoiceinfor_name, R.id.invoiceinfor_tel, R.id.invoiceinfor_zipcost, R.id.invoiceinfor_addres};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) page.findViewById(ids[i])).setText(fields[i]);
        }
    }
}
