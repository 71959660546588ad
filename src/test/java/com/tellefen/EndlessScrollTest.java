/*
 * Checks the page requests of EndlessRecyclerViewScrollListener by giving it a layout manager
 * whose item count and last visible position come from two fields. scroll() sets those fields and
 * calls onScrolled, and each page passed to onLoadMore is recorded in mPages.
 */
package com.tellefen;

import android.support.v7.widget.LinearLayoutManager;

import com.tellefen.controller.EndlessRecyclerViewScrollListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class EndlessScrollTest extends AppTestCase {

    private int mItemCount;
    private int mLastVisible;
    private final List<Integer> mPages = new ArrayList<>();

    private EndlessRecyclerViewScrollListener listener() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(app) {
            @Override
            public int getItemCount() {
                return mItemCount;
            }

            @Override
            public int findLastVisibleItemPosition() {
                return mLastVisible;
            }
        };
        return new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                mPages.add(page);
            }
        };
    }

    private void scroll(EndlessRecyclerViewScrollListener listener, int itemCount, int lastVisible) {
        mItemCount = itemCount;
        mLastVisible = lastVisible;
        // The RecyclerView argument is null, and a dy of 1 is a downward scroll.
        listener.onScrolled(null, 0, 1);
    }

    @Test
    public void asksOncePerPageNearTheEndAndStartsOverAfterReset() {
        EndlessRecyclerViewScrollListener listener = listener();
        scroll(listener, 10, 2);
        scroll(listener, 10, 6);
        // With 10 items, a last visible position of 9 asks for page 1, while 2 and 6 did not.
        // After the count grows to 20, position 19 asks for page 2.
        scroll(listener, 10, 9);
        scroll(listener, 20, 12);
        scroll(listener, 20, 19);
        assertEquals(Arrays.asList(1, 2), mPages);

        listener.reset();
        scroll(listener, 10, 9);
        assertEquals(Arrays.asList(1, 2, 1), mPages);
    }

    @Test
    public void aShorterListStartsFromTheFirstPage() {
        EndlessRecyclerViewScrollListener listener = listener();
        scroll(listener, 20, 19);
        scroll(listener, 30, 29);
        // The count falling from 30 to 10 makes the next request page 1 again, without any call to
        // reset().
        scroll(listener, 10, 9);
        assertEquals(Arrays.asList(1, 2, 1), mPages);
    }
}
