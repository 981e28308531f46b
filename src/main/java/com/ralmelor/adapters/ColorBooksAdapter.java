/*
 * Builds the scrolling list of colouring pages for the current category, optionally mixing in
 * native ad slots and a row of more-apps, rate and share buttons. The constructor fills types with
 * one view type per adapter position. getItemViewType, onCreateViewHolder and getItemCount all
 * read that list, so its length is the item count. Page rows show a cached coloured preview or the
 * bundled icon, and a tap decodes the chosen page on a worker thread into the shared
 * Constants.COLOR_BOOK before opening DrawActivity. An ad slot that finds no ad rewrites its own
 * entry in types to 0 and is rebound as the buttons row.
 */
package com.ralmelor.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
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

import com.ralmelor.DrawActivity;
import com.ralmelor.MainActivity;
import com.ralmelor.R;
import com.ralmelor.UIApplication;
import com.ralmelor.helpers.Constants;
import com.ralmelor.helpers.ImageHelper;
import com.ralmelor.helpers.MusicController;
import com.ralmelor.helpers.ShareManager;
import com.ralmelor.helpers.Utilities;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class ColorBooksAdapter extends RecyclerView.Adapter<ColorBooksAdapter.UniversalHolder> {

    private LayoutInflater mInflater;
    ViewGroup parent;
    Activity mContext;

    /**
     * Title colour for ad rows. It stays white when the configured hex value is missing or fails
     * to parse in the constructor.
     */
    int nativeAdTitleColor = Color.WHITE;
    /**
     * Number of pages in the current category, read from Constants.colorBooks in the constructor.
     * Ad slots are added on top of this count.
     */
    int numOfElements;

    /**
     * Every third adapter position is an ad slot. This must stay above 1, because getItemsTypes
     * divides by pagesToNative - 1.
     */
    private int pagesToNative = 3;

    //types
    public ArrayList<Integer> types;

    MyInterface mI;

    public void setI(MyInterface mI) {
        this.mI = mI;
    }

    public ColorBooksAdapter(Activity context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);

        // When no category data is loaded, the list starts empty instead of indexing into an empty
        // list.
        if(Constants.getInstance().colorBooks.size()>0){
            numOfElements = Constants.getInstance().colorBooks.get(Constants.getInstance().currentCategory);
        }else{
            numOfElements=0;
        }

        try {
            nativeAdTitleColor = Color.parseColor("#" + Constants.getInstance().getValue("nativesColorbookListTitleColor"));
        } catch (Exception e) {
        }

        //construct list of puzzles items
        types = new ArrayList<>();
        // With natives on, types gets page and ad entries interleaved. Otherwise it gets one page
        // entry (type 1) per page.
        if (Constants.getInstance().getValue("nativesColorbookList") != null &&
                Constants.getInstance().getValue("nativesColorbookList").equals("YES")) {
            getItemsTypes(2);
        } else {
            for (int i = 0; i < numOfElements; i++)
                types.add(1);
        }
    }

    /**
     * Rebuilds types so that, counting from 1, every pagesToNative-th position holds
     * populateWithType and the rest hold 1. The number of extra slots is numOfElements /
     * (pagesToNative - 1). With 10 pages and pagesToNative 3, the list has 10 + 5 = 15 entries,
     * with ads at indices 2, 5, 8, 11 and 14, which leaves exactly 10 pages.
     */
    public void getItemsTypes(int populateWithType) {
        types.clear();
        for (int i = 0; i < numOfElements + numOfElements / (pagesToNative - 1); i++) {
            if ((i + 1) % pagesToNative == 0) {
                types.add(populateWithType);
            } else {
                types.add(1);
            }
        }
    }

    /**
     * Chooses the holder by the value from types: 1 is a page, 2 is an ad slot, and any other
     * value is the buttons row. That includes the 0 written by an empty ad slot.
     */
    @Override
    public UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        if (viewType == 1) {
            return new ViewHolder(mInflater.inflate(R.layout.page_colorbook, parent, false));
        } else if (viewType == 2) {
            //native holder
            return new NativeHolder(mInflater.inflate(R.layout.native_color_book_list_item, parent, false));
        } else {
            return new ButtonsHolder(mInflater.inflate(R.layout.buttons_item, parent, false));

        }

    }

    @Override
    public void onBindViewHolder(UniversalHolder holder, int position) {
        // Each holder subclass decides what to draw from the position alone.
        holder.setData(position);
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    /**
     * Common base that lets the adapter bind any row through setData. The base version draws
     * nothing.
     */
    public class UniversalHolder extends RecyclerView.ViewHolder {

        public UniversalHolder(View itemView) {
            super(itemView);
        }

        public void setData(int position) {

        }
    }

    /**
     * Row for one colouring page. Between binding and a Continue tap, it holds the file of that
     * page's cached coloured version.
     */
    public class ViewHolder extends UniversalHolder {
        private RelativeLayout rootView;
        private ImageView iconPreview;
        private LinearLayout container;
        private ImageView lock;
        private ImageView newGame;
        private ImageView continueBtn;
        /**
         * Set on every bind and read later by LoadImage type 1, so it names the page last bound to
         * this holder.
         */
        File file;

        private void findViews(View itemView) {
            rootView = (RelativeLayout) itemView.findViewById(0);
            iconPreview = (ImageView) itemView.findViewById(R.id.iconPreview);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            lock = (ImageView) itemView.findViewById(R.id.lock);
            newGame = (ImageView) itemView.findViewById(R.id.newGame);
            continueBtn = (ImageView) itemView.findViewById(R.id.continueBtn);
        }

        public ViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        /**
         * Prefers the saved coloured version of the page from the cache directory and offers New
         * and Continue buttons for it. Otherwise it shows the bundled icon, and a tap opens the
         * page fresh.
         */
        @Override
        public void setData(final int position) {
            // With ad slots on, maps an adapter position back to a page by skipping the ad slots
            // before it. Position 4 gives 4 - 4 / 3 = 3, and position 6 gives 6 - 2 = 4. This
            // matches only the layout built by getItemsTypes; without ad slots the position is the
            // page.
            final int pageIndex = Constants.getInstance().getValue("nativesColorbookList") != null &&
                    Constants.getInstance().getValue("nativesColorbookList").equals("YES") ? position - (position / pagesToNative) : position;

            // Hidden first because holders are recycled. The buttons become visible again only
            // when this page's cached file decodes.
            if (container != null) {
                container.setVisibility(View.INVISIBLE);
            }
            // The page index travels in the view tags, so the click listeners read it from the
            // tapped view instead of capturing the adapter position.
            itemView.setTag(pageIndex);
            // The cache name uses 1-based category and page numbers. For example, category 0 and
            // page 4 give .group_1_puzzle_5.
            file = new File(mContext.getCacheDir(), ".group_" + (Constants.getInstance().currentCategory + 1) + "_puzzle_" + (pageIndex + 1));

            if (file.exists()) {
                // Decodes a sampled preview at the container width, or at 200 scaled pixels while
                // containerWidth is still 0.
                Bitmap tmpBitmap = ImageHelper.decodeSampledBitmapFromResource(file.getPath(), containerWidth == 0 ? (int) (UIApplication.scale * 200f) : containerWidth, containerWidth == 0 ? (int) (UIApplication.scale * 200f) : containerWidth);
                if (tmpBitmap != null) {
                    iconPreview.setImageBitmap(tmpBitmap);
                    if (container != null) {
                        container.setVisibility(View.VISIBLE);
                    }
                    newGame.setTag(pageIndex);
                    newGame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // currentColorBook must be set before the task starts, because
                            // doInBackground builds the drawable name from it. Type 0 starts from
                            // the blank drawable.
                            Constants.getInstance().currentColorBook = (int) view.getTag();
                            if (mContext != null) {
                                new LoadImage(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                        }
                    });

                    continueBtn.setTag(pageIndex);
                    continueBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Type 1 reopens the saved coloured bitmap from the cache file.
                            Constants.getInstance().currentColorBook = (int) view.getTag();
                            if (mContext != null) {
                                new LoadImage(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                        }
                    });

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Constants.getInstance().currentColorBook = (int) view.getTag();
                            if (mContext != null) {
                                new LoadImage(2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                        }
                    });
                } else {
                    // The cache file exists but did not decode, so the row falls back to the
                    // bundled icon, and a tap opens the blank page.
                    iconPreview.setImageResource(mContext.getResources().getIdentifier("group_" + (Constants.getInstance().currentCategory + 1) + "_puzzle_" + (pageIndex + 1) + "_icon", "drawable", mContext.getPackageName()));
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Constants.getInstance().currentColorBook = (int) view.getTag();
                            if (mContext != null) {
                                new LoadImage(2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                        }
                    });
                }
            } else {
                // No saved work exists for this page, so the row shows the bundled _icon drawable
                // for the same group and page numbers.
                iconPreview.setImageResource(mContext.getResources().getIdentifier("group_" + (Constants.getInstance().currentCategory + 1) + "_puzzle_" + (pageIndex + 1) + "_icon", "drawable", mContext.getPackageName()));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Constants.getInstance().currentColorBook = (int) view.getTag();
                        if (mContext != null) {
                            new LoadImage(2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    }
                });
            }

        }

        /**
         * Decodes the full-size page off the main thread, stores it in Constants.COLOR_BOOK, then
         * opens DrawActivity. The context must be a MainActivity, since the callbacks cast it to
         * reach its progressBar.
         */
        public class LoadImage extends AsyncTask<Void, Integer, Boolean> {

            int type = 0;

            public LoadImage(int type) {
                this.type = type;
            }

            @Override
            protected void onPreExecute() {
                ((MainActivity) mContext).progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Types 0 and 2 decode the same bundled drawable, and type 1 reads the cached
                // file. Any other type leaves COLOR_BOOK as it was.
                if (type == 0) {
                    Constants.getInstance().COLOR_BOOK = BitmapFactory.decodeResource(mContext.getResources(),
                            mContext.getResources().getIdentifier("group_" + (Constants.getInstance().currentCategory + 1) + "_puzzle_" + (Constants.getInstance().currentColorBook + 1), "drawable", mContext.getPackageName()));
                } else if (type == 1) {
                    Constants.getInstance().COLOR_BOOK = BitmapFactory.decodeFile(file.getPath());
                } else if (type == 2) {
                    Constants.getInstance().COLOR_BOOK = BitmapFactory.decodeResource(mContext.getResources(),
                            mContext.getResources().getIdentifier("group_" + (Constants.getInstance().currentCategory + 1) + "_puzzle_" + (Constants.getInstance().currentColorBook + 1), "drawable", mContext.getPackageName()));
                }

                // Returns true whatever the decode produced; the bitmap is not checked here.
                return true;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // Clears the music pause flag before leaving for DrawActivity, which is started
                // for a result with request code 1.
                MusicController.isPause = false;
                ((MainActivity) mContext).progressBar.setVisibility(View.GONE);
                Intent intent = new Intent(mContext, DrawActivity.class);
                ((MainActivity) mContext).startActivityForResult(intent, 1);
            }

            /**
             * Hides the spinner when the task is cancelled, since onPostExecute does not run in
             * that case.
             */
            @Override
            protected void onCancelled() {
                ((MainActivity) mContext).progressBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Ad slot row. Its styling is applied once at creation, and the ad content on each bind.
     */
    class NativeHolder extends UniversalHolder {

        ImageView imgNativeAd;
        TextView txtNativeAdButtonTitle;
        TextView txtNativeAdTitle;
        LinearLayout llMustViewAdTextHolder;
        RelativeLayout rlNativeItemRoot, rlMustViewHolder;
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

            //set designs
            txtNativeAdTitle.setTextColor(nativeAdTitleColor);
            // Styles the call-to-action text from the nativesColorbookListCta configuration keys,
            // the same keys the buttons row uses.
            Utilities.setRadiusCTAShape(txtNativeAdButtonTitle,"nativesColorbookListCtaTextColor","nativesColorbookListCtaBgdColor",
                    "nativesColorbookListCtaStroke","nativesColorbookListCtaStrokeColor","nativesColorbookListCtaRadius",5,3);
        }

        @Override
        public void setData(final int position) {
            // Fetches an ad on each bind. A usable ad needs a horizontal image link.
            CMSAd nativeAd = CMSMain.getNativeAdForActionID(mContext, mContext.getString(R.string.cms_native));
            if (nativeAd != null && nativeAd.splashHorizontalLink() != null) {
                txtNativeAdTitle.setText(Utilities.formatTitleText(nativeAd.getName()));
                txtNativeAdButtonTitle.setText(nativeAd.getCallToAction());
                // The ad body stays hidden behind the spinner until its image finishes loading. On
                // failure or cancel the listener does nothing, so the body stays hidden.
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
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (pbLoading != null && rlNativeItemRoot != null) {
                            pbLoading.setVisibility(View.INVISIBLE);
                            rlNativeItemRoot.setVisibility(View.VISIBLE);
                            llMustViewAdTextHolder.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
                // Registers the image, title and button so the ad library handles taps on them
                // within the root.
                ArrayList<View> listOfViewsToRegister = new ArrayList<> ();
                listOfViewsToRegister.add(imgNativeAd);
                listOfViewsToRegister.add(txtNativeAdTitle);
                listOfViewsToRegister.add(txtNativeAdButtonTitle);
                nativeAd.registerViewForInteraction(mContext, rlNativeItemRoot,listOfViewsToRegister);

                View mustView = nativeAd.mustIncludeView(mContext);
                // Clears any view left from an earlier bind of this recycled holder before adding
                // this ad's view.
                if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) {
                    rlMustViewHolder.removeAllViews();
                }
                if (mustView != null) {
                    rlMustViewHolder.addView(mustView);
                }
                // Marks this ad as used with the ad library once it is bound.
                CMSMain.nativeAdUsed(mContext, nativeAd.getAdID());
            } else {
                // With no ad, this slot's type becomes 0 after 10 ms on this thread's looper, and
                // the item is rebound as the buttons row. Posting moves the change out of the
                // current bind, since RecyclerView rejects notify calls while it computes a
                // layout.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        types.set(position, 0);
                        notifyItemChanged(position);
                    }
                }, 10);
            }
        }
    }

    /**
     * Row with more-apps, rate and share actions, shown in place of an ad slot that had no ad. One
     * listener serves all three buttons.
     */
    public class ButtonsHolder extends UniversalHolder implements View.OnClickListener {

        private LinearLayout llButtonsItemRoot;
        private TextView txtMoreApps;
        private TextView txtRate;
        private TextView txtShare;

        public ButtonsHolder(View itemView) {
            super(itemView);
            txtMoreApps = (TextView) itemView.findViewById(R.id.txtMoreApps);
            txtRate = (TextView) itemView.findViewById(R.id.txtRate);
            txtShare = (TextView) itemView.findViewById(R.id.txtShare);
            llButtonsItemRoot = (LinearLayout) itemView.findViewById(R.id.llButtonsItemRoot);

            //set designs
            Utilities.setRadiusCTAShape(txtMoreApps,"nativesColorbookListCtaTextColor","nativesColorbookListCtaBgdColor",
                            "nativesColorbookListCtaStroke","nativesColorbookListCtaStrokeColor","nativesColorbookListCtaRadius",5,3);
            Utilities.setRadiusCTAShape(txtRate,"nativesColorbookListCtaTextColor","nativesColorbookListCtaBgdColor",
                    "nativesColorbookListCtaStroke","nativesColorbookListCtaStrokeColor","nativesColorbookListCtaRadius",5,3);
            Utilities.setRadiusCTAShape(txtShare,"nativesColorbookListCtaTextColor","nativesColorbookListCtaBgdColor",
                    "nativesColorbookListCtaStroke","nativesColorbookListCtaStrokeColor","nativesColorbookListCtaRadius",5,3);

            txtMoreApps.setOnClickListener(this);
            txtRate.setOnClickListener(this);
            txtShare.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Dispatches on the id of the tapped view.
            switch (view.getId()) {
                case R.id.txtMoreApps:
                    Utilities.moreApps(mContext);
                    break;
                case R.id.txtShare:
                    // Shares the store page for this app's own package.
                    ShareManager.getInstance().initShareManager(mContext, null, "https://play.google.com/store/apps/details?id=" + mContext.getPackageName(), "", "");
                    ShareManager.getInstance().shareViaSocialNetworks();
                    break;
                case R.id.txtRate:
                    Utilities.rateApp(mContext);
                    break;
            }
        }
    }

    /**
     * Counts types rather than pages, so ad and button rows are included.
     */
    @Override
    public int getItemCount() {
        return types.size();
    }

    /**
     * Preview size used by ViewHolder.setData. While it is 0, previews are sampled at 200 scaled
     * pixels.
     */
    static int containerWidth = 0;

    public interface MyInterface {
        public void clickOnItem(int location, String path);
    }
}
