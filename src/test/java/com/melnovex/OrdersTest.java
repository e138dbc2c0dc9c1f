/*
 * Exercises the dealer order flow for member 10001 from start to finish. It prices a product with
 * its size and colour, adds it to the order list, submits by courier or self collection, and reads
 * the placed order back in the history and details tables. openNewOrder signs in and sets the home
 * field that every other helper reads, so each test calls it first. Expected amounts are rebuilt
 * from GST and GOLD and formatted with money() before being compared with the screen's text;
 * submit() returns the order id from the placement toast, and historyRow and details look that id
 * up.
 */
package com.melnovex;

import static com.melnovex.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 12-13: Orders -> New order (price, add, submit) and Order history -> details, dealer 10001 (GOLD). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {

    // Seed: T-shirt (product 2) RM25.00, no physical rebate; starter pack (product 1) RM10.00, physical rebate 0.50 a unit;
    // GST 6%, GOLD rebate 8% of the base price a unit.
    private static final double GST = 0.06, GOLD = 0.08;

    /**
     * Set by openNewOrder; every helper reads views through this activity.
     */
    private Activity home;

    @Test
    public void courierOrderIsPricedPlacedClearedAndShownInHistoryAndDetails() throws Exception {
        openNewOrder();
        Spinner products = (Spinner) home.findViewById(R.id.sp_products);
        assertEquals("Tone Excel Starter Pack", products.getItemAtPosition(0).toString());
        assertEquals("Reload Card RM10", products.getItemAtPosition(2).toString());
        products.setSelection(1);
        idle();
        assertTrue(texts(screen()).contains("[Size] [S] [Colour] [Red]"));
        // the stand-in's tshirt.png, not the placeholder; Picasso hands it over in a batch 200 ms later
        waitUntil(() -> imageWidth(300) == 320);
        attribute(0).setSelection(1); // Size M (S|M|L|XL)
        attribute(1).setSelection(1); // Colour Blue (Red|Blue)
        type(R.id.et_qty, "3");
        getPrice();
        // With the seed's RM25.00 T-shirt and a quantity of 3: base = 25 × 1.06 = 26.50 a unit,
        // rebate = 25 × 0.08 × 3 = 6.00, total = 26.50 × 3 − 6.00 = 73.50.
        double base = 25 * (1 + GST), rebate = 25 * GOLD * 3, total = base * 3 - rebate;
        assertEquals(money(base), text(R.id.txt_product_price));
        assertEquals(money(rebate), text(R.id.txt_rebate_price));
        // The T-shirt has no physical rebate, so this field reads 0.00 rather than staying empty.
        assertEquals("0.00", text(R.id.txt_physical_rebate_price));
        assertEquals(money(total), text(R.id.txt_total_price));
        screenshot(home, "orders-1-priced");
        click(R.id.btn_add_to_order);
        // the same product again in another colour is refused, and the listed item keeps its own
        attribute(1).setSelection(0);
        idle();
        click(R.id.btn_add_to_order);
        assertEquals("Product already Added", toast());
        click(R.id.btn_cart);
        // The cart keeps the attributes chosen when the item was added (M, Blue), not the Red
        // selected since.
        assertTrue(texts(screen()).contains("[1] [Tone Excel T-Shirt(M)(Blue)] [3] [" + money(total) + "]"));
        ((RadioButton) home.findViewById(R.id.rb_2)).setChecked(true);
        type(R.id.txt_address1, "7 Jalan Kenari");
        type(R.id.txt_address2, "Taman Melur");
        type(R.id.txt_city, "Klang");
        type(R.id.txt_postcode, "41000");
        type(R.id.txt_mobile_number, "0129876543");
        screenshot(home, "orders-2-courier");
        String id = submit();

        // a placed order clears the form and returns to the product screen
        assertEquals(View.VISIBLE, home.findViewById(R.id.productLayout).getVisibility());
        // The quantity and both prices are concatenated, so a single empty-string check covers all
        // three fields.
        assertEquals("", text(R.id.et_qty) + text(R.id.txt_product_price) + text(R.id.txt_total_price));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_empty_msg).getVisibility());
        // With the price cleared, adding is refused again, which shows the form was reset and not
        // just hidden.
        click(R.id.btn_add_to_order);
        assertEquals("Click Get Price to Proceed", toast());

        String row = historyRow(id);
        assertTrue(row, row.contains("[   Aminah Yusof  ] [         " + money(total) + "            ]"));
        assertTrue(row, row.contains("7 Jalan Kenari,\nTaman Melur,\n41000,\nKlang,\nSelangor.\nMobile:0129876543"));
        assertTrue(row, row.contains("[    Courier Delivery      ]"));
        assertTrue(row, row.contains("[ Pending ]"));
        String details = details(id);
        // The details row carries the unit price, the GST on all units (25 × 0.06 × 3 = 4.50), the
        // rebate 6.00 and the total 73.50; the padding spaces are part of the cells' text.
        assertTrue(details, details.contains("[  1  ] [  Tone Excel T-Shirt (M)(Blue)      ] [3] [25.00          ] ["
                + money(25 * GST * 3) + "     ] [         " + money(rebate) + "            ] [" + money(total) + "     ]"));
    }

    @Test
    public void selfCollectionOrderIsLabelledAndItsDetailsHaveNoAttributes() throws Exception {
        openNewOrder(); // the starter pack is selected first
        type(R.id.et_qty, "2");
        getPrice();
        // Two starter packs at RM10.00 give 10 × 1.06 × 2 = 21.20, less the GOLD rebate of 10 ×
        // 0.08 × 2 = 1.60 and the physical rebate of 0.5 × 2 = 1.00, for a total of 18.60.
        double total = 10 * (1 + GST) * 2 - 10 * GOLD * 2 - 0.5 * 2;
        assertEquals("1.00", text(R.id.txt_physical_rebate_price));
        assertEquals(money(total), text(R.id.txt_total_price));
        click(R.id.btn_add_to_order);
        click(R.id.btn_cart);
        ((RadioButton) home.findViewById(R.id.rb_1)).setChecked(true);
        String id = submit();

        String row = historyRow(id);
        assertTrue(row, row.contains("[    Self Collection      ]"));
        assertTrue(row, row.contains("[         " + money(total) + "            ]"));
        String details = details(id);
        // Only the name and quantity are matched; the product has no attributes, so no bracketed
        // size or colour follows its name.
        assertTrue(details, details.contains("[  Tone Excel Starter Pack       ] [2]"));
    }

    @Test
    public void missingQuantityPriceDuplicateOrAddressFieldIsRefused() throws Exception {
        openNewOrder();
        // Get Price with no quantity is refused and leaves the total empty, which in turn makes
        // the add below refuse.
        click(R.id.btn_getprice);
        assertEquals("Please enter all values", toast());
        assertEquals("", text(R.id.txt_total_price));
        click(R.id.btn_add_to_order);
        assertEquals("Click Get Price to Proceed", toast());
        click(R.id.btn_cart);
        click(R.id.btn_submit);
        assertEquals("No Items added to Order List", toast());
        click(R.id.btn_cancel);

        type(R.id.et_qty, "1");
        getPrice();
        click(R.id.btn_add_to_order);
        type(R.id.et_qty, "4");
        getPrice(); // the same product priced again
        click(R.id.btn_add_to_order);
        assertEquals("Product already Added", toast());
        // The refused second add leaves exactly one item in the order list.
        assertEquals(1, ((android.support.v7.widget.RecyclerView) home.findViewById(R.id.recycler_view))
                .getAdapter().getItemCount());

        click(R.id.btn_cart);
        ((RadioButton) home.findViewById(R.id.rb_2)).setChecked(true);
        // Each pass blanks one of the five address fields and fills the other four with "12", so
        // every field must trigger the refusal on its own. The blank field's resource name serves
        // as the failure message.
        int[] fields = {R.id.txt_address1, R.id.txt_address2, R.id.txt_city, R.id.txt_postcode, R.id.txt_mobile_number};
        for (int blank : fields) {
            for (int f : fields) {
                type(f, f == blank ? "" : "12");
            }
            ShadowToast.reset(); // so a stale refusal can't stand in for this one
            click(R.id.btn_submit);
            assertEquals(home.getResources().getResourceEntryName(blank), "Please enter address details", toast());
        }
    }

    private void openNewOrder() throws Exception {
        home = signIn(R.id.btn_tone_excel, "10001", "excel123");
        click(R.id.btn_order); // with the order star shown, this first clears it on the stand-in
        waitUntil(() -> top().getClass().getSimpleName().equals("OrdersFragment"));
        click(R.id.btn_new_order);
        // Waiting for all three products means the spinner is filled before a test selects from it
        // or reads its items.
        waitUntil(() -> ((Spinner) home.findViewById(R.id.sp_products)).getCount() == 3);
        idle();
    }

    private void getPrice() throws Exception {
        ((TextView) home.findViewById(R.id.txt_total_price)).setText("");
        click(R.id.btn_getprice);
        waitUntil(() -> text(R.id.txt_total_price).length() > 0);
    }

    /** Submits the order list and returns the order id the stand-in gave it. */
    private String submit() throws Exception {
        click(R.id.btn_submit);
        // String.valueOf turns a missing toast into "null", so startsWith is never called on null.
        waitUntil(() -> String.valueOf(toast()).startsWith("Order placed"));
        // Everything up to and including "Order ID: " is removed, e.g. "Order placed. Order ID:
        // 42" leaves "42"; "." does not match a line break, so only the id's own line is kept.
        return toast().replaceAll(".*Order ID: ", "");
    }

    /** Back to Orders -> Order history; the texts of the order's row. */
    private String historyRow(String id) throws Exception {
        // Back leaves the new-order screen for the orders screen, which holds the history button.
        home.onBackPressed();
        idle();
        click(R.id.btn_order_history);
        waitUntil(() -> row(id) != null);
        screenshot(home, "orders-3-history");
        return texts(row(id));
    }

    /** Taps the order's row in the history; the texts of the details table. */
    private String details(String id) throws Exception {
        row(id).performClick();
        // The wait needs the table to exist and to hold more than its header row, i.e. at least
        // one detail line.
        waitUntil(() -> home.findViewById(R.id.table_orders_details) != null
                && ((ViewGroup) home.findViewById(R.id.table_orders_details)).getChildCount() > 1);
        screenshot(home, "orders-4-details");
        return texts(home.findViewById(R.id.table_orders_details));
    }

    private View row(String id) {
        ViewGroup table = (ViewGroup) home.findViewById(R.id.table_orders);
        // Child 0 is the header row, so the search starts at 1, and the first cell is trimmed
        // because the cells are padded. The method returns null while the table is absent or has
        // no such id, which the waits treat as "not yet".
        for (int i = 1; table != null && i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            if (((TextView) row.getChildAt(0)).getText().toString().trim().equals(id)) {
                return row;
            }
        }
        return null;
    }

    private Spinner attribute(int i) {
        // Child i of the dynamic layout is the i-th attribute block (0 is size and 1 is colour for
        // the T-shirt), and its sp_values spinner holds the choices.
        return (Spinner) ((ViewGroup) home.findViewById(R.id.dynamic_layout)).getChildAt(i).findViewById(R.id.sp_values);
    }

    private int imageWidth(long letTimePass) {
        // Each call moves the main looper's clock on by letTimePass ms, so repeated calls inside a
        // wait let delayed image delivery happen. A null or non-bitmap drawable counts as width 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(letTimePass));
        Object d = ((ImageView) home.findViewById(R.id.img_product)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    private Fragment top() {
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View screen() {
        return top().getView();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static String money(double v) {
        // Locale.US fixes the decimal point as ".", e.g. 73.5 gives "73.50".
        return String.format(java.util.Locale.US, "%.2f", v);
    }
}
