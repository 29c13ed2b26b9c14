/*
 * Robolectric tests open the restaurant menu screen with a restaurant id and the gps constant from
 * RestaurantsListActivityTest, against the Backend rule's server. They then tap product rows, the
 * extras panel, the bag and checkout. The open helper waits on the activity's menuListAdapter
 * field. The row helper builds a child view straight from that adapter, so the tests never depend
 * on the ExpandableListView being laid out. Each tap idles the main looper so the cart counter and
 * total are current before they are read, and some tests edit the server's menu data before
 * opening.
 */
package com.mivirel.android.limadelivery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivirel.android.limadelivery.Backend;
import com.mivirel.android.limadelivery.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuRestaurantActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        backend.launch();
    }

    static MenuRestaurantActivity open(Intent extras) throws Exception {
        // setClass keeps the caller's extras on the same intent and points it at the menu screen.
        Intent intent = extras.setClass(RuntimeEnvironment.getApplication(), MenuRestaurantActivity.class)
                .putExtra("gps", RestaurantsListActivityTest.MIRAFLORES);
        MenuRestaurantActivity menu = Robolectric.buildActivity(MenuRestaurantActivity.class, intent).setup().get();
        Backend.await(() -> menu.menuListAdapter);
        return menu;
    }

    private static View row(MenuRestaurantActivity menu, int group, int child) {
        ExpandableListView list = menu.findViewById(R.id.list_menu);
        // A null convertView has the adapter build a new row on each call, so a test keeps the
        // returned view and taps that same object.
        return menu.menuListAdapter.getChildView(group, child, false, null, list);
    }

    /** Visible up to the row's root. */
    private static boolean shown(View view) {
        // Walks up the parent chain of a row built outside the list, so a hidden wrapper anywhere
        // between the view and the row's root makes it count as not shown.
        for (View v = view; v != null; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    private static void tap(View button) {
        button.performClick();
        // Idling the main looper lets posted UI updates, such as the cart counter, happen before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String count(MenuRestaurantActivity menu) {
        return ((TextView) menu.findViewById(R.id.text_cart_count)).getText().toString();
    }

    @Test
    public void productsWithExtrasAndTheRestrictionFillTheBagThenCheckout() throws Exception {
        MenuRestaurantActivity menu = open(new Intent().putExtra("restaurant_id", "101"));
        assertEquals("Pollería El Sabor", ((TextView) menu.findViewById(R.id.lab_name)).getText().toString());

        // Row 1 of group 0 shows its price; plus, plus, minus leaves one unit, so the counter
        // reads 1.
        View half = row(menu, 0, 1);
        assertTrue(shown(half.findViewById(R.id.lab_product_value)));
        tap(half.findViewById(R.id.but_plus));
        tap(half.findViewById(R.id.but_plus));
        tap(half.findViewById(R.id.but_minus));
        assertEquals("1", count(menu));

        // Three plus taps on row 2 raise the counter only from 1 to 3: the third is refused and
        // the maxReach dialog appears.
        View whole = row(menu, 0, 2);
        tap(whole.findViewById(R.id.but_plus));
        tap(whole.findViewById(R.id.but_plus));
        tap(whole.findViewById(R.id.but_plus));
        assertEquals("3", count(menu));
        assertNotNull(menu.getSupportFragmentManager().findFragmentByTag("maxReach"));

        // A product with options opens its extras: one part (required) and an added side.
        tap(row(menu, 0, 0).findViewById(R.id.rl_main));
        // Adding before the required part is chosen is refused with the choose-extra toast.
        tap(menu.findViewById(R.id.but_add_to_cart));
        assertEquals(menu.getString(R.string.msg_choose_extra), ShadowToast.getTextOfLatestToast());
        LinearLayout groups = menu.findViewById(R.id.layout_extras_groups);
        ((CompoundButton) ((ViewGroup) groups.getChildAt(1)).getChildAt(0)).setChecked(true);
        ((CompoundButton) ((ViewGroup) groups.getChildAt(3)).getChildAt(0)).setChecked(true);
        // With both choices set the product enters the cart, taking the counter to 4 and the total
        // to S/ 175.60.
        tap(menu.findViewById(R.id.but_add_to_cart));
        assertEquals("4", count(menu));
        assertEquals("S/ 175.60", ((TextView) menu.findViewById(R.id.text_cart_total)).getText().toString());

        // The bag: one line taken out.
        tap(menu.findViewById(R.id.but_view_cart));
        ListView bag = menu.findViewById(R.id.list_shopping_bag);
        // The bag holds one line per unit: the 1 + 2 + 1 units added give 4 lines.
        assertEquals(4, bag.getAdapter().getCount());
        View last = bag.getAdapter().getView(3, null, bag);
        // The extras line joins the chosen part and the side with a <br/>.
        assertEquals("Pecho<br/>Papas extra", ((org.json.JSONObject) bag.getAdapter().getItem(3)).getString("readable_extras"));
        tap(last.findViewById(R.id.img_remove));
        assertEquals("3", count(menu));

        tap(menu.findViewById(R.id.but_checkout));
        Intent checkout = shadowOf(menu).getNextStartedActivity();
        assertEquals(CheckoutGuestActivity.class.getName(), checkout.getComponent().getClassName());
        // Subtotal and total are both 152.70, which is the 175.60 cart less the 22.90 line
        // removed, with nothing else added at this step.
        assertEquals(152.70, checkout.getDoubleExtra("subtotal", 0), 1e-9);
        assertEquals(152.70, checkout.getDoubleExtra("total", 0), 1e-9);
        assertEquals(3, new JSONArray(checkout.getStringExtra("ITEMS")).length());
    }

    @Test
    public void subcategoryProductGoesIntoTheBag() throws Exception {
        MenuRestaurantActivity menu = open(new Intent().putExtra("restaurant_id", "101"));
        // Row 0 of group 2 opens a subcategory list; its first product shows its own plus and
        // quantity controls, and one tap puts it in the bag.
        tap(row(menu, 2, 0).findViewById(R.id.rl_main));
        ListView products = menu.findViewById(R.id.list_subcategory);
        View combo = products.getAdapter().getView(0, null, products);
        assertTrue(shown(combo.findViewById(R.id.but_plus)));
        assertTrue(shown(combo.findViewById(R.id.lab_product_quantity)));
        tap(combo.findViewById(R.id.but_plus));
        assertEquals("1", count(menu));
    }

    @Test
    public void categoryWithoutPromotionsKeepsTheNextCategoriesProducts() throws Exception {
        // The Productos2x1 key is removed from the first category of menu m1 before opening; group
        // 1 must still begin with the next category's drink, so the missing key shifts no
        // products.
        backend.server.backend().data().getJSONObject("menus").getJSONArray("m1").getJSONObject(0).remove("Productos2x1");
        MenuRestaurantActivity menu = open(new Intent().putExtra("restaurant_id", "101"));
        assertEquals("Chicha morada 1L", menu.menuListAdapter.getChild(1, 0).getString("nombre"));
    }

    @Test
    public void orderUnderTheMinimumIsRefused() throws Exception {
        MenuRestaurantActivity menu = open(new Intent().putExtra("restaurant_id", "101"));
        // A single unit from group 1 stays under the S/ 20.00 minimum, so checkout starts no
        // activity and shows the minimum-order toast with the amount in that form.
        tap(row(menu, 1, 0).findViewById(R.id.but_plus));
        tap(menu.findViewById(R.id.but_checkout));
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(menu.getString(R.string.msg_min_order, "S/ 20.00"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promotionOpensItsProduct() throws Exception {
        // Opening from promotion p1 goes straight to that product's extras panel, with add-to-cart
        // visible; its comments list holds one entry.
        MenuRestaurantActivity menu = open(new Intent().putExtra("restaurant_id", "101").putExtra("FROM_PROMO", true).putExtra("id_promo", "p1"));
        assertEquals("1/4 Pollo a la brasa", ((TextView) menu.findViewById(R.id.lab_extras_name)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.but_add_to_cart).getVisibility());
        tap(menu.findViewById(R.id.text_comments));
        assertEquals(1, ((ListView) menu.findViewById(R.id.list_comments)).getAdapter().getCount());

        // A promotion's product keeps its category's discount: (35.00 - 10%) + 3.00.
        menu = open(new Intent().putExtra("restaurant_id", "104").putExtra("FROM_PROMO", true).putExtra("id_promo", "p2"));
        // The option checked in the first options group is the 3.00 side: 35.00 less 10% is 31.50,
        // and adding 3.00 gives the 34.50 total.
        LinearLayout groups = menu.findViewById(R.id.layout_extras_groups);
        ((CompoundButton) ((ViewGroup) groups.getChildAt(1)).getChildAt(1)).setChecked(true);
        tap(menu.findViewById(R.id.but_add_to_cart));
        assertEquals("S/ 34.50", ((TextView) menu.findViewById(R.id.text_cart_total)).getText().toString());
    }
}
