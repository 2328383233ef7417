/*
 * Binds a list of red-packet items to ListView rows. Each row's layout is inflated only when the
 * ListView has no view to recycle, and its three TextViews are found once by resource name at
 * runtime through OutilTool.getIdByName. They are cached in a ViewHolder kept as the row view's
 * tag. On every call, getView fills the money and detail text. It then picks the reward button's
 * label and background colour from three values: whether the activity is running, whether the user
 * has joined, and the item's status code.
 */
package com.lanvadex.msdk.api;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

import java.util.List;

public class RedPacketItemAdapter extends ArrayAdapter<RedPacketItem> {

    /**
     * Layout resource saved from the constructor and inflated for every new row, so it must
     * contain the three views looked up by name below.
     */
    private int resourceId;

    // 可领取
    private int CLICKABLE_COLOR = Color.parseColor("#D69400");
    // 不可领取
    private int UNCLICKABLE_COLOR = Color.parseColor("#B4B4B4");

    /*
     * 从父类中获得构造器
     */
    public RedPacketItemAdapter(@NonNull Context context, int resource, @NonNull List<RedPacketItem> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    /*
     * 重写 getView 方法，为该类的 ListView 提供项目的填充
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        RedPacketItem redPacketItem = getItem(position);

        View view;
        ViewHolder viewHolder;

        // A null convertView means there is no row to recycle, so the row is inflated and looked
        // up here. Otherwise the holder cached on the recycled view is reused, which skips the
        // findViewById calls.
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the returned row itself, while
            // parent still supplies the layout params.
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.tvBenefitTaskMoney= (TextView) view.findViewById(OutilTool.getIdByName("tv_benefit_task_money", "id", getContext()));
            viewHolder.tvBenefitTaskDetail = (TextView) view.findViewById(OutilTool.getIdByName("tv_benefit_task_detail", "id", getContext()));
            viewHolder.btnGetReward = (TextView) view.findViewById(OutilTool.getIdByName("btn_get_reward", "id", getContext()));
            // The tag must be set here, because the cast in the else branch expects every recycled
            // view to carry a ViewHolder.
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.tvBenefitTaskMoney.setText(redPacketItem.getBenefitTaskMoney());
        viewHolder.tvBenefitTaskDetail.setText(redPacketItem.getBenefitTaskDetail());

        // 某个子项的红包状态
        int redPacketStatus = redPacketItem.getItemStatus();
        // 红包活动是否在进行中
        boolean isDuringBenefitActivity = redPacketItem.isDuringBenefitActivity();
        // 是否参与红包活动
        boolean isJoinBenefitActivity = redPacketItem.isJoinBenefitActivity();
        // Only an item in a running activity that the user has joined, with status 1, gets the
        // clickable colour. Every other path sets the grey colour, and the label starts from the
        // layout's, so a recycled row never keeps the previous row's colour or label.
        viewHolder.btnGetReward.setText("领取");
        if(isDuringBenefitActivity) {
            if (isJoinBenefitActivity) {
                // Status 1 is claimable and gets the highlight colour, 2 is shown as claimed and 3
                // as expired. Any other code keeps the default label with grey. For example, a
                // running, joined item with status 3 shows "已过期" on grey.
                switch(redPacketStatus) {
                    case 1:
                        viewHolder.btnGetReward.setBackgroundColor(CLICKABLE_COLOR);
                        break;
                    case 2:
                        viewHolder.btnGetReward.setText("已领取");
                        viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
                        break;
                    case 3:
                        viewHolder.btnGetReward.setText("已过期");
                        viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
                        break;
                    default:
                        viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
                        break;
                }
            } else {
                viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
            }
        } else {
            viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
        }


        return view;
    }


    /**
     * Static, so it holds no adapter reference. It keeps the three looked-up views for one row.
     */
    static class ViewHolder {
        TextView tvBenefitTaskMoney;
        TextView tvBenefitTaskDetail;
        TextView btnGetReward;
    }

}
