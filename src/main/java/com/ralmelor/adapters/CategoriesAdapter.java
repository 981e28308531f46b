/*
 * Builds the RecyclerView list of coloring-book categories and can interleave native ad slots at a
 * fixed interval read from Constants. The constructor fills the types list with one view type per
 * row. getItemViewType and getItemCount read that list, and onCreateViewHolder picks a holder
 * subclass by type, each of which binds itself through setData. When a native slot gets no usable
 * ad, its holder switches that slot to EMPTY shortly afterwards, and the rebind shows a row of
 * more-apps, rate and share buttons instead. Category rows map their list position back to a
 * category index and open that category in MainActivity when tapped.
 */
package com.ralmelor.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmelor.MainActivity;
import com.ralmelor.R;
import com.ralmelor.UIApplication;
import com.ralmelor.helpers.Constants;
import com.ralmelor.helpers.ImageHelper;
import com.ralmelor.helpers.ShareManager;
import com.ralmelor.helpers.Utilities;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.UniversalHolder> {
    private LayoutInflater mInflater;
    Activity mContext;
    /**
     * Width of the last tapped category row. Because it is static, every adapter instance shares
     * it. It stays 0 until the first tap, and until then previews decode at 200 scaled pixels.
     */
    static int containerWidth = 0;
    /**
     * View type codes stored in types. EMPTY marks a native slot that had no ad and is drawn with
     * the buttons layout.
     */
    public static final int EMPTY = 0;
    public static final int ELEMENT = 1;
    public static final int NATIVE = 2;
    /**
     * Holds one view type per adapter position, and its size is the item count, so it must be
     * rebuilt whenever numOfElements or pagesToNative changes.
     */
    public ArrayList<Integer> types;
    /**
     * Read once in the constructor, so later changes to Constants.categories do not change the row
     * count.
     */
    int numOfElements;
    int nativeAdTitleColor = Color.WHITE;
    ViewGroup parent;
    MyInterface mI;

    /**
     * Every pagesToNative-th row, counted from 1, is an ad slot. The value is clamped to at least
     * 2, so the divisor pagesToNative-1 in getItemsTypes is never zero.
     */
    private int pagesToNative = 3;// By default every third item is a native ad

    public void setI(MyInterface mI){
        this.mI = mI;
    }
    public CategoriesAdapter(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        try{
            // The config value is hex digits without a leading '#'. A missing key gives "#null",
            // and any parse exception leaves the color white.
            nativeAdTitleColor = Color.parseColor("#"+Constants.getInstance().getValue("nativesColorbookListTitleColor"));
        } catch (Exception ex){

        }
        numOfElements = Constants.getInstance().categories.size();

        types = new ArrayList<>();

        try{
            // A missing or non-numeric value throws NumberFormatException, which leaves the
            // default of 3.
            pagesToNative = Integer.parseInt(Constants.getInstance().getValue("nativesColorbookListSerialNumber"));
            if(pagesToNative < 2) pagesToNative = 2;
        } catch (Exception ex){}


        // Ad slots are laid out only when the flag is exactly "YES". Otherwise there is one
        // ELEMENT per category and no position mapping.
        if(Constants.getInstance().getValue("nativesColorbookList") == null || !Constants.getInstance().getValue("nativesColorbookList").equals("YES")) {
            for(int i = 0; i < numOfElements; i++) {
                types.add(ELEMENT);
            }
        } else {
            getItemsTypes(NATIVE);
        }


    }

    /**
     * Clears types first, so calling this again rebuilds the list instead of appending to it. Ad
     * positions get populateWithType and all other positions get ELEMENT.
     */
    public void getItemsTypes(int populateWithType) {
        types.clear();

        // Each group of pagesToNative-1 categories is followed by one slot, and integer division
        // drops a trailing partial group. For example, with 10 categories and an interval of 3
        // there are 10+5=15 rows with slots at 2, 5, 8, 11 and 14. With 11 categories there are 16
        // rows, and the last category has no slot after it.
        for(int i = 0; i < numOfElements+(numOfElements/(pagesToNative-1)); i++) {
            if((i+1) % pagesToNative == 0) {

                types.add(populateWithType);
            } else {

                types.add(ELEMENT);
            }
        }


    }

    /**
     * Returns -1 for an ad slot. Otherwise it subtracts the number of slots before the position.
     * For example, with an interval of 3, position 7 has slots at 2 and 5 before it, so the
     * category index is 7-2=5.
     */
    public int getRealPosition(int newPosition) {
        if((newPosition+1) % pagesToNative == 0) {
            return -1;
        } else {
            return newPosition - (newPosition/pagesToNative);
        }
    }


    @Override
    public UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Overwritten each time a holder is created, so it holds the most recent parent.
        this.parent = parent;
        UniversalHolder holder = null;
        if(viewType == ELEMENT) {
            holder = new ViewHolder(mInflater.inflate(R.layout.page_categorie,  parent, false));
        } else if(viewType == NATIVE) {
            holder = new NativeHolder(mInflater.inflate(R.layout.native_color_book_list_item,  parent, false));

        } else {
            // EMPTY and any unrecognized type fall through to the buttons row.
            holder = new ButtonsHolder(mInflater.inflate(R.layout.buttons_item,  parent, false));

        }
        return holder;
    }


    @Override
    public void onBindViewHolder(UniversalHolder holder, int position) {
        // Each subclass binds itself. The base UniversalHolder.setData does nothing.
        holder.setData(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Position must be below types.size(), which getItemCount guarantees for RecyclerView
        // callers.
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

    class NativeHolder extends UniversalHolder {
        ImageView imgNativeAd;
        TextView txtNativeAdButtonTitle;
        TextView txtNativeAdTitle;
        LinearLayout llMustViewAdTextHolder;
        RelativeLayout rlNativeItemRoot;
        RelativeLayout rlMustViewHolder;
        ProgressBar pbLoading;

        public NativeHolder(View itemView) {
            super(itemView);
            imgNativeAd = (ImageView) itemView.findViewById(R.id.imgNativeAd);
            txtNativeAdButtonTitle = (TextView) itemView.findViewById(R.id.txtNativeAdButtonTitle);
            txtNativeAdTitle = (TextView) itemView.findViewById(R.id.txtNativeAdTitle);
            llMustViewAdTextHolder = (LinearLayout) itemView.findViewById(R.id.llMustViewAdTextHolder);
            rlNativeItemRoot = (RelativeLayout) itemView.findViewById(R.id.rlNativeItemRoot);
            rlMustViewHolder = (RelativeLayout) itemView.findViewById(R.id.rlMustViewHolder);
            pbLoading = (ProgressBar) itemView.findViewById(R.id.pgLoading);

            // Applied once when the holder is created, not on each bind.
            txtNativeAdTitle.setTextColor(nativeAdTitleColor);

            Utilities.setRadiusCTAShape(txtNativeAdButtonTitle, "nativesColorbookListCtaTextColor", "nativesColorbookListCtaBgdColor", "nativesColorbookListCtaStroke", "nativesColorbookListCtaStrokeColor", "nativesColorbookListCtaRadius", 5, 3);

        }

        @Override
        public void setData(final int position) {
            // Requested on every bind. mContext must be a MainActivity, or this cast throws
            // ClassCastException.
            CMSAd nativeAd = CMSMain.getNativeAdForActionID((MainActivity) mContext, mContext.getString(R.string.cms_native));
            // A slot is filled only when an ad exists and has a horizontal image link. Otherwise
            // it is scheduled to become EMPTY.
            if(nativeAd != null && nativeAd.splashHorizontalLink() != null) {
                txtNativeAdTitle.setText(Utilities.formatTitleText(nativeAd.getName()));
                txtNativeAdButtonTitle.setText(nativeAd.getCallToAction());

                // The ad content stays hidden behind the spinner until the image finishes. The
                // failed and cancelled callbacks leave these visibilities as they are.
                rlNativeItemRoot.setVisibility(View.INVISIBLE);
                pbLoading.setVisibility(View.VISIBLE);

                String link = nativeAd.splashHorizontalLink();
                ImageLoader.getInstance().displayImage(link, imgNativeAd, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        pbLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {

                        if(pbLoading != null && rlNativeItemRoot != null) {
                            pbLoading.setVisibility(View.INVISIBLE);
                            rlNativeItemRoot.setVisibility(View.VISIBLE);
                            llMustViewAdTextHolder.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

                // These views are registered for interaction, with rlNativeItemRoot as the
                // container.
                ArrayList<View> listOfViewsToRegister = new ArrayList<>();
                listOfViewsToRegister.add(imgNativeAd);
                listOfViewsToRegister.add(txtNativeAdTitle);
                listOfViewsToRegister.add(txtNativeAdButtonTitle);
                nativeAd.registerViewForInteraction(mContext, rlNativeItemRoot, listOfViewsToRegister);


                // Holders are recycled, so the previous ad's must-include view is removed before
                // the current one is added. Otherwise both would stay in the holder.
                View mustView = nativeAd.mustIncludeView(mContext);
                if(rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) {
                    rlMustViewHolder.removeAllViews();

                }
                if(mustView != null) {
                    rlMustViewHolder.addView(mustView);
                }

                // Reported after the views are registered and the must-include view is attached.
                CMSMain.nativeAdUsed(mContext, nativeAd.getAdID());
            } else {

                // Deferred by 10 ms through a Handler so that the type change and
                // notifyItemChanged run after the current bind. RecyclerView rejects notify calls
                // made while it computes a layout. The rebind then creates a ButtonsHolder,
                // because the slot's type is now EMPTY.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        types.set(position, EMPTY);
                        notifyItemChanged(position);

                    }
                }, 10);
            }
        }
    }

    /**
     * Drawn in native slots that were switched to EMPTY. All three buttons share the native list
     * CTA styling keys.
     */
    public class ButtonsHolder extends UniversalHolder implements View.OnClickListener {
        private TextView txtMoreApps;
        private TextView txtRate;
        private TextView txtShare;

        public ButtonsHolder(View itemView) {
            super(itemView);
            txtMoreApps = (TextView) itemView.findViewById(R.id.txtMoreApps);
            txtRate = (TextView) itemView.findViewById(R.id.txtRate);
            txtShare = (TextView) itemView.findViewById(R.id.txtShare);

            Utilities.setRadiusCTAShape(txtMoreApps, "nativesColorbookListCtaTextColor", "nativesColorbookListCtaBgdColor", "nativesColorbookListCtaStroke", "nativesColorbookListCtaStrokeColor", "nativesColorbookListCtaRadius", 5, 3);
            Utilities.setRadiusCTAShape(txtRate, "nativesColorbookListCtaTextColor", "nativesColorbookListCtaBgdColor", "nativesColorbookListCtaStroke", "nativesColorbookListCtaStrokeColor", "nativesColorbookListCtaRadius", 5, 3);
            Utilities.setRadiusCTAShape(txtShare, "nativesColorbookListCtaTextColor", "nativesColorbookListCtaBgdColor", "nativesColorbookListCtaStroke", "nativesColorbookListCtaStrokeColor", "nativesColorbookListCtaRadius", 5, 3);

            txtMoreApps.setOnClickListener(this);
            txtRate.setOnClickListener(this);
            txtShare.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id, so one listener serves all three buttons. Any
            // other id does nothing.
            switch(v.getId()) {
                case R.id.txtMoreApps: {
                    Utilities.moreApps(mContext);
                    break;
                }
                case R.id.txtRate: {
                    Utilities.rateApp(mContext);
                    break;
                }
                case R.id.txtShare: {
                    // The shared link is the Play Store page built from this app's own package
                    // name.
                    ShareManager.getInstance().initShareManager(mContext, null, "https://play.google.com/store/apps/details?id=" + mContext.getPackageName(), "", "");
                    ShareManager.getInstance().shareViaSocialNetworks();
                    break;
                }
            }
        }

    }
    /**
     * Binds one category row: a preview image plus a click that opens that category.
     */
    public class ViewHolder extends UniversalHolder {


        private ImageView iconPreview;
        private RelativeLayout rootView;
        File file;



        private void findViews(View itemView) {
            rootView = (RelativeLayout) itemView.findViewById(0);
            iconPreview = (ImageView) itemView.findViewById(R.id.iconPreview);
        }




        public ViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);

        }

        @Override
        public void setData(int position) {
            if(Constants.getInstance().getValue("nativesColorbookList") != null && Constants.getInstance().getValue("nativesColorbookList").equals("YES")) {
                // Converts the list position into a category index with the same formula as
                // getRealPosition. Without this, each category after an ad slot would be shifted
                // by the number of slots before it.
                position = position - (position/pagesToNative);
            }
            // The drawable is looked up by name from the 1-based index, so index 0 uses
            // group_1_puzzle_1_icon. getIdentifier returns 0 when no drawable has that name.
            iconPreview.setImageResource(mContext.getResources().getIdentifier("group_" + (position + 1) + "_puzzle_1_icon", "drawable", mContext.getPackageName()));
            // A cache file with the same 1-based naming, when present, replaces the default icon
            // with its decoded bitmap.
            file = new File(mContext.getCacheDir(), ".group_" + (position + 1) + "_puzzle_1");

            if(file.exists()) {
                // Decoded into a square bounded by containerWidth, or by 200 times
                // UIApplication.scale before any row has been tapped. A null result keeps the
                // drawable icon.
                Bitmap tmpBitmap = ImageHelper.decodeSampledBitmapFromResource(file.getPath(), (containerWidth == 0)? (int)(200.0f * UIApplication.scale) : containerWidth, (containerWidth == 0)? (int)(200.0f * UIApplication.scale) : containerWidth);
                if(tmpBitmap != null) iconPreview.setImageBitmap(tmpBitmap);
            }


            // Stores the category index rather than the list position. The click listener reads it
            // back.
            itemView.setTag(position);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag was set as an Integer, so the cast unboxes the category index.
                    Constants.getInstance().currentCategory = (int)v.getTag();

                    if(mContext != null) {


                        // Stored in the static field, so later binds in any instance decode
                        // previews at this row's width.
                        containerWidth = v.getWidth();


                        ((MainActivity) mContext).showColorBooksForCategoryOrCategory(true);
                    }


                }
            });
        }
    }

    /**
     * Callback contract taking a position and a string. An implementation is kept in mI through
     * setI.
     */
    public interface MyInterface{
        void clickOnItem(int pos, String value);
    }
}
