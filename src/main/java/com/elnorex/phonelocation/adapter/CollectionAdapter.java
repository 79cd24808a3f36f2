/*
 * RecyclerView adapter that shows a list of strings, one per row, using the platform's
 * simple_list_item_1 row layout.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<String> datas = new ArrayList<>();

    public CollectionAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<String> list) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not show; passing null clears the rows.
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        // Redraws every row, since no finer change is reported.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        // The subclass is anonymous because ViewHolder is abstract. The row's root view is the
        // TextView that onBindViewHolder fills.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
