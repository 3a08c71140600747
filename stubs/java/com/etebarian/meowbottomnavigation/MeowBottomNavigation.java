// Small working replacement for MeowBottomNavigation (not served by any registry): a horizontal
// row of icons usable in layout XML. show(id) selects an icon; tapping one selects it and calls
// the click listener with its model. The selected icon is fully opaque, the others faded.
package com.etebarian.meowbottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MeowBottomNavigation extends LinearLayout {
    private static final float UNSELECTED_ALPHA = 0.4f;

    private final List<Model> models = new ArrayList<>();
    private final List<ImageView> icons = new ArrayList<>();
    private OnClickMenuListener clickListener;

    public MeowBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void add(Model model) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(model.getIcon());
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setAlpha(UNSELECTED_ALPHA);
        icon.setOnClickListener(v -> {
            show(model.getId());
            if (clickListener != null) {
                clickListener.onClickItem(model);
            }
        });
        models.add(model);
        icons.add(icon);
        addView(icon, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    /** Selects the icon whose model has this id. */
    public void show(int id) {
        for (int i = 0; i < models.size(); i++) {
            boolean selected = models.get(i).getId() == id;
            icons.get(i).setSelected(selected);
            icons.get(i).setAlpha(selected ? 1f : UNSELECTED_ALPHA);
        }
    }

    public void setOnClickMenuListener(OnClickMenuListener listener) {
        clickListener = listener;
    }

    public interface OnClickMenuListener {
        void onClickItem(Model item);
    }

    public static class Model {
        private final int id;
        private final int icon;

        public Model(int id, int icon) {
            this.id = id;
            this.icon = icon;
        }

        public int getId() {
            return id;
        }

        public int getIcon() {
            return icon;
        }
    }
}
