/*
 * Renders a list of SuggestMessage items as chat rows in a RecyclerView, each row inflated from
 * item_chat with a left bubble, a right bubble and a time label. The message type picks the side:
 * type 0 fills the right bubble and its avatar, types 1 to 3 fill the left one, and the unused
 * side is set INVISIBLE, so it still takes up its space in the layout. Time labels come from
 * convertLongTimeToStr, which formats a timestamp relative to the current clock. Data enters
 * through addDataToAdapter for a full replacement or through addDataOne for a single insert.
 */
package com.telderio.a1application.mvp.suggest.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telderio.a1application.R;
import com.telderio.a1application.mvp.suggest.vo.SuggestMessage;
import com.telderio.a1application.utils.AppTray;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SuggestAdapter extends RecyclerView.Adapter<SuggestAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Backing list that every bind reads by position; it is only cleared, filled or inserted into
     * and never reassigned, so the same list object lives as long as the adapter.
     */
    private List<SuggestMessage> datas = new ArrayList<>();

    public SuggestAdapter(Context context) {
        mContext = context;
    }

    public void addDataToAdapter(List<SuggestMessage> list) {
        // Clears and then copies every element, so later changes to the caller's list do not show
        // here; a null list makes addAll throw, and this method sends no change notification
        // itself.
        datas.clear();
        datas.addAll(list);
    }

    /**
     * 增加一条消息
     */
    public void addDataOne(int position, SuggestMessage bodyBean) {
        // position must lie between 0 and the current size inclusive, otherwise add throws
        // IndexOutOfBoundsException; notifyItemInserted then animates just that one row.
        datas.add(position, bodyBean);
        notifyItemInserted(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_chat, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Marks the holder as not recyclable, so RecyclerView does not hand this row's views to
        // another position.
        holder.setIsRecyclable(false);
        if (datas.get(position).getType() == 0) {

            Logger.d("0");
            // Position 1 always gets a time label; any other type 0 row gets one only when its
            // showTime flag is set.
            if (position == 1 || datas.get(position).isShowTime()) { //第一次和长时间的对话都要显示时间。
                holder.textView_time.setVisibility(View.VISIBLE);
                holder.textView_time.setText(convertLongTimeToStr(datas.get(position).getCreateTime()));
            } else {
                holder.textView_time.setVisibility(View.GONE);
            }

            holder.rightImage.setVisibility(View.VISIBLE);
            holder.text_right.setVisibility(View.VISIBLE);
            holder.leftImage.setVisibility(View.INVISIBLE);  //另一侧为不可见
            holder.text_left.setVisibility(View.INVISIBLE);

            holder.text_right.setText(datas.get(position).getContent());
            // The avatar URL is read from shared storage on every bind; null or empty falls back
            // to the bundled userdef image.
            String mAvatar = AppTray.getSharedString(mContext, "mAvatar"); //客户头像地址
            if (!TextUtils.isEmpty(mAvatar)) {
                Glide.with(mContext).load(mAvatar).into(holder.rightImage);
            } else {
                Glide.with(mContext).load(R.mipmap.userdef).into(holder.rightImage);
            }

        } else if (datas.get(position).getType() == 1) {
            Logger.d("1");

            // Type 1 follows only the showTime flag and has no position 1 rule; no avatar is
            // loaded for the left side.
            if (datas.get(position).isShowTime()) {
                holder.textView_time.setVisibility(View.VISIBLE);
                holder.textView_time.setText(convertLongTimeToStr(datas.get(position).getCreateTime()));
            } else {
                holder.textView_time.setVisibility(View.GONE);
            }

            holder.leftImage.setVisibility(View.VISIBLE);
            holder.text_left.setVisibility(View.VISIBLE);
            holder.rightImage.setVisibility(View.INVISIBLE);  //另一侧为不可见
            holder.text_right.setVisibility(View.INVISIBLE);
            holder.text_left.setText(datas.get(position).getContent());

        } else if (datas.get(position).getType() == 2) {
            // Types 2 and 3 never show a time and lay out exactly like type 1; any other type
            // value sets nothing, so the views keep their inflated state.
            Logger.d("2");
            holder.textView_time.setVisibility(View.GONE);
            holder.text_left.setVisibility(View.VISIBLE);
            holder.leftImage.setVisibility(View.VISIBLE);
            holder.rightImage.setVisibility(View.INVISIBLE);
            holder.text_right.setVisibility(View.INVISIBLE);
            holder.text_left.setText(datas.get(position).getContent());

        } else if (datas.get(position).getType() == 3) {
            Logger.d("3");
            holder.textView_time.setVisibility(View.GONE);
            holder.leftImage.setVisibility(View.VISIBLE);
            holder.text_left.setVisibility(View.VISIBLE);
            holder.rightImage.setVisibility(View.INVISIBLE);
            holder.text_right.setVisibility(View.INVISIBLE);
            holder.text_left.setText(datas.get(position).getContent());
        }

    }


    /**
     * Formats a millisecond timestamp in the default time zone against the current time: same year
     * and same month and day gives HH:mm, same year but another day gives MM-dd HH:mm, and another
     * year gives yyyy-MM-dd HH:mm.
     */
    public String convertLongTimeToStr(long times) {

        Date dt = new Date();
        long systimes = dt.getTime();

        DateFormat res0 = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        DateFormat res1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        DateFormat res2 = new SimpleDateFormat("HH:mm");
        DateFormat res3 = new SimpleDateFormat("MM-dd HH:mm");


        Calendar mCalendar1 = Calendar.getInstance();
        Calendar mCalendar2 = Calendar.getInstance();

        mCalendar1.setTimeInMillis(times);

        mCalendar2.setTimeInMillis(systimes);
        String data1 = res0.format(mCalendar1.getTime());

        String data2 = res0.format(mCalendar2.getTime());

        // In the yyyy-MM-dd-HH-mm text, characters 0 to 3 hold the year and 5 to 9 the MM-dd part.
        // For example, a time from earlier today matches on both and comes out as something like
        // 09:30.
        String year1 = data1.substring(0, 4);

        String year2 = data2.substring(0, 4);

        String date1 = data1.substring(5, 10);

        String date2 = data2.substring(5, 10);
        String finaldate = "";
        // The year is compared first, so the same month and day in a different year still gets the
        // full format.
        if (TextUtils.equals(year1, year2)) {
            if (TextUtils.equals(date1, date2)) {

                finaldate = res2.format(mCalendar1.getTime());

            } else {
                finaldate = res3.format(mCalendar1.getTime());
            }

        } else {
            finaldate = res1.format(mCalendar1.getTime());
        }


        return finaldate;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    /**
     * Looks up the five views of item_chat once for each inflated row, so a bind only sets text,
     * visibility and images.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView leftImage;
        public RoundedImageView rightImage;
        public TextView text_left;
        public TextView text_right;
        public TextView textView_time;

        public MyViewHolder(View itemView) {
            super(itemView);

            text_left = itemView.findViewById(R.id.chat_from_left);
            leftImage = itemView.findViewById(R.id.iv_item_pro_left);
            text_right = itemView.findViewById(R.id.chat_send_right);
            rightImage = itemView.findViewById(R.id.iv_item_pro_right);
            textView_time = itemView.findViewById(R.id.tv_time);
        }
    }

}
