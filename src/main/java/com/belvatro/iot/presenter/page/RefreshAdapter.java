/*
 * Base RecyclerView adapter that owns a list of data items of type O and offers mutators that
 * refresh the RecyclerView. Subclasses create and bind holders, and they read items through
 * getDataItem. A bind-time click hook reports the bound position to an optional listener.
 */
package com.belvatro.iot.presenter.page;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.belvatro.iot.Utils.Check;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// 再进行数据更新时，调用 replace 函数
public abstract class RefreshAdapter<T extends RecyclerView.ViewHolder, O> extends RecyclerView.Adapter {

    protected final int VIEW_TYPE_NORMAL = 0;
    protected final int VIEW_TYPE_HEADER = 1;
    protected final int VIEW_TYPE_FOOTER = 2;
    ArrayList<O> datas;

    public RefreshAdapter() {
        datas = new ArrayList<O>();
    }


    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, RefreshAdapter adapter, int position);
    }

    OnRecyclerViewItemClickListener clickListener;

    public void setOnItemClicker(OnRecyclerViewItemClickListener listener){
         this.clickListener = listener;
    }

    /**
     * The click handler captures the position from this bind, so a click reports the position the
     * row had when last bound.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position,
                                 List payloads){
        super.onBindViewHolder(holder, position, payloads);
        if (Check.notNull(holder, holder.itemView)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so a listener set after binding still
                    // receives clicks.
                    if(Check.notNull(clickListener)) {
                        clickListener.onItemClick(view, RefreshAdapter.this, position);
                    }
                }
            });
        }
    }

    public void clear() {
        int length = datas.size();
        datas.clear();
        notifyItemMoved(0, length);
        // Each mutator ends with a full data-set refresh, so every visible row is rebound.
        notifyDataSetChanged();
    }

    public void add(O data) {
        datas.add(data);
        notifyItemInserted(datas.size() - 1);
        notifyDataSetChanged();
    }

    public void add(Collection<O> list) {
        if (Check.notNull(list)) {
            int position = datas.size();
            datas.addAll(list);
            notifyItemRangeChanged(position, list.size());
            notifyDataSetChanged();
        }
    }


    /**
     * Swaps in a copy of data, and position is only used for the range notification. An error is
     * logged when the new list is not longer than the current one, e.g. replacing 20 items with 30
     * logs nothing, but replacing them with 20 logs.
     */
    public void replace(Collection<O> data, int position) {

        ArrayList<O> tempList = new ArrayList<O>();

        tempList.addAll(data);

        if (tempList.size() <= datas.size())
            Log.e("Corvin","fata error found");

        datas = tempList;

        notifyItemRangeChanged(position, data.size());


        notifyDataSetChanged();
    }

    public O getDataItem(int position) {
        // ArrayList.get throws IndexOutOfBoundsException when position is outside the list.
        return datas.get(position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
