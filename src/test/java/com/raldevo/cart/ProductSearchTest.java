/*
 * The three search screens and the product list share the view ids searchET and recycler_view, so
 * the helpers type(), rows() and firstRow() work on all four. On the product and global searches,
 * setting the text alone starts a search, and the tests then poll the row count. The category
 * search starts only when its search icon is clicked. No test signs in; every test only starts the
 * backend.
 */
package com.raldevo.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The product list of the home gemstones tile, and the three product searches against the stand-in's products and categories (seed.json). */
@RunWith(RobolectricTestRunner.class)
public class ProductSearchTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * setText fires the field's text watchers, so on screens that search as you type this alone
     * starts the request.
     */
    static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.searchET)).setText(text);
    }

    static int rows(Activity a) {
        // Counts adapter items rather than laid-out children, so it works before any layout.
        return ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /** Text of the first row once laid out. */
    static String firstRow(Activity a, int textId) {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // Exact 720×1280 specs give the list a real size, so it binds and lays out its first rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return ((TextView) rv.getChildAt(0).findViewById(textId)).getText().toString();
    }

    /** Home gemstones tile: the stand-in's products listed; its search entries open the three searches. */
    @Test
    public void productListShowsProductsAndOpensSearches() {
        ProductListActivity a = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        // The product list holds four products.
        TestBackend.waitFor(() -> rows(a) == 4);
        assertEquals("Yellow Sapphire", firstRow(a, R.id.product_name_tv));
        a.findViewById(R.id.search_products).performClick();
        // getNextStartedActivity removes the intent it returns, so the later calls on the same
        // activity see only the intents started after it.
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductSearchActivity.class.getName(), search.getComponent().getClassName());
        ProductSearchActivity s = Robolectric.buildActivity(ProductSearchActivity.class, search).setup().get();
        type(s, "coral");
        // "coral" is long enough to start a search, and it matches one product.
        TestBackend.waitFor(() -> rows(s) == 1);
        // The list screen stays usable after the search screen is built, so its other search
        // entries can still be clicked.
        a.findViewById(R.id.search_categories).performClick();
        assertEquals(ProductCategorySearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.search_all).performClick();
        assertEquals(GlobalSearchProduct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Three characters or more list the matching products; no match shows the empty view. */
    @Test
    public void globalSearchListsProductsOrEmptyView() {
        GlobalSearchProduct a = Robolectric.buildActivity(GlobalSearchProduct.class).setup().get();
        type(a, "sapphire");
        // Two products match "sapphire".
        TestBackend.waitFor(() -> rows(a) == 2);
        assertEquals("Yellow Sapphire", firstRow(a, R.id.product_name_tv));
        // Prices show as "Rs" with two decimals, as in 4500.00.
        assertEquals("Rs 4500.00", ((TextView) ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(0)
                .findViewById(R.id.product_price_tv)).getText().toString());
        type(a, "zzz");
        // With no match the empty view appears and the adapter holds nothing.
        TestBackend.waitFor(() -> a.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(a));
    }

    /** Fewer than three characters send nothing: the last results stay. */
    @Test
    public void globalSearchWaitsForThreeCharacters() {
        GlobalSearchProduct a = Robolectric.buildActivity(GlobalSearchProduct.class).setup().get();
        type(a, "rudraksha");
        TestBackend.waitFor(() -> rows(a) == 1);
        // Two characters start no search; the test waits for the progress bar to hide, then checks
        // that the earlier row is still there.
        type(a, "ye");
        TestBackend.waitFor(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Five Mukhi Rudraksha", firstRow(a, R.id.product_name_tv));
    }

    /** A query and the search icon fill the category grid (two columns) in the user's language. */
    @Test
    public void categorySearchFillsGrid() {
        ProductCategorySearchActivity a = Robolectric.buildActivity(ProductCategorySearchActivity.class).setup().get();
        type(a, "gem");
        // Typing does not search on this screen; the icon click sends the query.
        a.findViewById(R.id.search).performClick();
        TestBackend.waitFor(() -> rows(a) == 1);
        assertEquals("Gemstones", firstRow(a, R.id.category_name_tv));
        // The grid's span count of 2 gives the two columns.
        assertEquals(2, ((androidx.recyclerview.widget.GridLayoutManager) ((RecyclerView) a.findViewById(R.id.recycler_view))
                .getLayoutManager()).getSpanCount());
    }

    /** Blank text is refused before any request. */
    @Test
    public void categorySearchRefusesBlankText() {
        ProductCategorySearchActivity a = Robolectric.buildActivity(ProductCategorySearchActivity.class).setup().get();
        // A text of spaces only counts as blank.
        type(a, "   ");
        a.findViewById(R.id.search).performClick();
        assertEquals(a.getString(R.string.enter_text_txt), ShadowToast.getTextOfLatestToast());
    }

    /** More than three characters list products; none found shows "no result". */
    @Test
    public void productSearchListsOrNoResult() {
        ProductSearchActivity a = Robolectric.buildActivity(ProductSearchActivity.class).setup().get();
        // "coral" has five characters, more than three, so it is searched.
        type(a, "coral");
        TestBackend.waitFor(() -> rows(a) == 1);
        assertEquals("Red Coral", firstRow(a, R.id.product_name_tv));
        // "xyzw" has four characters, so it is sent, and it matches nothing.
        type(a, "xyzw");
        TestBackend.waitFor(() -> a.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(a));
    }
}
