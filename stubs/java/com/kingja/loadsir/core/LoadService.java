// Stand-in for LoadSir (com.kingja.loadsir), which no registry serves: swaps a view and its state pages.
package com.kingja.loadsir.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadService<T> {
    private final View target;
    private final FrameLayout frame;
    private final List<Callback> callbacks;
    private final Callback.OnReloadListener onReloadListener;
    private final Map<Class<? extends Callback>, View> pages = new HashMap<>();

    LoadService(View target, List<Callback> callbacks, Class<? extends Callback> defaultCallback,
                Callback.OnReloadListener onReloadListener) {
        this.target = target;
        this.callbacks = callbacks;
        this.onReloadListener = onReloadListener;
        // The frame takes the target's place (same index and LayoutParams) and holds it.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeViewAt(index);
        frame = new FrameLayout(target.getContext());
        frame.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(frame, index, lp);
        if (defaultCallback != null) {
            showCallback(defaultCallback);
        }
    }

    public void showSuccess() {
        for (View page : pages.values()) {
            page.setVisibility(View.GONE);
        }
        target.setVisibility(View.VISIBLE);
    }

    public void showCallback(Class<? extends Callback> callback) {
        View shown = pages.get(callback);
        if (shown == null) {
            shown = inflate(callback);
            pages.put(callback, shown);
        }
        for (View page : pages.values()) {
            page.setVisibility(page == shown ? View.VISIBLE : View.GONE);
        }
        target.setVisibility(View.INVISIBLE);
    }

    private View inflate(Class<? extends Callback> callback) {
        for (Callback c : callbacks) {
            if (c.getClass() == callback) {
                View page = LayoutInflater.from(frame.getContext()).inflate(c.layoutId(), frame, false);
                // Every click on a page reaches the reload listener; in LoadSir a Callback can
                // first consume the click through onReloadEvent, which this stub lacks.
                page.setOnClickListener(v -> {
                    if (onReloadListener != null) {
                        onReloadListener.onReload(v);
                    }
                });
                frame.addView(page);
                return page;
            }
        }
        throw new IllegalArgumentException(callback.getName() + " was not added to LoadSir");
    }
}
