/*
 * Shows the song list held by MusicController, with type 1 song rows, a type 2 native ad row and
 * type 0 empty rows. getItemCount, getItemViewType and song binding all read the two position
 * lists, so getItemsTypes must run again after any change to the song list. Rows are dragged by a
 * handle through OnStartDragListener, and onItemMove swaps songs in the controller's own list.
 * Taps on a row, its remove button or a drag all change controller state and then rebind views.
 */
package com.ralmelor.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmelor.R;
import com.ralmelor.UIApplication;
import com.ralmelor.helpers.Constants;
import com.ralmelor.helpers.DragAndDrop.ItemTouchHelperAdapter;
import com.ralmelor.helpers.DragAndDrop.ItemTouchHelperViewHolder;
import com.ralmelor.helpers.DragAndDrop.OnStartDragListener;
import com.ralmelor.helpers.MusicController;
import com.ralmelor.helpers.PreferencesManager;
import com.ralmelor.helpers.Utilities;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists songs from MusicController with one non-song slot (type 2, a native ad) placed in the
 * middle. listOfSongIndexes maps each adapter position to a song index, with -1 for that slot.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.UniversalHolder> implements ItemTouchHelperAdapter {

    /**
     * Adapter position to index in MusicController's song list.
     */
    private ArrayList<Integer> listOfSongIndexes = new ArrayList<>();
    /**
     * View type per adapter position; its size is the item count.
     */
    private ArrayList<Integer> types;
    /**
     * Given the holder whose handle was pressed, so the drag helper can move that row.
     */
    private final OnStartDragListener mDragStartListener;
    /**
     * Song count as of the last getItemsTypes call.
     */
    private int numOfElements;

    private Activity mContext;
    private FrameLayout.LayoutParams mParams;
    private RelativeLayout.LayoutParams imageParams;

    public MusicAdapter(Activity context, OnStartDragListener dragListener) {
        mDragStartListener = dragListener;
        this.mContext = context;

        // Row height and image side are 19% of UIApplication.WIDTH, truncated; a width of 1080
        // gives 205 pixels.
        mParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (UIApplication.WIDTH * 0.19f));
        imageParams = new RelativeLayout.LayoutParams((int) (UIApplication.WIDTH * 0.19f), (int) (UIApplication.WIDTH * 0.19f));

        types = new ArrayList<>();
        // Builds the lists at once so the item count is right before the first layout; 2 makes the
        // middle slot an ad.
        getItemsTypes(2);
    }

    /**
     * Rebuilds types and listOfSongIndexes in step, so both always hold song count + 1 entries.
     * With 5 songs, 5/2 = 2 songs come first, then the slot, then 3 more. That gives types
     * [1,1,2,1,1,1] and indexes [0,1,-1,2,3,4]. An empty list yields only the slot.
     */
    public void getItemsTypes(int populateWithType) {
        // The count is read fresh on each call, so the lists follow the controller's current list.
        numOfElements = MusicController.getInstance().getSongsList().size();
        listOfSongIndexes.clear();
        types.clear();

        if (numOfElements == 0) {
            types.add(populateWithType);
            listOfSongIndexes.add(-1);
        } else {
            int songOriginIndex = 0;
            for (int i = 0; i < numOfElements / 2; i++) {
                types.add(1);
                listOfSongIndexes.add(songOriginIndex);
                songOriginIndex++;
            }
            types.add(populateWithType);
            listOfSongIndexes.add(-1);

            for (int i = numOfElements / 2; i < numOfElements; i++) {
                types.add(1);
                listOfSongIndexes.add(songOriginIndex);
                songOriginIndex++;
            }
        }
    }

    @Override
    public UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UniversalHolder holder;

        // Types 1 and 2 match the values getItemsTypes writes; a slot whose ad failed becomes type
        // 0.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_item, parent, false);
            holder = new ItemViewHolder(itemView);
            return holder;
        } else if (viewType == 2){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.palette_music_native_item, parent, false);
            holder = new NativeHolder(itemView);

        } else {
            // Type 0, and any other value, gets a bare layout whose base setData does nothing,
            // leaving an empty row.
            holder = new UniversalHolder(new RelativeLayout(mContext));
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Indexes in types and adapter positions are the same, since both lists are built
        // together.
        return types.get(position);
    }

    @Override
    public void onBindViewHolder(UniversalHolder holder, int position) {
        // Each holder type binds itself; the base type binds nothing.
        holder.setData(position);
    }

    /**
     * Swipe-to-dismiss has no effect here; songs leave only through the remove button.
     */
    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The move animation is requested first; the data swap follows.
        notifyItemMoved(fromPosition, toPosition);

        // Adapter positions become song indexes; with indexes [0,1,-1,2], dragging position 0 to 1
        // swaps songs 0 and 1.
        int newFromPosition = listOfSongIndexes.get(fromPosition);
        int newToPosition = listOfSongIndexes.get(toPosition);

        // If the current song is one of the pair, its index moves with it; with current index 0,
        // swapping songs 0 and 1 sets it to 1.
        if (MusicController.getInstance().getCurrentSongIndex() == newFromPosition) {
            MusicController.getInstance().setCurrentSongIndex(newToPosition);
        } else if (MusicController.getInstance().getCurrentSongIndex() == newToPosition) {
            MusicController.getInstance().setCurrentSongIndex(newFromPosition);
        }

        MusicController.getInstance().refreshCurrentPosition();

        // The position-to-index list stays as it was, so after this swap each of the two positions
        // shows the other song, matching the move animation.
        Collections.swap(MusicController.getInstance().getSongsList(), newFromPosition, newToPosition);

        // Rebinds every row between the two positions so text, tags and highlight follow the
        // swapped list; moving 3 to 1 rebinds 1, 2 and 3.
        for (int i = Math.min(fromPosition, toPosition); i <= Math.max(fromPosition, toPosition); ++i) {
            notifyItemChanged(i);
        }

        return true;
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    /**
     * Common base, so one adapter type serves song, ad and empty rows.
     */
    public class UniversalHolder extends RecyclerView.ViewHolder {
        public UniversalHolder(View itemView) {
            super(itemView);
        }

        public void setData(int position) {
        }
    }


    public class ItemViewHolder extends UniversalHolder implements ItemTouchHelperViewHolder {

        RelativeLayout root;
        private ImageView removeBtn, devider, drag;
        private LinearLayout descriptionContainer;
        private TextView musicName, artist, duration;

        public ItemViewHolder(View itemView) {
            super(itemView);

            root = (RelativeLayout) itemView.findViewById(R.id.root);
            removeBtn = (ImageView) itemView.findViewById(R.id.removeBtn);
            descriptionContainer = (LinearLayout) itemView.findViewById(R.id.descriptionContainer);
            musicName = (TextView) itemView.findViewById(R.id.musicName);
            artist = (TextView) itemView.findViewById(R.id.artist);
            duration = (TextView) itemView.findViewById(R.id.duration);
            drag = (ImageView) itemView.findViewById(R.id.drag);
            devider = (ImageView) itemView.findViewById(R.id.devider);
        }

        @Override
        public void setData(int position) {
            // Only type 1 rows use this holder, so the index here is never the ad slot's -1.
            int originalSongPositionInList = listOfSongIndexes.get(position);

            musicName.setText(MusicController.getInstance().getSongsList().get(originalSongPositionInList).name);
            // Pressing the handle starts a drag at once; returning false passes the event on.
            drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(ItemViewHolder.this);
                    }
                    return false;
                }
            });

            // tag holds "<adapter position>+<index in the songs list>"
            removeBtn.setTag(position + "+" + originalSongPositionInList);
            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tag of "4+3" gives adapter position 4 and song index 3.
                    String[] positions = String.valueOf(v.getTag()).split("\\+");

                    int positionInCurrentList = Integer.parseInt(positions[0]);
                    int originalSongPositionInList = Integer.parseInt(positions[1]);

                    // An index outside the current list skips the removal, but the refresh below
                    // still runs.
                    if (originalSongPositionInList >= 0 && originalSongPositionInList < MusicController.getInstance().getSongsList().size()) {
                        // The path is read before removal so it can still be compared with the
                        // current song afterwards.
                        String path = MusicController.getInstance().getSongsList().get(originalSongPositionInList).path;
                        types.remove(positionInCurrentList);
                        MusicController.getInstance().getSongsList().remove(originalSongPositionInList);
                        if (MusicController.getInstance().getCurrentSongPath() != null) {
                            // The removed song counts as the current one if either its index or
                            // its path matches; the controller is then told to play the next song
                            // and pause.
                            if (MusicController.getInstance().getCurrentSongIndex() == originalSongPositionInList || MusicController.getInstance().getCurrentSongPath().equals(path)) {
                                MusicController.getInstance().playNext();
                                MusicController.getInstance().pauseMusic();
                            }
                        }
                    }
                    MusicController.getInstance().refreshCurrentPosition();
                    // Rebuilds both lists from the shortened song list; the slot sits after
                    // count/2 songs, so rows near it can shift, which is why every view is
                    // rebound.
                    getItemsTypes(2);
                    notifyDataSetChanged();
                }
            });


            long dur = MusicController.getInstance().getSongsList().get(originalSongPositionInList).duration;
            duration.setText(MusicController.convertMini(dur));
            artist.setText(MusicController.getInstance().getSongsList().get(originalSongPositionInList).artist);

            // Highlighted only when this is the controller's current index and the stored
            // "isMusicPlayedValue" flag is true, which is also the default when unset.
            if (originalSongPositionInList == MusicController.getInstance().getCurrentSongIndex() && PreferencesManager.getInstance(mContext).getBooleanValue("isMusicPlayedValue", true)) {
                // The colour comes from Constants as hex digits without "#", which is added here.
                root.setBackgroundColor(Color.parseColor("#" + Constants.getInstance().getValue("currentSongPlayedBackground")));
            } else {
                // A recycled row that was highlighted gets the normal background back here.
                root.setBackgroundResource(R.drawable.popup_content);
            }

            // The tag holds the song index, so a tap plays that song and the rebind moves the
            // highlight.
            root.setTag(originalSongPositionInList);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicController.getInstance().playSong((int) v.getTag());
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }

    private class NativeHolder extends UniversalHolder {

        RelativeLayout rlNativeItemRoot, rlMustViewHolder;
        LinearLayout llMustViewAdTextHolder;
        ImageView imgNativeAd;
        TextView txtNativeAdTitle, txtNativeAdButtonTitle;

        /**
         * Colours and button shape come from Constants once, when the holder is created, not on
         * each bind.
         */
        public NativeHolder(View itemView) {
            super(itemView);
            imgNativeAd = (ImageView) itemView.findViewById(R.id.imgNativeAd);
            txtNativeAdButtonTitle = (TextView) itemView.findViewById(R.id.txtNativeAdButtonTitle);
            llMustViewAdTextHolder = (LinearLayout) itemView.findViewById(R.id.llMustViewAdTextHolder);
            txtNativeAdTitle = (TextView) itemView.findViewById(R.id.txtNativeAdTitle);
            rlMustViewHolder = (RelativeLayout) itemView.findViewById(R.id.rlMustViewHolder);
            rlNativeItemRoot = (RelativeLayout) itemView.findViewById(R.id.rlNativeItemRoot);

            txtNativeAdTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativesPlaylistTitleColor")));
            Utilities.setRadiusCTAShape(txtNativeAdButtonTitle,"nativesPlaylistCtaTextColor", "nativesPlaylistCtaBgdColor", "nativesPlaylistCtaStroke",
                    "nativesPlaylistCtaStrokeColor", "nativesPlaylistCtaRadius", 5, 3);
            rlNativeItemRoot.setBackgroundColor(Color.parseColor("#"+Constants.getInstance().getValue("nativesPlaylistBgdColor")));
        }


        @Override
        public void setData(final int position) {
            // A new ad is requested on every bind, so a rebind may show a different ad or none.
            CMSAd nativeAd = CMSMain.getNativeAdForActionID(mContext, mContext.getString(R.string.cms_native));

            // The slot stays hidden unless an ad with an icon link is found.
            rlNativeItemRoot.setVisibility(View.INVISIBLE);

            if (nativeAd != null && nativeAd.iconLink() != null) {
                rlNativeItemRoot.setVisibility(View.VISIBLE);
                ((RecyclerView.LayoutParams)rlNativeItemRoot.getLayoutParams()).setMargins(0, 0, 0, 0);

                txtNativeAdTitle.setText(Utilities.formatTitleText(nativeAd.getName()));
                txtNativeAdButtonTitle.setText(nativeAd.getCallToAction());
                ImageLoader.getInstance().displayImage(nativeAd.iconLink(), imgNativeAd);

                ArrayList<View> listOfViewsToRegister = new ArrayList<>();
                listOfViewsToRegister.add(imgNativeAd);
                listOfViewsToRegister.add(txtNativeAdTitle);
                listOfViewsToRegister.add(txtNativeAdButtonTitle);
                // The image, title and button views are registered with the ad under the root
                // layout.
                nativeAd.registerViewForInteraction(mContext, rlNativeItemRoot, listOfViewsToRegister);

                llMustViewAdTextHolder.setVisibility(View.VISIBLE);

                View mustView = nativeAd.mustIncludeView(mContext);
                // A recycled holder may still hold the view added on an earlier bind; clearing it
                // first keeps at most one.
                if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0)
                    rlMustViewHolder.removeAllViews();
                if (mustView != null)
                    rlMustViewHolder.addView(mustView);

                // The ad is reported as used by its ID once its views are filled.
                CMSMain.nativeAdUsed(mContext, nativeAd.getAdID());


            } else {
                rlNativeItemRoot.setVisibility(View.INVISIBLE);


                // no ad available: turn this slot into an empty item shortly after binding
                // The type change is posted rather than applied here because RecyclerView rejects
                // change notifications during binding and layout. After it runs, the slot rebinds
                // as an empty type 0 row until getItemsTypes rebuilds the lists.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        // The position is the one captured at bind time; rebinding it as type 0
                        // hands the row to the bare empty holder.
                        types.set(position, 0);
                        notifyItemChanged(position);
                    }
                };

                // Runs 10 ms after binding, once the current layout pass is done.
                handler.postDelayed(r, 10);
            }
        }
    }
}
