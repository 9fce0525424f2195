/*
 * Binds each effect to a TextView item, coloured by whether it is the selected one. A click reads
 * the holder's position at that moment and goes through setSelectedPos, which stores it, rebinds
 * every item so the old highlight is cleared, and then passes the position to the callback.
 */
package com.Alvilio.FrontFlashCamera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Alvilio.FrontFlashCamera.R;
import com.Alvilio.FrontFlashCamera.gpuImagePlusHelper.Effect;
import com.Alvilio.FrontFlashCamera.utility.ICallBack;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * One item per effect, showing its name; the selected one is marked. Selecting an effect reports
 * its position to the callback.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final Effect[] effects;
    private final ICallBack callBack;
    /**
     * Index into effects; 0, the first effect, is highlighted until another one is chosen.
     */
    private int selectedPos = 0;

    public FilterAdapter(Context context, AVLoadingIndicatorView progressBar, Effect[] effects, ICallBack callBack) {
        this.inflater = LayoutInflater.from(context);
        this.effects = effects;
        this.callBack = callBack;
    }

    /**
     * Also callable from outside the adapter to select by code; the callback fires even when the
     * position has not changed.
     */
    public void setSelectedPos(int position) {
        selectedPos = position;
        notifyDataSetChanged();
        callBack.onComplete(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        TextView name = (TextView) holder.itemView;
        name.setText(effects[position].name);
        name.setBackgroundColor(position == selectedPos ? 0xFF1E88E5 : 0xFF424242);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time rather than capturing the bound
                // position, which can be stale once items are rebound.
                setSelectedPos(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return effects.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
