/*
 * Binds a list of labels to a RecyclerView, one key view per entry; positions 13 and 14 ignore
 * their entry and take fixed string and drawable resources. The caller's listener gets the clicked
 * view and its current adapter position, and selectedPosition tints one key's text blue. Every
 * bind resets text, background and color, so a recycled holder never keeps another key's look.
 */
package com.ixvetec.menjin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvetec.menjin.R;

import java.util.List;

/**
 * 拨号键盘: 每个键显示一个标签, 呼叫键(13)和删除键(14)显示文字和各自的底色, 最后按下的键以另一种颜色显示
 */
public class KeyboardAdapter extends RecyclerView.Adapter<KeyboardAdapter.KeyViewHolder> {

    private final Context context;
    private final List<String> datas;
    private MyItemClickListener itemClickListener;
    /**
     * -1 matches no position, so nothing is tinted at first; the setter does not notify the
     * adapter, so a new value shows only when keys are rebound.
     */
    private int selectedPosition = -1;

    public interface MyItemClickListener {
        void onItemClick(View view, int position);
    }

    public KeyboardAdapter(Context context, List<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setItemClickListener(MyItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KeyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_keyboard, parent, false));
    }

    @Override
    public void onBindViewHolder(final KeyViewHolder holder, int position) {
        // Both special keys still need list entries, since the item count is the list size: a
        // fourteen-entry list shows a call key but no delete key.
        if (position == 13) {
            holder.tvKey.setText(R.string.key_call);
            holder.tvKey.setBackgroundResource(R.drawable.key_call);
        } else if (position == 14) {
            holder.tvKey.setText(R.string.key_delete);
            holder.tvKey.setBackgroundResource(R.drawable.key_delete);
        } else {
            holder.tvKey.setText(datas.get(position));
            holder.tvKey.setBackgroundResource(R.drawable.key_bg);
        }
        holder.tvKey.setTextColor(ContextCompat.getColor(context,
                position == selectedPosition ? R.color.colorBlue : android.R.color.black));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read at click time, so a holder rebound to another key
                    // reports that key.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class KeyViewHolder extends RecyclerView.ViewHolder {
        TextView tvKey;

        KeyViewHolder(View itemView) {
            super(itemView);
            tvKey = itemView.findViewById(R.id.tv_key);
        }
    }
}
