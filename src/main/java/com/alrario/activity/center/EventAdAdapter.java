/*
 * Holds the ad entries shown on an event screen and turns each one into a view according to its ad
 * type. An entry's adType doubles as the RecyclerView view type. onCreateViewHolder picks the
 * matching layout, and onBindViewHolder fills it through the SDK binder for that type. Items are
 * only ever appended, one at a time or in batches, and each append redraws the whole list.
 */
package com.alrario.activity.center;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.socks.library.KLog;

import com.alsatec.fineadsdk.AdMintegralBinder;
import com.alsatec.fineadsdk.AdNativeBinder;
import com.alsatec.fineadsdk.entities.AdInfoBase;
import com.alrario.R;

import java.util.ArrayList;
import java.util.List;

public class EventAdAdapter extends RecyclerView.Adapter<EventAdAdapter.AdViewHolder> {

    private Context context;
    /**
     * Grows only, since the adapter offers no removal, so an entry keeps its position once added.
     */
    private List<AdInfoBase> items = new ArrayList<>();

    public EventAdAdapter(Context context) {
        this.context = context;
    }

    public void addItems(List<AdInfoBase> list) {
        KLog.i("addContentList, size:" + items.size());
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the entry's adType unchanged, so its values must match the types handled in
        // onCreateViewHolder and onBindViewHolder.
        return items.get(position).adType;
    }

    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        // view type 8 and 2 have their own ad layouts, anything else gets an empty view
        if (viewType == 8) {
            view = inflater.inflate(R.layout.mintegral_ad_content, parent, false);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.facebook_item_ad_content, parent, false);
        } else {
            // Any other type gets a bare TextView that onBindViewHolder never binds, which leaves
            // an empty tile.
            view = new TextView(context);
        }
        return new AdViewHolder(view);
    }

    public void addItem(AdInfoBase fineAdEntity) {
        KLog.i("addContent, size:" + items.size());
        items.add(fineAdEntity);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AdViewHolder holder, int position) {
        AdInfoBase fineAdInfoEntity = items.get(position);
        int itemType = fineAdInfoEntity.adType;
        if (itemType == 8) {
            // The cast to ViewGroup holds because types 8 and 2 always get an inflated layout in
            // onCreateViewHolder; the TextView case never reaches a binder.
            AdMintegralBinder.bind(context, fineAdInfoEntity, (ViewGroup) holder.itemView);
        } else if (itemType == 2) {
            AdNativeBinder.bind((ViewGroup) holder.itemView, fineAdInfoEntity, R.id.ad_mmedia_view, true);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

}
