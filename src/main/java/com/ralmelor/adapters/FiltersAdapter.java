/*
 * Shows a fixed row of twelve filter thumbnails and marks one of them as selected. Each thumbnail
 * image is looked up by a name built from its position. A tap stores the tapped position, reports
 * it to the listener and rebinds every item so the marker moves. The height passed to the
 * constructor sizes every item through the holder.
 */
package com.ralmelor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralmelor.R;

public class FiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.ViewHolder> {

    /**
     * Gets the index of a tapped filter; while it is null, taps do nothing, and the selection does
     * not move either.
     */
    IlistenerForFilters myListener;
    Context mContext;
    private LayoutInflater mInflater;
    FrameLayout.LayoutParams mParams;

    /**
     * Position whose marker is shown; it starts from the constructor argument and changes on each
     * handled tap.
     */
    int currentSelectPosition;

    public FiltersAdapter(Context context, int height, int currSelect, IlistenerForFilters listener) {
        this.myListener = listener;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.currentSelectPosition = currSelect;
        // Each item is a square as high as the row.
        this.mParams = new FrameLayout.LayoutParams(height, height);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = mInflater.inflate(R.layout.item_filter, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // For position 3 this looks up the drawable named "filter_3_icon" in this package;
        // getIdentifier returns 0 when no such drawable exists.
        holder.filterMsk.setImageResource(mContext.getResources().getIdentifier("filter_" + position + "_icon", "drawable", mContext.getPackageName()));

        // The handler reads the position from the tapped view's tag rather than from the bound
        // value.
        holder.filterMsk.setTag(position);
        holder.filterMsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myListener != null) {
                    currentSelectPosition = (int) v.getTag();
                    myListener.onClick((int) v.getTag());

                    // Rebinding every item is what hides the old marker and shows the new one.
                    notifyDataSetChanged();
                }
            }
        });

        // Views are recycled, so both branches are needed to clear a marker left over from another
        // position.
        if (position == currentSelectPosition) {
            holder.selection.setVisibility(View.VISIBLE);
        } else {
            holder.selection.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Fixed count, so positions run from 0 to 11 and icons filter_0_icon to filter_11_icon are
        // looked up.
        return 12;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView filterMsk, selection;

        public ViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.root);
            filterMsk = (ImageView) itemView.findViewById(R.id.filterMsk);
            selection = (ImageView) itemView.findViewById(R.id.selection);

            // The same params object is set on every item view the adapter creates.
            if (mParams != null)
                itemView.setLayoutParams(mParams);
        }
    }

    public interface IlistenerForFilters {
        void onClick(int index);
    }

}
