/*
 * Binds each LayoutDefinition to an ImageView that shows its preview, with white behind the
 * selected one and nothing behind the rest. Unlike FilterAdapter, the click handler updates the
 * selection itself and hands the callback the LayoutDefinition object, not its index, so the
 * receiver gets the frames and size directly.
 */
package com.Alvilio.FrontFlashCamera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Alvilio.FrontFlashCamera.R;
import com.Alvilio.FrontFlashCamera.model.LayoutDefinition;
import com.Alvilio.FrontFlashCamera.utility.ICallBack;

import java.util.ArrayList;

/**
 * One item per collage layout, showing its preview; the selected one is marked. A tap reports the
 * LayoutDefinition to the callback.
 */
public class LayoutDefAdapter extends RecyclerView.Adapter<LayoutDefAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final ArrayList<LayoutDefinition> layoutDefinitions;
    private final ICallBack callBack;
    /**
     * Position of the highlighted layout; 0 marks the first one before any tap.
     */
    private int selectedPos = 0;

    public LayoutDefAdapter(Context context, ArrayList<LayoutDefinition> layoutDefinitions, ICallBack callBack) {
        this.inflater = LayoutInflater.from(context);
        this.layoutDefinitions = layoutDefinitions;
        this.callBack = callBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_layout_def, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item layout's root is itself the ImageView, so the holder keeps no child references.
        ImageView preview = (ImageView) holder.itemView;
        // previewPath is a mipmap id written in decimal.
        preview.setImageResource(Integer.parseInt(layoutDefinitions.get(position).previewPath));
        preview.setBackgroundColor(position == selectedPos ? Color.WHITE : Color.TRANSPARENT);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPos = holder.getAdapterPosition();
                // Rebinding every item clears the old white background as well as drawing the new
                // one.
                notifyDataSetChanged();
                // The list is read again with the stored index, so the callback gets the
                // definition at the holder's current position.
                callBack.onComplete(layoutDefinitions.get(selectedPos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return layoutDefinitions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
