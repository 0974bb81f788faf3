package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the AndroidSwipeLayout library, written for this project: a RecyclerView adapter
 * whose rows each hold a SwipeLayout, found in the row by getSwipeLayoutResourceId. It keeps which
 * positions are open, so a recycled row shows its own position's state: onBindViewHolder ends with
 * mItemManger.bindView(itemView, position). In Attributes.Mode.Single, a row that starts to open
 * closes the others. openItem and closeItem open and close a position's row from code.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public class ItemManager {
        public void bindView(View view, int position) {
            SwipeLayout layout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
            if (!mPositions.containsKey(layout)) {
                layout.addSwipeListener(mTracker);
            }
            mPositions.put(layout, position);
            if (mOpenItems.contains(position)) {
                layout.open(false);
            } else {
                layout.close(false);
            }
        }
    }

    protected final ItemManager mItemManger = new ItemManager();

    private Attributes.Mode mMode = Attributes.Mode.Single;
    private final Set<Integer> mOpenItems = new LinkedHashSet<>();
    // The position each bound row's SwipeLayout shows.
    private final Map<SwipeLayout, Integer> mPositions = new WeakHashMap<>();

    private final SwipeLayout.SwipeListener mTracker = new SwipeLayout.SwipeListener() {
        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (mMode == Attributes.Mode.Single) {
                closeOthers(mPositions.get(layout));
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            mOpenItems.add(mPositions.get(layout));
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
        }

        @Override
        public void onClose(SwipeLayout layout) {
            mOpenItems.remove(mPositions.get(layout));
        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        }
    };

    public abstract int getSwipeLayoutResourceId(int position);

    public void setMode(Attributes.Mode mode) {
        mMode = mode;
    }

    /**
     * The rows bound to the position move at once and their listeners are told; the library's
     * openItem and closeItem only record the position and call notifyDatasetChanged, so the rows
     * rebind.
     */
    public void openItem(int position) {
        if (mMode == Attributes.Mode.Single) {
            closeOthers(position);
        }
        mOpenItems.add(position);
        for (SwipeLayout layout : layoutsAt(position)) {
            layout.open();
        }
    }

    public void closeItem(int position) {
        mOpenItems.remove(position);
        for (SwipeLayout layout : layoutsAt(position)) {
            layout.close();
        }
    }

    public boolean isOpen(int position) {
        return mOpenItems.contains(position);
    }

    public List<Integer> getOpenItems() {
        return new ArrayList<>(mOpenItems);
    }

    private void closeOthers(int position) {
        for (Integer p : getOpenItems()) {
            if (p != position) {
                closeItem(p);
            }
        }
    }

    private List<SwipeLayout> layoutsAt(int position) {
        List<SwipeLayout> layouts = new ArrayList<>();
        for (Map.Entry<SwipeLayout, Integer> e : mPositions.entrySet()) {
            if (e.getValue() == position) {
                layouts.add(e.getKey());
            }
        }
        return layouts;
    }
}
