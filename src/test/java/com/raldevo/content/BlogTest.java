/*
 * Drives the blog list screen under Robolectric, with a backend started once for the class, and
 * checks its paged loading and how it hands a post to the web view screen. Each test builds the
 * list activity, waits until the adapter holds the first page, then lays the list out by hand so
 * that rows exist to click or scroll. The first test follows the started intent into a freshly
 * built web view activity. The second checks that a scroll past the second page leaves the count
 * unchanged.
 */
package com.raldevo.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.BlogActivityApi;
import com.raldevo.activities.BlogWebviewActivity;
import com.raldevo.model.BlogPost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlogTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** The first page of posts; a post opens in the blog web view. */
    @Test
    public void listsPostsAndOpensOne() {
        BlogActivityApi a = Robolectric.buildActivity(BlogActivityApi.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // waitFor polls the condition until it holds; seven rows are the expected first page.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 7);
        // Robolectric does not lay views out by itself, so without measure and layout there is no
        // view holder for position 0 to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BlogWebviewActivity.class.getName(), next.getComponent().getClassName());
        // The post travels as a Serializable extra under "blog_details", so it is read back with a
        // cast.
        BlogPost post = (BlogPost) next.getSerializableExtra("blog_details");
        assertEquals("What your sun sign says about your career", post.getTitle());

        BlogWebviewActivity w = Robolectric.buildActivity(BlogWebviewActivity.class, next).setup().get();
        assertEquals("https://starguide.example/blog/post-1/?type=webview",
                shadowOf((android.webkit.WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("RaldeVo Blog", ((TextView) w.findViewById(R.id.toolbarTV)).getText().toString());
    }

    /** Scrolling to the end loads the next page; the page past the last is not asked for. */
    @Test
    public void scrollingDownLoadsTheNextPage() {
        BlogActivityApi a = Robolectric.buildActivity(BlogActivityApi.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 7);
        list.measure(0, 0);
        // A 300-pixel-high list cannot show all seven rows, so the large scroll reaches the end
        // and asks for the next page.
        list.layout(0, 0, 480, 300);
        list.scrollBy(0, 100_000);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 9);
        // Laying out again binds the two added rows, so the second scroll reaches the new end.
        list.layout(0, 0, 480, 300);
        list.scrollBy(0, 100_000);
        // Right after that scroll the progress bar is already gone, and the count stays at nine
        // after waiting.
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
        TestBackend.waitFor(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(9, list.getAdapter().getItemCount());
    }
}
