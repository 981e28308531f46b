/*
 * Builds two parallel lists, a view type and a palette index per position, with one slot placed at
 * the middle. Type 1 inflates a palette row, type 2 an ad row, and any other type an empty
 * RelativeLayout. Binding always goes through UniversalHolder.setData, so each holder fills itself
 * from those lists. When the CMS has no ad, the ad holder posts a change of its own type to 0, so
 * the slot is bound again as an empty view. A palette click writes the choice into the Constants
 * singleton and the preferences before calling back.
 */
package com.ralmelor.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmelor.R;
import com.ralmelor.helpers.Constants;
import com.ralmelor.helpers.PreferencesManager;
import com.ralmelor.helpers.Utilities;
import com.ralmelor.models.Palette;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Rows of the palettes dialog, one per palette showing its colours, with one native ad slot in the
 * middle laid out as MusicAdapter does. A tap on a palette makes it the current one, with its
 * first colour, remembers both and calls onClick.
 */
public class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.UniversalHolder> {

    /**
     * Used to inflate nothing itself, but as the Context for swatch views, the CMS calls, the
     * preferences and the empty slot's RelativeLayout.
     */
    private final Activity mContext;
    /**
     * Told after a palette has been picked and stored.
     */
    private final MyInterface mI;
    /**
     * The view type of each position: 1 palette, 2 ad, 0 empty slot; always the same length and
     * order as listOfPaletteIndexes.
     */
    private final ArrayList<Integer> types = new ArrayList<>();
    /**
     * The palette index of each position, -1 for the ad slot.
     */
    private final ArrayList<Integer> listOfPaletteIndexes = new ArrayList<>();

    public PaletteAdapter(Activity context, MyInterface mI) {
        this.mContext = context;
        this.mI = mI;
        // Type 2, so the middle slot starts out as an ad row.
        getItemsTypes(2);
    }

    /**
     * Half the palettes, then one slot of populateWithType, then the rest.
     */
    public void getItemsTypes(int populateWithType) {
        // Both lists are cleared first, so a second call rebuilds them rather than appending.
        types.clear();
        listOfPaletteIndexes.clear();
        int numOfElements = Constants.getInstance().palettes.size();
        for (int i = 0; i < numOfElements; i++) {
            types.add(1);
            listOfPaletteIndexes.add(i);
        }
        // Example: with 5 palettes, 5 / 2 = 2, so positions 0 and 1 are palettes 0 and 1, position
        // 2 is the slot, and positions 3 to 5 are palettes 2 to 4; with no palettes the slot is
        // the only item.
        types.add(numOfElements / 2, populateWithType);
        listOfPaletteIndexes.add(numOfElements / 2, -1);
    }

