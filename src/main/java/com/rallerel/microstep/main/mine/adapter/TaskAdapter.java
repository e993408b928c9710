/*
 * Binds TaskModel entries into item_task rows, where the TaskType fixed at construction drives the
 * progress bar, counter text and exchange button. For DAY_TASK the bar shows current_count as a
 * percentage of total_count. The button unlocks only when the task is valid and complete. For
 * other types the button follows isValid alone. Every tap on the exchange button hands the row's
 * TaskModel to the TaskInterface.
 */
package com.rallerel.microstep.main.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallerel.microstep.base.TBaseAdapter;
import com.rallerel.microstep.enums.TaskType;
import com.rallerel.microstep.inteface.TaskInterface;
import com.rallerel.microstep.model.TaskModel;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.List;

public class TaskAdapter extends TBaseAdapter<TaskModel> {

    private TaskInterface taskInterface;
    /**
     * Set once, and picks between the two binding rules in getView for every row.
     */
    private TaskType taskType;
    public TaskAdapter(Context mContext, List<TaskModel> list, TaskInterface taskInterface, TaskType taskType) {
        super(mContext, list);
        this.taskType = taskType;
        this.taskInterface = taskInterface;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        final TaskModel task = list.get(position);
        if (view == null){
            view = inflater.inflate(R.layout.item_task, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        imageLoader.displayImage(task.icon_url, holder.iv_icon,Utils.getBigImgOption());
        holder.tv_title.setText(task.title);
        holder.tv_sub_title.setText(task.subTitle);
        // The first argument is always 0, so the receiver identifies the task from the model
        // passed in, not from the row position.
        holder.tv_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskInterface.select(0,task);
            }
        });
        if (taskType == TaskType.DAY_TASK) {
            // Multiplying by 100.0 forces double division: current 3 of total 8 gives 37.5, which
            // the cast cuts to 37. With total_count 0 the result is Infinity or NaN, and the int
            // cast turns these into Integer.MAX_VALUE or 0.
            holder.progressBar.setProgress((int) (task.current_count*100.0 / task.total_count));
            holder.tv_progress_str.setText(task.current_count + " / " + task.total_count);
            // Selected and enabled are set together so the button looks clickable only when it is;
            // a valid task at 5 of 5 unlocks, one at 4 of 5 does not.
            if (task.isValid) {
                holder.tv_exchange.setSelected(task.current_count >= task.total_count);
                holder.tv_exchange.setEnabled(task.current_count >= task.total_count);
            } else {
                holder.tv_exchange.setSelected(task.isValid);
                holder.tv_exchange.setEnabled(task.isValid);
            }
        } else {
            // Clears counter text left by a recycled row; only valid tasks fill it in again below.
            holder.tv_progress_str.setText("");
            if (task.isValid) {
                if (task.isValid) {
                    holder.progressBar.setProgress(100);
                } else {
                    holder.progressBar.setProgress(0);
                }
                holder.tv_progress_str.setText(task.current_count + " / " + task.total_count);
                holder.tv_exchange.setSelected(task.isValid);
                holder.tv_exchange.setEnabled(task.isValid);
            } else {
                holder.progressBar.setProgress(100);
                holder.tv_exchange.setSelected(false);
                holder.tv_exchange.setEnabled(false);
            }
        }
        return view;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_title;
        TextView tv_sub_title;
        ProgressBar progressBar;
        TextView tv_exchange;
        TextView tv_progress_str;
        public ViewHolder(View view) {
            this.iv_icon = view.findViewById(R.id.iv_icon);
            this.tv_title = view.findViewById(R.id.tv_title);
            this.tv_sub_title = view.findViewById(R.id.tv_sub_title);
            this.progressBar = view.findViewById(R.id.progressBar);
            this.tv_exchange = view.findViewById(R.id.tv_exchange);
            this.tv_progress_str = view.findViewById(R.id.tv_progress_str);
        }
    }

}
