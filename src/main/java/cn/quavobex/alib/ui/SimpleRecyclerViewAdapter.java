/*
 * RecyclerView adapter that inflates one data-binding layout per row and pushes each item, plus an
 * optional shared handler object, into that layout's binding variables. The Builder collects the
 * layout, list, variable ids, handler and target view, and the constructor registers a callback
 * that refreshes the whole list on any change before attaching the adapter to the view. Static
 * binding adapters serve XML attributes: a long-click hook that forwards the row's object to a
 * listener kept in a static field, and Glide image loaders, one of which uses transforms stored
 * statically by the constructor.
 */
package cn.quavobex.alib.ui;

import android.databinding.BindingAdapter;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableList;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.quavobex.alib.R;

public class SimpleRecyclerViewAdapter extends RecyclerView.Adapter {
    private int layout;
    /**
     * Never null after construction: a null list passed in is replaced by a new empty one before
     * the change callback is registered.
     */
    public ObservableArrayList dataSource;
    /**
     * Binding variable ids for the row item and the handler, where -1 means onBindViewHolder does
     * not set that variable.
     */
    private int br = -1;
    private int brhandler = -1;
    /**
     * Static, so every adapter shares whichever listener was set last, and the static long-click
     * binding reads it.
     */
    private static onItemLongClick litstener;
    private Object objHandler;
    /**
     * Static transforms for the android:url loader, replaced by each adapter constructed with a
     * non-null RecyclerView, using that view's context.
     */
    private static GlideRoundTransform glideRoundTransform;
    private static CenterCrop centerCrop;

    public SimpleRecyclerViewAdapter(ObservableArrayList list, int layout, int br, int brhandler, Object objHandler, RecyclerView view) {
        dataSource = list;
        this.layout = layout;
        this.br = br;
        this.brhandler = brhandler;
        this.objHandler = objHandler;

        if (dataSource == null)
            dataSource = new ObservableArrayList<>();

        if (view != null) {
            glideRoundTransform = new GlideRoundTransform(view.getContext());
            centerCrop = new CenterCrop(view.getContext());
        }

        // Every kind of list change, whether insert, remove, move or change, falls back to
        // notifyDataSetChanged, so all visible rows rebind.
        dataSource.addOnListChangedCallback(new ObservableList.OnListChangedCallback() {
            @Override
            public void onChanged(ObservableList observableList) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(ObservableList observableList, int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(ObservableList observableList, int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(ObservableList observableList, int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(ObservableList observableList, int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
        // Attaching comes last, so the view receives an adapter whose list and callback are
        // already in place.
        if (view != null) {
            view.setAdapter(this);
        }
    }

    /**
     * Sets the shared long-click listener read by the "android:long" binding.
     */
    public void setOnItemLongClickListener(onItemLongClick litstener) {
        this.litstener = litstener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewDataBinding binding =
                DataBindingUtil.inflate(
                        LayoutInflater.from(parent.getContext()),
                        layout,
                        parent,
                        false);
        // The holder keeps the binding so onBindViewHolder can set variables on it without looking
        // it up again.
        ViewHolder holder = new ViewHolder(binding.getRoot());
        holder.binding = binding;
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder h = (ViewHolder) holder;
        Object obj = dataSource.get(position);
        if (br != -1) {
            h.binding.setVariable(br, obj);
        }
        if (brhandler != -1) {
            h.binding.setVariable(brhandler, objHandler);
        }
        // Applies the new values now rather than on the next frame, so a recycled row does not
        // show its previous item's data.
        h.binding.executePendingBindings();

    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    public interface onItemLongClick {
        void onItemLongClick(Object item);
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewDataBinding binding;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class Builder {

        /**
         * -1 marks an unset layout, which build rejects; the binding ids stay -1 when unset, so
         * those variables are skipped.
         */
        private int layout = -1;
        private ObservableArrayList dataSource;
        private int br = -1;
        private int brhander = -1;
        private Object objHandler;
        private RecyclerView recyclerView;

        public Builder setCellObj(int br) {
            this.br = br;
            return this;
        }

        public Builder setLayout(int layout) {
            this.layout = layout;
            return this;
        }


        public Builder setDataSource(ObservableArrayList dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder setHandler(int br, Object handler) {
            this.brhander = br;
            objHandler = handler;
            return this;
        }

        public Builder setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        public SimpleRecyclerViewAdapter build() {
            if (layout == -1)
                throw new IllegalArgumentException(this + "layout is null");
            return new SimpleRecyclerViewAdapter(dataSource, layout, br, brhander, objHandler, recyclerView);
        }

    }

    @BindingAdapter(value = {"android:long"})
    public static void setOnItemLongClick(RelativeLayout rl, Object obj) {
        rl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (litstener != null) {
                    litstener.onItemLongClick(obj);
                }
                // Returning true consumes the long press, even when no listener is registered, so
                // no click follows it.
                return true;
            }
        });
    }

    @BindingAdapter(value = {"android:url"})
    public static void loadImage(ImageView iv, String url) {
        // Center-crops first, then applies the rounded transform, showing the default course image
        // until loading ends.
        Glide.with(iv.getContext())
                .load(url)
                .transform(centerCrop,glideRoundTransform)
                .placeholder(R.mipmap.ic_course_default)
                .into(iv);
    }

    @BindingAdapter(value = {"url", "holder", "error"})
    public static void loadImage(ImageView imageView, String url, Drawable holderDrawable, Drawable errorDrawable) {

        // Both drawables come from XML attributes: holder shows while loading, and error replaces
        // it if the load fails.
        Glide.with(imageView.getContext())
                .load(url)
                .placeholder(holderDrawable)
                .error(errorDrawable)
                .into(imageView);

    }
}