    @Override
    public UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new PaletteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.palette_item, parent, false));
        } else if (viewType == 2) {
            return new NativeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.palette_music_native_item, parent, false));
        }
        // Type 0 and any unknown type land here; the base setData does nothing, so the row stays
        // blank.
        return new UniversalHolder(new RelativeLayout(mContext));
    }

    @Override
    public void onBindViewHolder(UniversalHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public class UniversalHolder extends RecyclerView.ViewHolder {
        public UniversalHolder(View itemView) {
            super(itemView);
        }

        public void setData(int position) {
        }
    }

    public class PaletteHolder extends UniversalHolder {
        private final LinearLayout colorsContainer;

        public PaletteHolder(View itemView) {
            super(itemView);
            colorsContainer = (LinearLayout) itemView.findViewById(R.id.colorsContainer);
        }

        @Override
        public void setData(int position) {
            // Only type 1 positions reach this holder, so the index read here is never the slot's
            // -1.
            final int paletteIndex = listOfPaletteIndexes.get(position);
            Palette palette = Constants.getInstance().palettes.get(paletteIndex);
            // Recycled holders still carry the swatches of an earlier palette, so they are removed
            // before adding.
            colorsContainer.removeAllViews();
            for (String color : palette.colors) {
                View swatch = new View(mContext);
                // Colours are stored as hex without the '#'; Color.parseColor throws
                // IllegalArgumentException on a string it cannot read.
                swatch.setBackgroundColor(Color.parseColor("#" + color));
                // Width 0 with weight 1 splits the row equally between the palette's colours.
                colorsContainer.addView(swatch, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            // The listener is set again on every bind so that it captures this bind's
            // paletteIndex.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constants constants = Constants.getInstance();
                    constants.currentPalette = constants.palettes.get(paletteIndex);
                    // get(0) throws on a palette with no colours.
                    constants.currentColor = Color.parseColor("#" + constants.currentPalette.colors.get(0));
                    // Only indexes are stored, so the saved choice depends on the order of
                    // Constants.palettes.
                    PreferencesManager.getInstance(mContext).setIntValue("paletteValue", paletteIndex);
                    PreferencesManager.getInstance(mContext).setIntValue("colorValue", 0);
                    mI.onClick();
                }
            });
        }
    }

    /**
     * The ad slot: an ad with an icon when the CMS has one; else the slot empties.
     */
    private class NativeHolder extends UniversalHolder {
        private final RelativeLayout rlNativeItemRoot;
        private final RelativeLayout rlMustViewHolder;
        private final ImageView imgNativeAd;
        private final TextView txtNativeAdTitle;
        private final TextView txtNativeAdButtonTitle;

        public NativeHolder(View itemView) {
            super(itemView);
            rlNativeItemRoot = (RelativeLayout) itemView.findViewById(R.id.rlNativeItemRoot);
            rlMustViewHolder = (RelativeLayout) itemView.findViewById(R.id.rlMustViewHolder);
            imgNativeAd = (ImageView) itemView.findViewById(R.id.imgNativeAd);
            txtNativeAdTitle = (TextView) itemView.findViewById(R.id.txtNativeAdTitle);
            txtNativeAdButtonTitle = (TextView) itemView.findViewById(R.id.txtNativeAdButtonTitle);
            // The CTA styling is read from the named settings once, when the holder is made, not
            // on each bind.
            Utilities.setRadiusCTAShape(txtNativeAdButtonTitle, "nativesPlaylistCtaTextColor", "nativesPlaylistCtaBgdColor", "nativesPlaylistCtaStroke",
                    "nativesPlaylistCtaStrokeColor", "nativesPlaylistCtaRadius", 5, 3);
        }

        @Override
        public void setData(final int position) {
            // The CMS is asked on every bind, so a slot bound again can show a different ad.
            CMSAd nativeAd = CMSMain.getNativeAdForActionID(mContext, mContext.getString(R.string.cms_native));
            // An ad without an icon link is handled as no ad.
            if (nativeAd != null && nativeAd.iconLink() != null) {
                rlNativeItemRoot.setVisibility(View.VISIBLE);
                txtNativeAdTitle.setText(Utilities.formatTitleText(nativeAd.getName()));
                txtNativeAdButtonTitle.setText(nativeAd.getCallToAction());
                ImageLoader.getInstance().displayImage(nativeAd.iconLink(), imgNativeAd);
                ArrayList<View> listOfViewsToRegister = new ArrayList<>();
                listOfViewsToRegister.add(imgNativeAd);
                listOfViewsToRegister.add(txtNativeAdTitle);
                listOfViewsToRegister.add(txtNativeAdButtonTitle);
                nativeAd.registerViewForInteraction(mContext, rlNativeItemRoot, listOfViewsToRegister);
                // Cleared before adding, so binding the slot again does not stack a second
                // must-include view.
                rlMustViewHolder.removeAllViews();
                View mustView = nativeAd.mustIncludeView(mContext);
                if (mustView != null) {
                    rlMustViewHolder.addView(mustView);
                }
                // Reported only once the ad has been filled into the views.
                CMSMain.nativeAdUsed(mContext, nativeAd.getAdID());
            } else {
                // INVISIBLE keeps the row's space until the posted change turns the slot into an
                // empty type 0 row.
                rlNativeItemRoot.setVisibility(View.INVISIBLE);
                // Posted: RecyclerView takes no change notices while it binds.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The slot stays in both lists with index -1, so the positions of the
                        // palettes do not shift; only its view type changes.
                        types.set(position, 0);
                        notifyItemChanged(position);
                    }
                });
            }
        }
    }

    /**
     * Called after a palette row has been clicked and the new choice stored.
     */
    public interface MyInterface {
        void onClick();
    }
}
