/*
 * RecyclerView adapter for friend rows. Each row shows the remark, or the user name when no remark
 * is set, then the user name, and a follow marker for followed friends only. Taps and long presses
 * go to one optional listener with the row's adapter position. setDatas copies the given list,
 * while getDatas returns the adapter's live list.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.Holder> {

    public interface OnClickLongListener {
        void onItemLongClickListener(View v, int position);

        void onItemClickListener(View v, int position);
    }

    private final Context context;
    private final List<UserVO> datas = new ArrayList<>();
    private OnClickLongListener listener;

    public FriendAdapter(Context context) {
        this.context = context;
    }

    public void setItemLongClickListener(OnClickLongListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the internal list itself. Changing it without a notify call leaves the rows out of
     * step with the data.
     */
    public List<UserVO> getDatas() {
        return datas;
    }

    public void setDatas(List<UserVO> list) {
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        UserVO user = datas.get(position);
        String remark = user.getFriendRemark();
        // With an empty or null remark, a user named alice shows alice in both text views.
        holder.tvRemark.setText(TextUtils.isEmpty(remark) ? user.getUserName() : remark);
        holder.tvName.setText(user.getUserName());
        holder.tvFollow.setVisibility(user.isFollowed() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Not static, so the click lambdas read the current listener at click time, and a listener set
     * after binding still applies.
     */
    class Holder extends RecyclerView.ViewHolder {
        final TextView tvRemark;
        final TextView tvName;
        final TextView tvFollow;

        Holder(View view) {
            super(view);
            tvRemark = view.findViewById(R.id.tvRemark);
            tvName = view.findViewById(R.id.tvName);
            tvFollow = view.findViewById(R.id.tvFollow);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    // getAdapterPosition can be NO_POSITION (-1) while an update is pending, so a
                    // listener should check it before indexing the data.
                    listener.onItemClickListener(v, getAdapterPosition());
                }
            });
            view.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onItemLongClickListener(v, getAdapterPosition());
                }
                // Consumes the long press only when a listener exists; otherwise it returns false
                // and the press is left unhandled.
                return listener != null;
            });
        }
    }
}
