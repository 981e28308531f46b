/*
 * Dialog showing a vertical list driven by PaletteAdapter. The close button and the adapter's
 * callback both dismiss it: the first through the shared onClick listener, the second through the
 * MyInterface passed to PaletteAdapter. Views are bound in onCreate after the layout is set.
 */
package com.ralmelor.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralmelor.R;
import com.ralmelor.adapters.PaletteAdapter;

public class PalettesDialog extends Dialog {

    private RelativeLayout head;

    private RelativeLayout header;
    private RecyclerView palettesList;
    public PaletteAdapter paletteAdapter;
    private RelativeLayout footer;

    private ImageView close;
    /**
     * Dispatches on view id; only R.id.close acts, and any other id is ignored.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.close:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    private void findViews() {
        head  = (RelativeLayout) findViewById(R.id.head);
        header = (RelativeLayout) findViewById(R.id.header);
        palettesList = (RecyclerView) findViewById(R.id.palettesList);
        footer = (RelativeLayout) findViewById(R.id.footer);
        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(onClick);
    }
    Activity mContext;
    public PalettesDialog(Activity context) {
        super(context, R.style.Dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_palletes);
        findViews();
        // Whenever PaletteAdapter invokes MyInterface.onClick, the dialog closes.
        paletteAdapter = new PaletteAdapter(mContext, new PaletteAdapter.MyInterface() {
            @Override
            public void onClick() {
                dismiss();
            }
        });
        palettesList.setAdapter(paletteAdapter);
        // Vertical, not reversed, so items run top to bottom.
        palettesList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        palettesList.setHasFixedSize(true);
    }
}
