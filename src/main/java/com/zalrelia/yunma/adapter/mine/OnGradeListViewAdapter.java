/*
 * Shows a grade picker as rows of two cells, taking two mData entries per row. Each getView
 * compares the cells with the "grade" extra of the hosting activity's intent and gives a matching
 * cell the chosen background. Tapping a cell puts the dataNum code at that cell's index under
 * "present_grade", sets RESULT_OK and finishes the activity. So a cell's text comes from mData and
 * its returned code from dataNum at the same index.
 */
package com.zalrelia.yunma.adapter.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;

public class OnGradeListViewAdapter extends BaseAdapter{
    /**
     * Parallel to mData by index: cell i returns dataNum[i], so mData may hold at most these
     * twelve entries, in matching order.
     */
    private String []dataNum = {"0:1:2:","0:1:5:","0:1:8:","0:1:11:","0:1:14:","0:1:17:","0:20:21:","0:20:24:","0:20:27:","0:33:34:","0:33:37:","0:33:40:"};

    private Activity mActivity;
    private String []mData;
    private LayoutInflater mInflater;


    /** 实例化子控件*/
    class ListHolder{
        RelativeLayout grade_left_item_layout;
        RelativeLayout grade_right_item_layout;
        TextView grade_left_item_textview;
        TextView grade_right_item_textview;

    }
    /** ListView 构造函数*/
    public OnGradeListViewAdapter(Activity activity, String []dataString){
        this.mActivity = activity;
        this.mData = dataString;
        this.mInflater=LayoutInflater.from(mActivity);
    }
    @Override
    public int getCount() {
        // Two cells per row, rounded up: 5 entries gives round(2.5) = 3 rows, and 4 gives 2.
        return (int) Math.round(mData.length / 2.0);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ListHolder holder;
        if(convertView==null){
            holder=new ListHolder();
            convertView=mInflater.inflate(R.layout.grade_item, null);
            //初始化子控件
            holder.grade_left_item_layout =(RelativeLayout) convertView.findViewById(R.id.grade_left_item_layout);
            holder.grade_right_item_layout=(RelativeLayout) convertView.findViewById(R.id.grade_right_item_layout);
            holder.grade_left_item_textview=(TextView) convertView.findViewById(R.id.grade_left_item_textview);
            holder.grade_right_item_textview=(TextView) convertView.findViewById(R.id.grade_right_item_textview);

            //放在缓存区
            convertView.setTag(holder);
        }else{
            //如果View已经被缓存过可直接使用
            holder=(ListHolder)convertView.getTag();
        }

        // Row p holds indices 2p and 2p+1; e.g. row 2 shows mData[4] and mData[5].
        final int first = position * 2;
        final int second = position *2 +1;
        holder.grade_left_item_textview.setText(mData[first]);
        // With an odd-length mData the last row has no right cell.
        holder.grade_right_item_layout.setVisibility(second < mData.length ? View.VISIBLE : View.INVISIBLE);
        // Clearing the text as well keeps a recycled row from showing a previous row's right cell.
        holder.grade_right_item_textview.setText(second < mData.length ? mData[second] : "");

         // Read on every getView from the intent that started the activity; the extra must be
         // present, since equals is called on it.
         String present_grade = mActivity.getIntent().getStringExtra("grade");

        /** 获取当前的年级*/
        if(present_grade.equals(mData[first])) {
            // Only the matching cell is set to the chosen background here; both cells are reset to
            // the plain background only when neither cell matches.
            holder.grade_left_item_layout.setBackgroundResource(R.drawable.shape_grade_choose_two);
        }else if(second < mData.length && present_grade.equals(mData[second])){
            holder.grade_right_item_layout.setBackgroundResource(R.drawable.shape_grade_choose_two);
        }else{
            holder.grade_left_item_layout.setBackgroundResource(R.drawable.shape_grade_choose_one);
            holder.grade_right_item_layout.setBackgroundResource(R.drawable.shape_grade_choose_one);
        }

        // Listeners are set again on every getView because first and second are fixed per
        // position, and a recycled row must return its new indices.
        holder.grade_left_item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.grade_left_item_layout.setBackgroundResource(R.drawable.shape_grade_choose_two);
                Intent intent = new Intent();
                // Returns the code, not the displayed grade text, so the receiving activity gets
                // dataNum[first].
                intent.putExtra("present_grade",dataNum[first]);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }
        });
        // On the last row of an odd-length list, the right cell is INVISIBLE, and the ViewGroup
        // dispatches no touches to it, so dataNum[second] is not reached for a missing cell.
        holder.grade_right_item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.grade_right_item_layout.setBackgroundResource(R.drawable.shape_grade_choose_two);
                Intent intent = new Intent();
                intent.putExtra("present_grade", dataNum[second]);
                mActivity.setResult(Activity.RESULT_OK,intent);
                mActivity.finish();
            }
        });

        return convertView;
    }

}
