package app.view;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewTagStore {

    public static final WeakHashMap<View, Object> weakMap = new WeakHashMap<>();
}
