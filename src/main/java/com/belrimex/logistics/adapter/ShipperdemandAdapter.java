/*
 * Binds a list of shipper demand records to list rows and runs a per-second countdown for demands
 * whose closing time falls within the next hour. getView fills a recycled row through its
 * ViewHolder and sends detail and quote clicks to the host activity, with the record as the view
 * tag. It also starts or retargets a CountThread keyed by the row's minute view. Each CountThread
 * posts minute and second values through a main-looper Handler to handleMessage, which writes them
 * into the row. refresh swaps the data and flags every countdown to stop before the list redraws,
 * so rows get new threads for the new data.
 */
package com.belrimex.logistics.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.base.BaseAppAdapter;
import com.belrimex.logistics.app.R;
import com.belrimex.logistics.bean.ShipperdemandMod;
import com.belrimex.logistics.fragment.ShipperdemandFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 货主需求列表数据视图适配器
 */
public class ShipperdemandAdapter extends BaseAppAdapter implements
        Handler.Callback {

    /**
     * Starts empty so getCount returns 0 before the first refresh; refresh assigns the caller's
     * list itself rather than a copy.
     */
    private List<ShipperdemandMod> listData = null;
    /**
     * Countdown threads keyed by the hash code of a row's minute TextView, so a recycled row finds
     * the thread already driving its views; setThreadsExit flags entries but leaves them in the
     * map.
     */
    private HashMap<Integer, CountThread> threads = new HashMap<Integer, CountThread>();
    /**
     * getView casts this to View.OnClickListener, so the activity must implement it; its main
     * looper also receives the countdown messages.
     */
    private Activity mActivity;

    public ShipperdemandAdapter(Activity activity) {
        mActivity = activity;
        listData = new ArrayList<ShipperdemandMod>();
    }

    /**
     * A null list is ignored, leaving the current data and threads as they are.
     */
    public void refresh(List<ShipperdemandMod> listData) {
        if (listData != null) {
            this.listData = listData;
            // Threads are flagged before notifyDataSetChanged so that getView sees isExit and
            // starts a thread with the new remaining time instead of reusing one counting for the
            // old data.
            setThreadsExit();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(_context);
            convertView = inflater.inflate(R.layout.item_listview_shipperdemand, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ShipperdemandMod mod = listData.get(position);

        holder.shipperdemand_item_tv_shipper.setText("货主：" + mod.getUser_truename());//货主
        holder.shipperdemand_item_tv_bidding.setText("标号：" + mod.getDemand_id());//需求编号
        holder.shipperdemand_item_tv_goods.setText("货物名称：" + mod.getDemand_name());//货物名称
        holder.shipperdemand_item_tv_weight.setText("货物重量：" + mod.getDemand_weight() + "吨");//货物重量
        holder.shipperdemand_item_tv_saddr.setText(mod.getDemand_addr());//出发地址
        holder.shipperdemand_item_tv_daddr.setText(mod.getDemand_destination());//目的地址
        holder.shipperdemand_item_tv_thtime.setText("提货时间：" + mod.getDemand_thtime());//提货时间
        holder.shipperdemand_item_tv_arrivaltime.setText("到货时间：" + mod.getDemand_arrivaltime());//到货时间
        holder.shipperdemand_item_tv_endtime.setText("结标时间：" + mod.getDemand_endtime());//结标时间

        // 点击事件交给 Activity 处理，tag 中存放当前数据
        holder.shipperdemand_item_tv_detail.setTag(mod);
        // The cast throws ClassCastException if the activity is not a click listener; the
        // activity's onClick reads the record back from the clicked view's tag.
        holder.shipperdemand_item_tv_detail.setOnClickListener((View.OnClickListener) mActivity);

        holder.shipperdemand_item_btn_quote.setTag(mod);
        holder.shipperdemand_item_btn_quote.setOnClickListener((View.OnClickListener) mActivity);

        // 倒计时相关
        long allSecond = getRemainingTime(mod.getDemand_endtime());
        // The timer appears only within the last hour, 3600 seconds or less, and not once the
        // time is up.
        if (holder.shipperdemand_item_tv_min != null && holder.shipperdemand_item_tv_sec != null && allSecond > 0 && allSecond <= 3600) {

            holder.shipperdemand_item_ll_timer.setVisibility(View.VISIBLE);

            // The minute view lives as long as its recycled row, so its hash code maps each row to
            // at most one thread.
            int hashCode = holder.shipperdemand_item_tv_min.hashCode();
            CountThread countThread = threads.get(hashCode);
            // A missing, flagged or finished thread is replaced, and put overwrites the old entry
            // for this row.
            if (countThread == null || countThread.isExit || !countThread.isAlive()) {
                // 产生新线程
                countThread = new CountThread(holder.shipperdemand_item_tv_min, holder.shipperdemand_item_tv_sec, allSecond);
                threads.put(hashCode, countThread);
                countThread.start();
                System.out.println("线程" + hashCode + "加入");
            } else if (!countThread.isExit) {
                countThread.allSecond = (int) allSecond;
                System.out.println("线程" + hashCode + "更新");
            }

        } else {
            // Taken for a parse failure (0), a closing time already past (negative) or more than
            // an hour left.
            holder.shipperdemand_item_ll_timer.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 在主线程处理倒计时线程发来的消息，刷新UI
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Only CountThread posts to a Handler with this callback, so the object is a CountMod.
        CountMod mod = (CountMod) msg.obj;
        // %02d pads to two digits, e.g. 5 minutes 7 seconds shows "05" and "07".
        mod.tv_min.setText(String.format("%02d", mod.min));
        mod.tv_sec.setText(String.format("%02d", mod.sec));
        // Returning false lets the Handler's own handleMessage run too, which adds nothing for a
        // plain Handler.
        return false;
    }

    /**
     * Looks up each row's views once per inflation so rebinding skips findViewById; the timer
     * TextViews may be null if the layout lacks them, which getView checks.
     */
    private class ViewHolder {

        TextView shipperdemand_item_tv_shipper;//货主
        TextView shipperdemand_item_tv_bidding;//需求编号
        TextView shipperdemand_item_tv_goods;//货物名称
        TextView shipperdemand_item_tv_weight;//货物重量
        TextView shipperdemand_item_tv_saddr;//出发地址
        TextView shipperdemand_item_tv_daddr;//目的地址
        TextView shipperdemand_item_tv_thtime;//提货时间
        TextView shipperdemand_item_tv_arrivaltime;//到货时间
        TextView shipperdemand_item_tv_endtime;//结标时间

        LinearLayout shipperdemand_item_ll_timer;//倒计时布局
        TextView shipperdemand_item_tv_min;
        TextView shipperdemand_item_tv_sec;

        TextView shipperdemand_item_tv_detail;//查看详情
        Button shipperdemand_item_btn_quote;//报价

        ViewHolder(View view) {
            this.shipperdemand_item_tv_shipper = (TextView) view.findViewById(R.id.shipperdemand_item_tv_shipper);
            this.shipperdemand_item_tv_bidding = (TextView) view.findViewById(R.id.shipperdemand_item_tv_bidding);
            this.shipperdemand_item_tv_goods = (TextView) view.findViewById(R.id.shipperdemand_item_tv_goods);
            this.shipperdemand_item_tv_weight = (TextView) view.findViewById(R.id.shipperdemand_item_tv_weight);
            this.shipperdemand_item_tv_saddr = (TextView) view.findViewById(R.id.shipperdemand_item_tv_saddr);
            this.shipperdemand_item_tv_daddr = (TextView) view.findViewById(R.id.shipperdemand_item_tv_daddr);
            this.shipperdemand_item_tv_thtime = (TextView) view.findViewById(R.id.shipperdemand_item_tv_thtime);
            this.shipperdemand_item_tv_arrivaltime = (TextView) view.findViewById(R.id.shipperdemand_item_tv_arrivaltime);
            this.shipperdemand_item_tv_endtime = (TextView) view.findViewById(R.id.shipperdemand_item_tv_endtime);

            this.shipperdemand_item_ll_timer = (LinearLayout) view.findViewById(R.id.shipperdemand_item_ll_timer);
            this.shipperdemand_item_tv_min = (TextView) view.findViewById(R.id.shipperdemand_item_tv_min);
            this.shipperdemand_item_tv_sec = (TextView) view.findViewById(R.id.shipperdemand_item_tv_sec);

            this.shipperdemand_item_tv_detail = (TextView) view.findViewById(R.id.shipperdemand_item_tv_detail);
            this.shipperdemand_item_btn_quote = (Button) view.findViewById(R.id.shipperdemand_item_btn_quote);
        }
    }

    /**
     * 求结标时间与当前的时间差(秒)，解析失败时返回 0
     */
    private long getRemainingTime(String endTime) {

        // Closing times must be a slash-separated date followed by 24-hour time; any other form
        // makes parse throw.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        Date d1;
        Date d2;
        // Result is whole seconds, e.g. an end 30 minutes ahead with a zero offset gives 1,800,000
        // ms / 1000 = 1800.
        long remainingTime = 0;
        try {
            d1 = df.parse(endTime);
            d2 = new Date();
            // 加上时差
            remainingTime = (d1.getTime() - d2.getTime() + ShipperdemandFragment.TIME_DIFFERENCE) / 1000;
        } catch (ParseException e) {
            // The result stays 0 on unparsable input, which getView treats as no timer.
            e.printStackTrace();
        }
        return remainingTime;
    }

    /**
     * 传递给主线程的数据集合
     */
    private class CountMod {

        TextView tv_min;
        TextView tv_sec;
        /**
         * Already split from the remaining seconds; a thread reuses one instance for every message
         * it sends.
         */
        int min;
        int sec;
    }

    /**
     * 倒计时线程
     */
    private class CountThread extends Thread {

        private TextView tv_min;
        private TextView tv_sec;
        /**
         * Written by getView on the UI thread and decremented by this thread, hence volatile.
         */
        volatile int allSecond;
        /**
         * Set by setThreadsExit and checked once per tick, after that tick's message is sent.
         */
        volatile boolean isExit;

        public CountThread(TextView tv_min, TextView tv_sec, long allSecond) {
            this.tv_min = tv_min;
            this.tv_sec = tv_sec;
            this.allSecond = (int) allSecond;
        }

        @Override
        public void run() {

            // Posting to the main looper makes handleMessage update the TextViews on the UI
            // thread.
            Handler countdownHandler = new Handler(mActivity.getMainLooper(), ShipperdemandAdapter.this);
            CountMod mod = new CountMod();
            mod.tv_min = tv_min;
            mod.tv_sec = tv_sec;
            while (allSecond > 0) {
                Message message = new Message();
                message.obj = mod;
                // Decrements before splitting, so 125 seconds left first shows 2 minutes 4
                // seconds; the last tick shows 00:00, and the counter, now 0, ends the loop.
                mod.min = --allSecond / 60;
                mod.sec = allSecond % 60;
                countdownHandler.sendMessage(message);
                try {
                    // A flagged thread still posts the tick it just computed; while asleep it sees
                    // the flag only after waking and computing one more tick.
                    if (isExit) {
                        break;
                    } else {
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    // An interrupted sleep is printed, and the loop goes on to the next tick.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only sets flags, without interrupting or removing threads, so each one stops within about a
     * second and getView replaces it on the next bind.
     */
    public void setThreadsExit() {
        Iterator<Map.Entry<Integer, CountThread>> iter = threads.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, CountThread> entry = iter.next();
            int hashCode = entry.getKey();
            CountThread countThread = threads.get(hashCode);
            countThread.isExit = true;
            System.out.println("线程" + hashCode + "退出");
        }
    }
}
